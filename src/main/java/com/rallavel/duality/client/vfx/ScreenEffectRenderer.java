/*
 * Keeps a map of timed full-screen effects and draws them once per frame, right after the hotbar
 * overlay. apply turns a preset name into a color, an intensity and a ScreenType, then stores them
 * with a wall-clock start time under the profile id. onRenderOverlay works out each entry's
 * progress from the current time, shapes its alpha with fadeCurve, and hands it to drawQuad,
 * drawVignette or drawBloom. A nonzero ARGB tint from WorldEffectRenderer.activeEventTint is drawn
 * first as a vignette, beneath the profile effects. Blend and depth state are set once around all
 * draws and restored afterwards.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;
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
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders full-screen visual effects: flash overlays, vignette borders, bloom
 * and tinted overlays. Drawn after the hotbar overlay in the Forge GUI overlay
 * pipeline.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ScreenEffectRenderer {

    /**
     * Keyed by profile id string. Insertion order sets draw order, so later effects blend over
     * earlier ones; re-putting an existing key keeps its original position.
     */
    private static final Map<String, ScreenState> effects = new LinkedHashMap<>();

    private ScreenEffectRenderer() {
        // Utility class
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Activates a screen effect from the profile config.
     */
    public static void apply(VFXProfile profile, VFXContext context) {
        // A null or unrecognised preset resolves to a white FLASH at intensity 0.5.
        ScreenParams params = resolveParams(profile.getScreenPreset());

        // A second apply with the same profile id replaces the stored state, so the effect
        // restarts from progress 0.
        effects.put(profile.getId().toString(), new ScreenState(
                profile, context, params, System.currentTimeMillis()));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Rendering
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Post fires once for each overlay; filtering on the hotbar id makes the effects draw once
        // per frame, on top of the hotbar.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        // Skip when there are no screen effects and no world event tint.
        int tint = WorldEffectRenderer.activeEventTint();
        // A tint of exactly 0 means no world tint. A tint whose alpha byte is 0 but whose color
        // bits are set passes this check, yet drawVignette then returns at once because a is 0.
        if (effects.isEmpty() && tint == 0) return;

        long now = System.currentTimeMillis();
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91066_.f_92062_) return;

        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        // ── Global event tint (ARGB) from WorldEffectRenderer, drawn as a vignette ──
        if (tint != 0) {
            // Unpacks ARGB bytes into 0–1 floats. For example, 0x80FF0000 gives a = 128/255 ≈
            // 0.50, r = 1, g = 0 and b = 0.
            float ta = ((tint >> 24) & 0xFF) / 255f;
            float tr = ((tint >> 16) & 0xFF) / 255f;
            float tg = ((tint >> 8) & 0xFF) / 255f;
            float tb = (tint & 0xFF) / 255f;
            drawVignette(w, h, tr, tg, tb, ta);
        }

        for (ScreenState ss : effects.values()) {
            // Converts ticks to milliseconds at 50 ms per tick, so 40 ticks gives 2000 ms.
            int durationMs = ss.profile.getDurationTicks() * 50;
            long elapsed = now - ss.startedAt;

            // Finished effects are skipped here but stay in the map. The strict > lets elapsed ==
            // durationMs through, so progress can reach exactly 1.
            if (elapsed > durationMs) continue;

            float progress = (float) elapsed / durationMs;
            // With intensity 0.8 and progress 0.075, fadeCurve returns 0.5, so alpha is 0.4.
            float alpha = ss.params.intensity * fadeCurve(progress);

            float r = ss.params.r;
            float g = ss.params.g;
            float b = ss.params.b;

            switch (ss.params.type) {
                case FLASH -> {
                    // A flash fades twice: once through fadeCurve and again by 1 − progress². At
                    // progress 0.5, easeIn gives 0.25, so the flash keeps 75% of alpha.
                    float flashAlpha = alpha * (1.0F - easeIn(progress));
                    drawQuad(0, 0, w, h, r, g, b, flashAlpha);
                }
                case VIGNETTE -> drawVignette(w, h, r, g, b, alpha);
                // A tint is kept faint by scaling it to 20% of the faded alpha.
                case TINT -> drawQuad(0, 0, w, h, r, g, b, alpha * 0.2F);
                case BLOOM -> drawBloom(w, h, r, g, b, alpha);
            }
        }

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Draw Primitives
    // ─────────────────────────────────────────────────────────────────────────

    private static void drawQuad(int x, int y, int w, int h, float r, float g, float b, float a) {
        // Quads with zero or negative alpha add nothing visible, so no buffer is built for them.
        if (a <= 0) return;

        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // An identity matrix passes vertices through untransformed, in the same units as w and h.
        Matrix4f mat = new Matrix4f();

        // One quad is four vertices, given here in the order bottom-left, bottom-right, top-right,
        // top-left, with y growing downward.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buf.m_252986_(mat, x, y + h, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, x + w, y + h, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, x + w, y, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, x, y, 0).m_85950_(r, g, b, a).m_5752_();
        tess.m_85914_();
    }

    /**
     * Draws four edge bands. Outer vertices carry alpha a and inner ones carry 0, so each band
     * fades to transparent toward the center; the corners, where two bands overlap, blend twice.
     */
    private static void drawVignette(int w, int h, float r, float g, float b, float a) {
        if (a <= 0) return;

        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        Matrix4f mat = new Matrix4f();

        // Simple four-edge border fading towards the center
        int borderX = (int) (w * 0.15);
        // Each band is 15% of its dimension, truncated. A 1920×1080 screen gives borderX = 288 and
        // borderY = 162.
        int borderY = (int) (h * 0.15);

        // All sixteen vertices go into one buffer and are submitted in a single draw at the end.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Top edge
        buf.m_252986_(mat, 0, borderY, 0).m_85950_(r, g, b, 0).m_5752_();
        buf.m_252986_(mat, w, borderY, 0).m_85950_(r, g, b, 0).m_5752_();
        buf.m_252986_(mat, w, 0, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, 0, 0, 0).m_85950_(r, g, b, a).m_5752_();
        // Bottom edge
        buf.m_252986_(mat, 0, h, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, w, h, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, w, h - borderY, 0).m_85950_(r, g, b, 0).m_5752_();
        buf.m_252986_(mat, 0, h - borderY, 0).m_85950_(r, g, b, 0).m_5752_();
        // Left edge
        buf.m_252986_(mat, 0, h, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, borderX, h, 0).m_85950_(r, g, b, 0).m_5752_();
        buf.m_252986_(mat, borderX, 0, 0).m_85950_(r, g, b, 0).m_5752_();
        buf.m_252986_(mat, 0, 0, 0).m_85950_(r, g, b, a).m_5752_();
        // Right edge
        buf.m_252986_(mat, w - borderX, h, 0).m_85950_(r, g, b, 0).m_5752_();
        buf.m_252986_(mat, w, h, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, w, 0, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, w - borderX, 0, 0).m_85950_(r, g, b, 0).m_5752_();
        tess.m_85914_();
    }

    /**
     * Uses the vignette geometry at 60% of the given alpha.
     */
    private static void drawBloom(int w, int h, float r, float g, float b, float a) {
        // Bloom is drawn as a softer vignette
        drawVignette(w, h, r, g, b, a * 0.6F);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Animation Helpers
    // ─────────────────────────────────────────────────────────────────────────

    private static float fadeCurve(float t) {
        // Fade in quickly, hold, then fade out
        if (t < 0.15F) return t / 0.15F;
        // Ramps up over the first 15% of progress, holds at 1, then falls linearly over the last
        // 30%. At t = 0.85 it returns 0.15 / 0.3 = 0.5, and at t = 1 it returns 0.
        if (t > 0.7F) return (1.0F - t) / 0.3F;
        return 1.0F;
    }

    private static float easeIn(float t) {
        // Quadratic ease: slow at first, then faster, so a flash stays bright early and drops off
        // near the end.
        return t * t;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Preset Resolution
    // ─────────────────────────────────────────────────────────────────────────

    private static ScreenParams resolveParams(String preset) {
        // Matches the default branch below, so a missing preset and an unknown preset look the
        // same.
        if (preset == null) return new ScreenParams(1f, 1f, 1f, 0.5f, ScreenType.FLASH);

        return switch (preset) {
            case "flash_white" -> new ScreenParams(1f, 1f, 1f, 0.8f, ScreenType.FLASH);
            case "flash_red" -> new ScreenParams(1f, 0.2f, 0.2f, 0.7f, ScreenType.FLASH);
            case "flash_golden" -> new ScreenParams(1f, 0.85f, 0.3f, 0.8f, ScreenType.FLASH);
            case "vignette_dark" -> new ScreenParams(0f, 0f, 0f, 0.6f, ScreenType.VIGNETTE);
            case "vignette_crimson" -> new ScreenParams(0.8f, 0.1f, 0.1f, 0.5f, ScreenType.VIGNETTE);
            case "tint_abyssal" -> new ScreenParams(0.3f, 0f, 0.5f, 0.4f, ScreenType.TINT);
            case "bloom_golden" -> new ScreenParams(1f, 0.9f, 0.5f, 0.5f, ScreenType.BLOOM);
            default -> new ScreenParams(1f, 1f, 1f, 0.5f, ScreenType.FLASH);
        };
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal Types
    // ─────────────────────────────────────────────────────────────────────────

    private record ScreenParams(float r, float g, float b, float intensity, ScreenType type) {
    }

    /**
     * Each value selects one branch of the switch in onRenderOverlay.
     */
    public enum ScreenType {
        FLASH, VIGNETTE, TINT, BLOOM
    }

    /**
     * Holds one apply call. startedAt is the System.currentTimeMillis value that elapsed is
     * measured from.
     */
    private static final class ScreenState {
        final VFXProfile profile;
        final VFXContext context;
        final ScreenParams params;
        final long startedAt;

        ScreenState(VFXProfile profile, VFXContext context, ScreenParams params, long startedAt) {
            this.profile = profile;
            this.context = context;
            this.params = params;
            this.startedAt = startedAt;
        }
    }
}
