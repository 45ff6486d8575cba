/*
 * Shows short text toasts on the HUD for codex unlocks, kept in a shared list that show fills, the
 * client tick handler ages and prunes, and the overlay handler draws. show caps the list at three
 * by dropping the oldest, counts every call in a running total and scatters particles around the
 * local player. Each END client tick lowers each toast's remaining ticks, recomputes its fade and
 * removes it at zero. The overlay draws one row per toast in insertion order, plus the total, only
 * while no screen is open.
 */
package com.rallavel.duality.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders brief discovery toasts when codex entries unlock.
 * Stacks up to 3 toasts, each fading after ~4 seconds.
 * Includes a particle burst around the player.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class CodexDiscoveryRenderer {

    private CodexDiscoveryRenderer() {}

    /**
     * The oldest toast sits at index 0, so it is the first one dropped when the list is full and
     * the top row drawn.
     */
    private static final List<DiscoveryEntry> entries = new ArrayList<>();
    private static final int MAX_VISIBLE = 3;
    /**
     * Toast lifetime, counted in client ticks.
     */
    private static final int DISPLAY_TICKS = 80; // 4 seconds
    /**
     * Length of both the fade-in and the fade-out, in ticks.
     */
    private static final int FADE_TICKS = 12;
    /**
     * Counts every call to show, including toasts dropped early; nothing here ever lowers it.
     */
    private static int totalDiscovered;

    /** Adds a discovery toast. */
    public static void show(String action, String entryId) {
        if (entries.size() >= MAX_VISIBLE) {
            entries.remove(0);
        }

        // Any action other than "completed" is shown as a plain discovery.
        boolean completed = "completed".equals(action);
        entries.add(new DiscoveryEntry(entryId, completed, DISPLAY_TICKS,
                System.currentTimeMillis()));
        totalDiscovered++;

        // Spawn particles near player
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            // Eight particles at random angles on a ring 1.5 to 2.5 blocks out, raised by 1 to 2
            // blocks, drifting upward at 0.05.
            for (int i = 0; i < 8; i++) {
                double angle = Math.random() * Math.PI * 2;
                double dist = 1.5 + Math.random();
                mc.f_91073_.m_7106_(ParticleTypes.f_123809_,
                        mc.f_91074_.m_20185_() + Math.cos(angle) * dist,
                        mc.f_91074_.m_20186_() + 1.0 + Math.random(),
                        mc.f_91074_.m_20189_() + Math.sin(angle) * dist,
                        0, 0.05, 0);
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only on END makes each toast age once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;

        var it = entries.iterator();
        while (it.hasNext()) {
            var e = it.next();
            e.remainingTicks--;
            e.elapsed++;

            // Fade in/out calculation
            if (e.remainingTicks < FADE_TICKS) {
                // Fade-out is checked first, so it wins near the end; with 5 ticks left, alpha is
                // 5/12, about 0.42.
                e.fadeAlpha = (float) e.remainingTicks / FADE_TICKS;
            } else if (e.elapsed < FADE_TICKS) {
                // Fade-in: at elapsed 3, alpha is 0.25.
                e.fadeAlpha = (float) e.elapsed / FADE_TICKS;
            } else {
                e.fadeAlpha = 1f;
            }

            if (e.remainingTicks <= 0) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (entries.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int startY = 70;

        int x = w / 2;

        for (int i = 0; i < entries.size(); i++) {
            var e = entries.get(i);
            int y = startY + i * 20;
            // A new toast keeps fadeAlpha 0 until its first tick.
            int alpha = (int)(e.fadeAlpha * 255);

            String prefix = e.completed ? "[MASTERED] " : "[DISCOVERED] ";
            // The "duality:" prefix is stripped and dots become spaces, so "duality:mobs.wraith"
            // shows as "mobs wraith".
            String text = prefix + e.entryId.replace("duality:", "").replace('.', ' ');
            int tw = mc.f_91062_.m_92895_(text);

            int color = e.completed ? 0xFFD700 : 0xAAFFAA;
            g.m_280488_(mc.f_91062_, text, x - tw / 2, y, (alpha << 24) | color);
        }

        // Total count in corner
        if (totalDiscovered > 0) {
            String progress = "Codex: " + totalDiscovered + " entries";
            int pw = mc.f_91062_.m_92895_(progress);
            // The total is drawn 16 pixels above the first toast row, 10 pixels in from the right
            // edge.
            g.m_280488_(mc.f_91062_, progress, w - pw - 10, startY - 16, 0x88AAAA);
        }
    }

    private static class DiscoveryEntry {
        final String entryId;
        final boolean completed;
        final long createdAt;
        int remainingTicks;
        int elapsed;
        float fadeAlpha;

        DiscoveryEntry(String id, boolean c, int r, long ct) {
            this.entryId = id;
            this.completed = c;
            this.remainingTicks = r;
            this.createdAt = ct;
        }
    }
}
