/*
 * Draws the state HUD beside the hotbar after the hotbar overlay each frame. It first renders the
 * discovery notifications, which appear with or without a relic, passing null for the gui argument
 * that render never reads. With a relic and an active state, it shows the holy or unholy icon, the
 * soul corruption percent, and three hit dots in the HOLY state. From 25 corruption it also adds a
 * purple screen-edge tint. Its static displayAlpha moves 6% toward its target each frame,
 * independently of the balance bar's.
 */
package com.rallavel.duality.client.hud;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.client.gui.DiscoveryNotificationOverlay;
import com.rallavel.duality.state.DualityState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class DualityHudOverlay {

    private static final ResourceLocation HOLY_ICON =
            new ResourceLocation("duality", "textures/gui/holy_icon.png");
    private static final ResourceLocation UNHOLY_ICON =
            new ResourceLocation("duality", "textures/gui/unholy_icon.png");

    private static final int ICON_SIZE = 24;
    private static float displayAlpha = 0f;
    private static final float FADE_SPEED = 0.06f;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;

        Minecraft mc = Minecraft.m_91087_();
        // This return also skips the notifications. Because they are timed on the wall clock, a
        // message whose 2800 ms run out meanwhile is never drawn.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;

        // Discovery notifications show whether or not a relic is equipped
        DiscoveryNotificationOverlay.HUD.render(null, event.getGuiGraphics(), event.getPartialTick(),
                mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());

        PlayerDualityData data = mc.f_91074_.getCapability(DualityCapability.PLAYER_DUALITY_DATA).orElse(null);
        if (data == null || !data.hasRelicEquipped()) {
            displayAlpha = Math.max(0f, displayAlpha - FADE_SPEED);
            return;
        }

        DualityState state = data.getActiveState();
        if (state == null) {
            displayAlpha = Math.max(0f, displayAlpha - FADE_SPEED);
            return;
        }

        // Show when in combat or when corruption, holy hits or balance are non-zero
        boolean inCombat = BalanceClientData.isInCombat();
        boolean hasCorruption = data.getSoulCorruption() > 0;
        boolean hasHits = data.getHolyHitCount() > 0;
        // Any one of these keeps the icon visible; otherwise it fades toward 0.
        boolean show = inCombat || hasCorruption || hasHits || BalanceClientData.getBalance() != 0 || BalanceClientData.isBalanceBreakActive();

        // The target is 1.0 in combat and 0.7 when shown for any other reason. Easing from 0
        // toward 1.0, the first frame reaches 0.06.
        float targetAlpha = show ? (inCombat ? 1.0f : 0.7f) : 0f;
        displayAlpha += (targetAlpha - displayAlpha) * FADE_SPEED;

        if (displayAlpha < 0.01f) return;

        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Placed 142 px left of the center, but never closer than 10 px to the left edge on narrow
        // screens.
        int x = Math.max(10, (sw / 2) - 142); // Left of the hotbar
        int y = sh - 46; // Just above hotbar

        int alpha = (int) (displayAlpha * 255);
        
        // Called with displayAlpha as the fourth argument only around the icon draw, then reset to
        // all 1f, so the text and dots below rely on their own alpha.
        g.m_280246_(1f, 1f, 1f, displayAlpha);
        
        // Every state other than UNHOLY, HOLY included, gets the holy icon.
        ResourceLocation icon = (state == DualityState.UNHOLY) ? UNHOLY_ICON : HOLY_ICON;
        g.m_280163_(icon, x, y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        
        g.m_280246_(1f, 1f, 1f, 1f);

        int corr = data.getSoulCorruption();
        String corrText = corr + "%";
        int baseColor = (state == DualityState.UNHOLY) ? 0xB030FF : 0xFF4444;
        int textColor = (alpha << 24) | baseColor;
        int textW = mc.f_91062_.m_92895_(corrText);
        g.m_280056_(mc.f_91062_, corrText, x + (ICON_SIZE - textW) / 2, y + ICON_SIZE + 1, textColor, false);

        if (state == DualityState.HOLY) {
            int hits = data.getHolyHitCount();
            int dotY = y + ICON_SIZE + 11;
            // Draws three 5 px slots 8 px apart. The first hits slots are gold at full alpha and
            // the rest are white at 27%, so hits 2 fills two slots and any count above 3 fills all
            // three.
            for (int i = 0; i < 3; i++) {
                int dotX = x + 3 + i * 8;
                int dotAlpha = i < hits ? alpha : (int) (alpha * 0.27f);
                int baseDotColor = i < hits ? 0xFFD700 : 0xFFFFFF;
                int color = (dotAlpha << 24) | baseDotColor;
                g.m_280509_(dotX, dotY, dotX + 5, dotY + 5, color);
            }
        }

        // Overlay softly on the screen edges when corruption is high
        int corrLevel = data.getSoulCorruption();
        // Corruption 25–49 gives alpha 20 and a 5 px band. 50–74 gives 40 and 8 px. 75 or more
        // pulses between 20 and 100 with 12 px. Every level is then scaled by displayAlpha.
        if (corrLevel >= 25) {
            int edgeAlpha = corrLevel >= 75 ? (int)(60 + 40 * Math.sin(mc.f_91073_.m_46467_() / 10.0)) : (corrLevel >= 50 ? 40 : 20);
            edgeAlpha = (int)(edgeAlpha * displayAlpha);
            int vColor = (edgeAlpha << 24) | 0x440088;
            int scrW = mc.m_91268_().m_85445_();
            int scrH = mc.m_91268_().m_85446_();
            // Each band is drawn one pixel row or column at a time in the same translucent color,
            // so corners where the top or bottom band meets a side band are covered twice and look
            // darker.
            int edge = corrLevel >= 75 ? 12 : (corrLevel >= 50 ? 8 : 5);
            // Top
            for (int ey = 0; ey < edge; ey++) g.m_280509_(0, ey, scrW, ey+1, vColor);
            // Bottom
            for (int ey = scrH - edge; ey < scrH; ey++) g.m_280509_(0, ey, scrW, ey+1, vColor);
            // Left
            for (int ex = 0; ex < edge; ex++) g.m_280509_(ex, 0, ex+1, scrH, vColor);
            // Right
            for (int ex = scrW - edge; ex < scrW; ex++) g.m_280509_(ex, 0, ex+1, scrH, vColor);
        }
    }
}
