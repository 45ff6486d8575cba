/*
 * Shows one invasion banner at a time. show overwrites the static text, colour and tick budget.
 * The END phase of each client tick counts the budget down and clears the text at zero. The hotbar
 * post-overlay draws a dark box 100 px from the top with a coloured top strip, centred text and a
 * shrinking timer bar. The countdown is tick-based, while the timer bar also reads wall-clock time
 * elapsed since show.
 */
package com.rallavel.duality.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class InvasionBannerRenderer {

    private static String bannerText;
    private static String indicatorColor = "#FFFFFF";
    private static int remainingTicks;
    private static long startedAtMs;

    private InvasionBannerRenderer() {}

    public static void show(String text, String color, int durationTicks) {
        bannerText = text;
        // A null colour falls back to white, so parseColor is never given null.
        indicatorColor = color != null ? color : "#FFFFFF";
        remainingTicks = durationTicks;
        startedAtMs = System.currentTimeMillis();
    }

    public static void hide() {
        bannerText = null;
        remainingTicks = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (bannerText == null) return;
        if (remainingTicks > 0) remainingTicks--;
        // A duration of zero or less passed to show clears the banner on the next tick.
        if (remainingTicks <= 0) bannerText = null;
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (bannerText == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();

        int bannerW = Math.min(400, w - 40);
        int x = (w - bannerW) / 2;
        int y = 100;

        // Opacity holds at 200 and fades over the last 40 ticks; with 20 ticks left it is
        // 20*255/40 = 127.
        int alpha = remainingTicks < 40 ? (remainingTicks * 255 / 40) : 200;
        int bgColor = (alpha << 24);
        g.m_280509_(x, y, x + bannerW, y + 28, bgColor);

        int indColor = parseColor(indicatorColor);
        g.m_280509_(x, y, x + bannerW, y + 3, (alpha << 24) | indColor);

        int textW = mc.f_91062_.m_92895_(bannerText);
        int textX = (w - textW) / 2;
        g.m_280488_(mc.f_91062_, bannerText, textX, y + 8, 0xFFFFFF);

        if (remainingTicks > 0) {
            // The total length is rebuilt from the ticks left plus elapsed ms / 50. For example,
            // 2000 ms after show with 60 ticks left gives 100, so the bar spans 60% of bannerW.
            int totalTicks = remainingTicks + (int) ((System.currentTimeMillis() - startedAtMs) / 50L);
            if (totalTicks > 0) {
                float progress = (float) remainingTicks / totalTicks;
                int timerW = (int) (bannerW * progress);
                g.m_280509_(x, y + 25, x + timerW, y + 28, 0x88FFFFFF);
            }
        }
    }

    private static int parseColor(String hex) {
        try {
            // An eight-digit value overflows int and, like malformed input, falls back to white.
            return Integer.parseInt(hex.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFF;
        }
    }
}
