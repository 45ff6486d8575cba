/*
 * Draws a HUD bar for the local player's light, balance and dark scores each time the hotbar
 * overlay finishes rendering. Above the bar it shows a dominance label, and below it the raw
 * scores. Scores and dominance are read fresh from AlignmentManager each time. The only stored
 * state is the visibility flag changed through setVisible.
 */
package com.rallavel.duality.client.ui;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.alignment.PlayerAlignmentData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side HUD overlay for alignment visualization.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class AlignmentMeterRenderer {
    private static boolean visible = true;

    private AlignmentMeterRenderer() {}

    public static void setVisible(boolean v) { visible = v; }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!visible) return;
        // Restricts drawing to the hotbar overlay, so it runs once per frame.
        if (event.getOverlay().id() != VanillaGuiOverlay.HOTBAR.id()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Skips drawing when mc.f_91074_ is null or mc.f_91080_ is set.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        PlayerAlignmentData data = AlignmentManager.get(mc.f_91074_.m_20148_());
        int light = data.getLightScore();
        int dark = data.getDarkScore();
        int balance = data.getBalanceScore();
        int total = light + dark + balance;

        // With all three scores at zero nothing is drawn, which also avoids dividing by zero
        // below.
        if (total == 0) return;

        AlignmentManager.Dominance dom = AlignmentManager.getDominance(mc.f_91074_.m_20148_());
        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        // ── Compact 3-segment bar ──
        int barW = 90, barH = 3;
        int x = sw / 2 - barW / 2;
        int y = sh - 55;
        g.m_280509_(x - 1, y - 1, x + barW + 1, y + barH + 1, 0xAA000000);

        float t = Math.max(total, 1);
        // Widths are proportional, and balance takes the remainder so the three always fill barW
        // exactly. For example, light 30, dark 10 and balance 20 (total 60) give 45, 15 and 30.
        int lw = (int)(barW * light / t);
        int dw = (int)(barW * dark / t);
        int bw = barW - lw - dw;

        if (lw > 0) g.m_280509_(x, y, x + lw, y + barH, 0xFFFFDD55);
        if (bw > 0) g.m_280509_(x + lw, y, x + lw + bw, y + barH, 0xFFFFFFFF);
        if (dw > 0) g.m_280509_(x + lw + bw, y, x + lw + bw + dw, y + barH, 0xFF9944CC);

        // ── Text label ──
        String domLabel;
        int domColor;
        // Any Dominance other than LIGHT or DARK shows as BALANCED.
        switch (dom) {
            case LIGHT -> { domLabel = "LIGHT DOMINANT"; domColor = 0xFFFFDD55; }
            case DARK -> { domLabel = "DARK DOMINANT"; domColor = 0xFFCC88FF; }
            default -> { domLabel = "BALANCED"; domColor = 0xFFFFFFFF; }
        }

        int labelW = mc.f_91062_.m_92895_(domLabel);
        // Centred on the screen 11 pixels above the bar; the score line below sits 2 pixels under
        // it.
        g.m_280056_(mc.f_91062_, domLabel, sw / 2 - labelW / 2, y - 11, domColor, false);

        // sub-text: scores
        String scores = light + "L  " + balance + "B  " + dark + "D";
        int scoresW = mc.f_91062_.m_92895_(scores);
        g.m_280056_(mc.f_91062_, scores, sw / 2 - scoresW / 2, y + barH + 2, 0x88666666, false);
    }
}
