/*
 * Draws a balance bar centered near the top of the screen after the hotbar overlay each frame. The
 * left half fills outward from the middle for a negative balance and the right half for a positive
 * one, reaching the ends at ±100. Values come from BalanceClientData, and the relic check comes
 * from the player's capability. smoothBalance and displayAlpha are static and move a fixed
 * fraction toward their targets on every rendered frame, so the animation speed depends on frame
 * rate. Overload pulses, the balance-break flash, labels and a full-screen whiteout are layered on
 * in that order.
 */
package com.rallavel.duality.client.hud;

import com.rallavel.duality.balance.BalanceZone;
import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the balance HUD overlays:
 *   1. Light vs Dark split balance bar
 *   2. Balance Break visual feedback (bar flash and full-screen flash)
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class BalanceGaugeHudOverlay {

    /**
     * Eased copy of the balance. With a target of 40 and the combat speed of 0.35, it goes 0, 14,
     * 23.1 over successive frames.
     */
    private static float smoothBalance = 0f;
    private static float displayAlpha = 0f;

    // Bar render configurations
    private static final int TOP_OFFSET_Y = 18;
    /**
     * Half the width, 60 px, stands for a balance of 100. The break flash below hardcodes that
     * same 60.
     */
    private static final int BAR_WIDTH = 120;
    private static final int BAR_HEIGHT = 5;

    // Interpolation speed
    private static final float LERP_SPEED_IDLE = 0.12f;
    private static final float LERP_SPEED_COMBAT = 0.35f;
    private static final float FADE_SPEED = 0.06f;
    /**
     * Opacity target with the relic equipped, out of combat and with balance 0, so the bar stays
     * faintly visible in that case.
     */
    private static final float IDLE_ALPHA = 0.35f;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Acts only after the hotbar overlay, so the bar is drawn once per frame, on top of it.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;

        Minecraft mc = Minecraft.m_91087_();
        // This early return leaves both eased values untouched, so they resume where they stopped.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;

        // The whiteout loses 0.05 per call, so a full flash lasts 20 rendered frames. It decays
        // here even when the relic check below stops drawing.
        BalanceClientData.tickBreakEffect();

        PlayerDualityData data = mc.f_91074_.getCapability(DualityCapability.PLAYER_DUALITY_DATA).orElse(null);
        // Without a relic the bar fades out and the eased balance drains toward 0, so re-equipping
        // grows the fill from the center.
        if (data == null || !data.hasRelicEquipped()) {
            displayAlpha = Math.max(0f, displayAlpha - FADE_SPEED);
            smoothBalance += (0f - smoothBalance) * LERP_SPEED_IDLE;
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();

        int barX = (screenW / 2) - (BAR_WIDTH / 2);
        int barY = TOP_OFFSET_Y;
        int midX = screenW / 2;

        boolean active = BalanceClientData.isInCombat() || BalanceClientData.isBalanceBreakActive();
        // The target is 1.0 in combat or during a balance break, 0.65 with a non-zero balance, and
        // 0.35 otherwise.
        float targetAlpha = active ? 1.0f : (BalanceClientData.getBalance() != 0 ? 0.65f : IDLE_ALPHA);
        displayAlpha += (targetAlpha - displayAlpha) * FADE_SPEED;

        if (displayAlpha < 0.01f) return;

        float targetBal = BalanceClientData.getBalance();
        float lerpSpeed = BalanceClientData.isInCombat() ? LERP_SPEED_COMBAT : LERP_SPEED_IDLE;
        smoothBalance += (targetBal - smoothBalance) * lerpSpeed;

        int alpha = (int) (displayAlpha * 255);
        // The zone comes from the rounded eased value, so zone effects switch when the animation
        // crosses a boundary, not when the raw balance does.
        BalanceZone zone = BalanceZone.fromValue(Math.round(smoothBalance));
        // tick drives the sine pulses below. It is 0 when mc.f_91073_ is null, which holds the
        // pulses still.
        long tick = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        // ── 1. Bar (Background + Boundary + Split Fills) ──────────────────────
        g.m_280509_(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, (alpha << 24) | 0x101010);
        // The rectangle one pixel larger on each side is drawn first, so this inner fill leaves a
        // 1 px frame around it.
        g.m_280509_(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, (alpha << 24) | 0x1A1A1A);

        // Center notch
        int centerAlpha = alpha;
        int centerColor = 0xFFFFFF;
        if (zone == BalanceZone.PERFECT_BALANCE) {
            // At perfect balance the notch turns gold and its alpha swings between 40% and 100% of
            // the bar alpha.
            centerAlpha = (int) (alpha * (0.7 + 0.3 * Math.sin(tick / 8.0)));
            centerColor = 0xFFD700;
        }
        g.m_280509_(midX, barY - 1, midX + 1, barY + BAR_HEIGHT + 1, (centerAlpha << 24) | centerColor);

        // Dark Side (grows backwards from midX into left bounds)
        if (smoothBalance < -0.5f) {
            // The fill is inset 1 px at top and bottom. For -50 the ratio is 0.5 and fillW is 30.
            // The -0.5 threshold skips values that round to 0.
            float darkRatio = Math.min(1.0f, Math.abs(smoothBalance) / 100f);
            int fillW = (int) (darkRatio * (BAR_WIDTH / 2.0f));
            int darkColor = getDarkColor(smoothBalance, alpha);
            g.m_280509_(midX - fillW, barY + 1, midX, barY + BAR_HEIGHT - 1, darkColor);
        }

        // Light Side (grows forwards from midX into right bounds)
        if (smoothBalance > 0.5f) {
            float lightRatio = Math.min(1.0f, smoothBalance / 100f);
            int fillW = (int) (lightRatio * (BAR_WIDTH / 2.0f));
            int lightColor = getLightColor(smoothBalance, alpha);
            g.m_280509_(midX, barY + 1, midX + fillW, barY + BAR_HEIGHT - 1, lightColor);
        }

        // ── 2. Overload Pulsing Flash ─────────────────────────────────────────
        if (zone == BalanceZone.LIGHT_OVERLOAD) {
            // Pulses between 20% and 100% of the bar alpha on one-pixel strips just above and
            // below the bar.
            int opAlpha = (int) (alpha * (0.6 + 0.4 * Math.sin(tick / 5.0)));
            g.m_280509_(barX, barY - 1, barX + BAR_WIDTH, barY, (opAlpha << 24) | 0xFFD700);
            g.m_280509_(barX, barY + BAR_HEIGHT, barX + BAR_WIDTH, barY + BAR_HEIGHT + 1, (opAlpha << 24) | 0xFFD700);
        } else if (zone == BalanceZone.DARK_OVERLOAD) {
            int opAlpha = (int) (alpha * (0.6 + 0.4 * Math.sin(tick / 5.0)));
            g.m_280509_(barX, barY - 1, barX + BAR_WIDTH, barY, (opAlpha << 24) | 0xAA00CC);
            g.m_280509_(barX, barY + BAR_HEIGHT, barX + BAR_WIDTH, barY + BAR_HEIGHT + 1, (opAlpha << 24) | 0xAA00CC);
        }

        // ── 3. Full Split Dual-Tone Balance Flash ─────────────────────────────
        if (BalanceClientData.isBalanceBreakActive()) {
            // Swings from 0 to the full bar alpha, so the dual-tone flash vanishes at each trough.
            int flAlpha = (int) (alpha * (0.5 + 0.5 * Math.sin(tick / 4.0)));

            // Fill Left side with Purple, Right side with Gold
            g.m_280509_(midX - 60, barY, midX, barY + BAR_HEIGHT, (flAlpha << 24) | 0x8800AA);
            g.m_280509_(midX, barY, midX + 60, barY + BAR_HEIGHT, (flAlpha << 24) | 0xFFD700);

            // Glowing outline buffer
            g.m_280509_(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, (int)(flAlpha * 0.3f) << 24 | 0xFFFFFF);
        }

        // ── 4. Side Labels ─────────────────────────────────────────────────────
        int lblAlpha = (int) (alpha * 0.6);
        String darkLabel = "Dark";
        String lightLabel = "Light";

        // The dark label is right-aligned 4 px left of the bar. Both labels use 60% of the bar
        // alpha.
        g.m_280056_(mc.f_91062_, darkLabel, barX - mc.f_91062_.m_92895_(darkLabel) - 4, barY, 0x888888 | (lblAlpha << 24), false);
        g.m_280056_(mc.f_91062_, lightLabel, barX + BAR_WIDTH + 4, barY, 0xffcc88 | (lblAlpha << 24), false);

        // Numeric current value below the center notch
        String balText = String.valueOf(Math.round(smoothBalance));
        int numColor = 0xaaaaaa | (lblAlpha << 24);
        int numW = mc.f_91062_.m_92895_(balText);
        // Shows the rounded eased value, centered under the notch 2 px below the bar.
        g.m_280056_(mc.f_91062_, balText, midX - (numW / 2), barY + BAR_HEIGHT + 2, numColor, false);

        // ── 5. Break Effect Flash (Whiteout flash) ────────────────────────────
        float effAlpha = BalanceClientData.getBreakEffectAlpha();
        if (effAlpha > 0.0f) {
            // At full strength the whiteout reaches alpha 80 of 255; at 0.5 it reaches 40.
            int flash = (int) (effAlpha * 80) << 24 | 0xFFFFF0;
            g.m_280509_(0, 0, screenW, screenH, flash);
        }

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * t is the dark magnitude divided by 100. A balance of -100 gives RGB 100, 25, 180, and -50
     * gives 80, 20, 130.
     */
    private static int getDarkColor(float balance, int alpha) {
        float t = Math.abs(Math.min(balance, 0f)) / 100f;
        int r = (int) (60 + 40 * t);
        int g = (int) (15 + 10 * t);
        int b = (int) (80 + 100 * t);
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * A balance of 0 gives RGB 180, 150, 40, and 100 gives 255, 235, 80, brightening as the
     * balance rises.
     */
    private static int getLightColor(float balance, int alpha) {
        float t = Math.max(balance, 0f) / 100f;
        int r = (int) (180 + 75 * t);
        int g = (int) (150 + 85 * t);
        int b = (int) (40 + 40 * t);
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }
}
