/*
 * Keeps up to four timed full-screen colour effects in an insertion-ordered map and paints them
 * over the HUD after the hotbar overlay. apply stamps each effect with the current millis, and the
 * END phase of each client tick deletes those past their duration. Rendering turns elapsed time
 * into a 0 to 1 progress, shapes it with fadeCurve, and switches on the type to draw translucent
 * quads. Blending is enabled and depth testing disabled around the whole loop, then both are
 * restored.
 */
package com.rallavel.duality.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders full-screen overlay effects (vignette, tint, black bars).
 * Each overlay has a duration and fades in and out; several can be combined.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ScreenOverlayRenderer {

    private static final Map<String, OverlayState> overlays = new LinkedHashMap<>();
    private static final int MAX_OVERLAYS = 4;

    private ScreenOverlayRenderer() {}

    // ── API ──

    /**
     * Apply a named screen overlay.
     *
     * @param type one of: "damage", "holy", "dark", "boss_intro", "execution",
     *             "vignette", "pulse", "screen_effect", "fade_black"
     * @param data overlay data (duration, priority); null uses a 1000 ms duration
     */
    public static void apply(String type, UIOverlayData data) {
        // With four entries held, the earliest-inserted one is evicted before the new one is
        // added.
        if (overlays.size() >= MAX_OVERLAYS) {
            String oldest = overlays.keySet().iterator().next();
            overlays.remove(oldest);
        }

        // The millis suffix lets several overlays of one type coexist. Two applies of the same
        // type within the same millisecond share a key, so the later one replaces the earlier.
        overlays.put(type + "_" + System.currentTimeMillis(),
                new OverlayState(type, data, System.currentTimeMillis()));
    }

    // ── Tick ──

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        long now = System.currentTimeMillis();
        overlays.values().removeIf(o -> {
            // Null data means 1000 ms, matching the render loop.
            int duration = o.data != null ? o.data.durationMs : 1000;
            return (now - o.startedAt) > duration;
        });
    }

    // ── Rendering ──

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (overlays.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        long now = System.currentTimeMillis();

        // Blending must be on for the alpha values to show through, and the depth test is off so
        // the quads draw regardless of depth. Both are reset after the loop.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        for (OverlayState os : overlays.values()) {
            long elapsed = now - os.startedAt;
            int duration = os.data != null ? os.data.durationMs : 1000;
            // progress is capped at 1, so a frame that falls between expiry and the next tick
            // draws with fadeCurve(1) = 0.
            float progress = Math.min(1.0f, (float) elapsed / duration);

            // Fade-in, hold, fade-out
            float alpha = fadeCurve(progress);

            // A type not listed here draws nothing, and a null type throws NullPointerException.
            switch (os.type) {
                case "vignette" -> drawVignette(w, h, 0.0f, 0.0f, 0.0f, alpha * 0.6f);
                case "damage" -> drawQuad(0, 0, w, h, 0.8f, 0.0f, 0.0f, alpha * 0.3f);
                case "dark" -> drawQuad(0, 0, w, h, 0.2f, 0.0f, 0.4f, alpha * 0.25f);
                case "holy" -> drawQuad(0, 0, w, h, 1.0f, 0.9f, 0.5f, alpha * 0.2f);
                case "execution" -> {
                    drawQuad(0, 0, w, h, 0.1f, 0.0f, 0.1f, alpha * 0.4f);
                    drawVignette(w, h, 0.2f, 0.0f, 0.2f, alpha * 0.7f);
                }
                case "boss_intro" -> {
                    // Dramatic black bars
                    drawQuad(0, 0, w, h, 0.0f, 0.0f, 0.0f, alpha * 0.5f);
                    // The bars grow with alpha. At height 240 and full alpha each bar is 36 px,
                    // drawn opaque at the top and bottom.
                    int barH = (int)(h * 0.15f * alpha);
                    drawQuad(0, 0, w, barH, 0.0f, 0.0f, 0.0f, 1.0f);
                    drawQuad(0, h - barH, w, barH, 0.0f, 0.0f, 0.0f, 1.0f);
                }
                case "pulse" -> {
                    float pulseAlpha = alpha * 0.15f;
                    drawQuad(0, 0, w, h, 1.0f, 1.0f, 1.0f, pulseAlpha);
                }
                case "screen_effect" ->
                        drawQuad(0, 0, w, h, 0.5f, 0.5f, 0.5f, alpha * 0.2f);
                case "fade_black" ->
                        drawQuad(0, 0, w, h, 0.0f, 0.0f, 0.0f, alpha);
            }
        }

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    // ── Helpers ──

    private static void drawQuad(float x, float y, float w, float h,
                                 float r, float g, float b, float alpha) {
        // Zero or negative alpha returns before any buffer work, so fully faded layers and the
        // outer vignette steps cost nothing.
        if (alpha <= 0) return;
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buf.m_5483_(x, y + h, 0.0).m_85950_(r, g, b, alpha).m_5752_();
        buf.m_5483_(x + w, y + h, 0.0).m_85950_(r, g, b, alpha).m_5752_();
        buf.m_5483_(x + w, y, 0.0).m_85950_(r, g, b, alpha).m_5752_();
        buf.m_5483_(x, y, 0.0).m_85950_(r, g, b, alpha).m_5752_();
        tess.m_85914_();
    }

    private static void drawVignette(int w, int h, float r, float g, float b, float alpha) {
        // The vignette depth is a quarter of the smaller side; for example, 427 by 240 gives 60
        // steps. Each step draws four one-pixel strips whose alpha falls linearly inward, so i =
        // 30 gets half of alpha. The strips overlap at the corners, so alpha adds up there.
        int edge = (int)(Math.min(w, h) * 0.25f);
        for (int i = 0; i < edge; i++) {
            float a = alpha * (1.0f - (float) i / edge);
            drawQuad(0, i, w, 1, r, g, b, a);
            drawQuad(0, h - i - 1, w, 1, r, g, b, a);
            drawQuad(i, 0, 1, h, r, g, b, a);
            drawQuad(w - i - 1, 0, 1, h, r, g, b, a);
        }
    }

    private static float fadeCurve(float t) {
        // The curve is linear: it rises over the first 15% and falls over the last 30%. For 1000
        // ms that is 150 ms in, a hold until 700 ms, and out by 1000 ms; t = 0.85 gives 0.5.
        if (t < 0.15f) return t / 0.15f;
        if (t > 0.7f) return 1.0f - (t - 0.7f) / 0.3f;
        return 1.0f;
    }

    // ── Data classes ──

    public static class UIOverlayData {
        /**
         * durationMs drives both the tick-based expiry and the render progress.
         */
        public final int durationMs;
        public final int priority;

        public UIOverlayData(int durationMs, int priority) {
            this.durationMs = durationMs;
            this.priority = priority;
        }
    }

    private static class OverlayState {
        final String type;
        final UIOverlayData data;
        final long startedAt;

        OverlayState(String type, UIOverlayData d, long s) {
            this.type = type;
            this.data = d;
            this.startedAt = s;
        }
    }
}
