/*
 * Keeps up to twelve profile-driven widgets in a static insertion-ordered map keyed by profile id,
 * and paints them each frame after the hotbar overlay. Callers change the map through show, hide
 * and hideCategory. onRenderOverlay reads the same map, skips non-persistent widgets whose time is
 * up, turns each anchor string plus offsets into a screen point, and dispatches on the profile
 * category. COMBAT widgets draw the decision_type metadata taken from their UIContext.
 */
package com.rallavel.duality.client.ui;

import com.rallavel.duality.ui.UICategory;
import com.rallavel.duality.ui.UIContext;
import com.rallavel.duality.ui.UIProfile;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders HUD and combat overlays from UIProfiles.
 * Supports anchor-based positioning, time-limited and persistent widgets.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class HUDOverlayRenderer {

    /**
     * Insertion order makes the first key the earliest-added id. Putting an id that is already
     * present swaps its widget but keeps its old place in that order.
     */
    private static final Map<String, ActiveWidget> widgets = new LinkedHashMap<>();
    private static final int MAX_WIDGETS = 12;

    private HUDOverlayRenderer() {}

    public static void show(UIProfile profile, UIContext context) {
        // The cap check runs before put, so the earliest-inserted widget is evicted before the new
        // one is added.
        if (widgets.size() >= MAX_WIDGETS) {
            String oldest = widgets.keySet().iterator().next();
            widgets.remove(oldest);
        }

        widgets.put(profile.getId().toString(),
                new ActiveWidget(profile, context, System.currentTimeMillis()));
    }

    public static void hide(String profileId) {
        widgets.remove(profileId);
    }

    public static void hideCategory(UICategory category) {
        widgets.values().removeIf(w -> w.profile.getCategory() == category);
    }

    // ── Rendering ──

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Only the hotbar's post-event draws, so widgets are painted once per frame, above the
        // hotbar, instead of once for every overlay.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;

        if (widgets.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        for (ActiveWidget aw : widgets.values()) {
            UIProfile p = aw.profile;

            // Check duration for non-persistent widgets
            if (!p.isPersistent()) {
                long elapsed = System.currentTimeMillis() - aw.shownAt;
                // Each tick counts as 50 ms, so 60 ticks allow 3000 ms. After that the widget is
                // skipped, but it stays in the map until it is hidden or evicted.
                if (elapsed > p.getDurationTicks() * 50L) continue;
            }

            int x = resolveX(p.getAnchor(), w, p.getOffsetX());
            int y = resolveY(p.getAnchor(), h, p.getOffsetY());

            switch (p.getCategory()) {
                case HUD -> renderHudWidget(g, mc, aw, x, y);
                case COMBAT -> renderCombatWidget(g, mc, aw, x, y);
                default -> {}
            }
        }
    }

    private static void renderHudWidget(GuiGraphics g, Minecraft mc, ActiveWidget aw, int x, int y) {
        // HUD widgets currently draw nothing
    }

    private static void renderCombatWidget(GuiGraphics g, Minecraft mc, ActiveWidget aw, int x, int y) {
        // Combat HUD (decision indicator)
        String type = aw.context.getMetadata("decision_type", String.class);
        if (type != null) {
            // For example, duality:parry_window becomes parry window, and x - tw / 2 centres that
            // value on x.
            String text = type.replace("duality:", "").replace('_', ' ');
            int tw = mc.f_91062_.m_92895_(text);
            g.m_280488_(mc.f_91062_, text, x - tw / 2, y, 0xAAFFAA);
        }
    }

    // ── Anchor resolution ──

    private static int resolveX(String anchor, int screenW, int offset) {
        // left is tested before right, and anything else falls back to the centre. A width of 480
        // with top_right and offset -50 gives 420. A null anchor throws NullPointerException.
        if (anchor.contains("left")) return 10 + offset;
        if (anchor.contains("right")) return screenW - 10 + offset;
        return screenW / 2 + offset;
    }

    private static int resolveY(String anchor, int screenH, int offset) {
        if (anchor.contains("top")) return 10 + offset;
        // bottom is 30 px above the lower edge, so a height of 240 with offset 0 gives 210.
        if (anchor.contains("bottom")) return screenH - 30 + offset;
        return screenH / 2 + offset;
    }

    private static class ActiveWidget {
        final UIProfile profile;
        final UIContext context;
        final long shownAt;

        ActiveWidget(UIProfile p, UIContext c, long t) {
            this.profile = p;
            this.context = c;
            this.shownAt = t;
        }
    }
}
