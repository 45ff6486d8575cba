/*
 * Draws a mana bar centred above the hotbar from ClientSkillData, once per frame after the hotbar
 * overlay renders. The bar is fully visible for a short time after mana last changed, then fades
 * out. While visible, the filled width eases toward the real mana fraction using static state kept
 * between frames. Any drop in mana triggers a brief white flash, and the fill colour shifts toward
 * orange and red at low mana. When the bar is hidden, the easing state is cleared so the next
 * appearance starts fresh. All drawing runs inside an ElementProfiler HUD scope.
 */
package com.rallavel.duality.client.hud;

import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.skill.client.ClientSkillData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ElementSkillHudOverlay {

    /**
     * Alpha stays 1 for 1.5 s after the last change, falls linearly over the next 1 s, and is 0
     * from 2.5 s on.
     */
    private static final long FADE_DELAY_MS = 1500L;
    private static final long FADE_DURATION_MS = 1000L;

    private static final int BAR_WIDTH = 136;
    private static final int BAR_HEIGHT = 5;

    /**
     * Below 0.20 the fill blends critical to low, from 0.20 to 0.32 it blends low to normal, and
     * from 0.32 up it is plain normal.
     */
    private static final float LOW_MANA_THRESHOLD = 0.20f;
    private static final float LOW_MANA_BLEND_END = 0.32f;
    /**
     * The flash starts at 0.55 alpha and drops linearly to zero over 180 ms.
     */
    private static final long FLASH_DURATION_MS = 180L;
    private static final float FLASH_STRENGTH = 0.55f;
    /**
     * EASE_RATE is per second. EASE_EPSILON is the gap small enough to snap to the target, and
     * also the smallest drop counted as spending.
     */
    private static final float EASE_RATE = 12.0f;
    private static final float EASE_EPSILON = 0.0015f;

    private static final int COLOR_OUTLINE = 0xFF0A0A12;
    private static final int COLOR_BACKDROP = 0xAA000000;
    private static final int COLOR_NORMAL = 0xFF00AAFF;
    private static final int COLOR_LOW = 0xFFFFA020;
    private static final int COLOR_CRITICAL = 0xFFFF3020;

    private ElementSkillHudOverlay() {
    }

    /**
     * A negative value means there is no displayed value yet, so the next frame jumps straight to
     * the target.
     */
    private static float displayedFraction = -1.0f;
    /**
     * Zero means there was no previous frame, which makes the first frame's time step zero.
     */
    private static long lastFrameNanos = 0L;
    /**
     * Zero means no spend has been seen, so no flash is drawn.
     */
    private static long lastSpendMs = 0L;
    private static float previousFraction = -1.0f;

    /**
     * A non-positive timestamp means mana never changed, so the bar stays hidden. Example: 2000 ms
     * elapsed gives 1 - 500/1000 = 0.5.
     */
    private static float fadeAlpha(long lastChangeMs) {
        if (lastChangeMs <= 0L) {
            return 0.0f;
        }
        long elapsed = System.currentTimeMillis() - lastChangeMs;
        if (elapsed <= FADE_DELAY_MS) {
            return 1.0f;
        }
        if (elapsed >= FADE_DELAY_MS + FADE_DURATION_MS) {
            return 0.0f;
        }
        return 1.0f - (elapsed - FADE_DELAY_MS) / (float) FADE_DURATION_MS;
    }

    /**
     * Scales the colour's own alpha rather than replacing it. COLOR_BACKDROP's 0xAA (170) at 0.5
     * becomes 85, and the fraction is truncated by the int cast.
     */
    private static int withAlpha(int argb, float alpha) {
        int scaled = (int) (((argb >>> 24) & 0xFF) * alpha);
        return (scaled << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Interpolates each of the four bytes separately, alpha included, truncating per channel. For
     * example, 0x00 to 0xFF at t = 0.5 gives 127.
     */
    private static int lerpColor(int from, int to, float t) {
        t = Mth.m_14036_(t, 0.0f, 1.0f);
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            int c = (int) (a + (b - a) * t);
            out |= (c & 0xFF) << shift;
        }
        return out;
    }

    /**
     * Example: 0.26 gives t = (0.26 - 0.20) / 0.12 = 0.5, halfway from COLOR_LOW to COLOR_NORMAL.
     * 0.10 is halfway from COLOR_CRITICAL to COLOR_LOW.
     */
    private static int fillColor(float fraction) {
        if (fraction >= LOW_MANA_BLEND_END) {
            return COLOR_NORMAL;
        }
        if (fraction <= LOW_MANA_THRESHOLD) {
            return lerpColor(COLOR_CRITICAL, COLOR_LOW, fraction / LOW_MANA_THRESHOLD);
        }
        float t = (fraction - LOW_MANA_THRESHOLD) / (LOW_MANA_BLEND_END - LOW_MANA_THRESHOLD);
        return lerpColor(COLOR_LOW, COLOR_NORMAL, t);
    }

    /**
     * Leaves out the four corner pixels by drawing a full-width middle band plus top and bottom
     * rows inset by one pixel. Shapes 2 pixels or smaller in either size get a plain rectangle. A
     * zero width, such as empty mana, draws nothing.
     */
    private static void roundedRect(GuiGraphics g, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width <= 2 || height <= 2) {
            g.m_280509_(x, y, x + width, y + height, color);
            return;
        }
        g.m_280509_(x, y + 1, x + width, y + height - 1, color);
        g.m_280509_(x + 1, y, x + width - 1, y + 1, color);
        g.m_280509_(x + 1, y + height - 1, x + width - 1, y + height, color);
    }

    /**
     * Called once per drawn frame. It measures the time since the last call, records a spend when
     * the target drops, and moves displayedFraction part of the way to the target. At about 60
     * fps, deltaSeconds * EASE_RATE is about 0.2, so each frame closes roughly a fifth of the gap.
     */
    private static float advance(float target) {
        long now = System.nanoTime();
        float deltaSeconds = lastFrameNanos == 0L ? 0.0f : (now - lastFrameNanos) / 1_000_000_000.0f;
        lastFrameNanos = now;
        deltaSeconds = Mth.m_14036_(deltaSeconds, 0.0f, 0.25f);

        // Only a drop larger than EASE_EPSILON against last frame's target counts, so rises never
        // flash. After a reset previousFraction is negative, so the first frame shown never
        // flashes.
        if (previousFraction >= 0.0f && target < previousFraction - EASE_EPSILON) {
            lastSpendMs = System.currentTimeMillis();
        }
        previousFraction = target;

        // The first frame after a reset shows the real value at once instead of sliding up from
        // zero.
        if (displayedFraction < 0.0f) {
            displayedFraction = target;
            return displayedFraction;
        }

        // Snapping inside the epsilon ends the easing exactly on the target instead of approaching
        // it forever.
        if (Math.abs(target - displayedFraction) <= EASE_EPSILON) {
            displayedFraction = target;
            return displayedFraction;
        }

        displayedFraction += (target - displayedFraction) * Mth.m_14036_(deltaSeconds * EASE_RATE, 0.0f, 1.0f);
        return displayedFraction;
    }

    /**
     * Draws the mana bar while the mana value changed recently; it fades out afterwards and the
     * easing state is reset once it is fully hidden.
     */
    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while f_91066_.f_92062_ is true.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }

        double maxMana = ClientSkillData.getMaxMana();
        // A non-positive maxMana hides the bar, which also keeps the division below from running
        // with a zero divisor.
        float manaAlpha = maxMana > 0.0 ? fadeAlpha(ClientSkillData.getLastManaChangeMs()) : 0.0f;
        if (manaAlpha <= 0.0f) {
            // Clearing all three fields makes the next appearance snap to the current value,
            // without a stale previousFraction that could fake a spend.
            displayedFraction = -1.0f;
            previousFraction = -1.0f;
            lastFrameNanos = 0L;
            return;
        }

        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.HUD)) {
            GuiGraphics g = event.getGuiGraphics();
            int screenWidth = mc.m_91268_().m_85445_();
            int screenHeight = mc.m_91268_().m_85446_();

            // 68 is half of BAR_WIDTH, which centres the bar. It sits 42 pixels above the bottom
            // edge.
            int baseX = screenWidth / 2 - 68;
            int baseY = screenHeight - 22 - 20;

            float target = Mth.m_14036_((float) (ClientSkillData.getCurrentMana() / maxMana), 0.0f, 1.0f);
            float fraction = advance(target);
            // For example, a fraction of 0.3 gives 0.3 * 136 = 40.8, which rounds to 41 filled
            // pixels.
            int fillWidth = Math.round(fraction * BAR_WIDTH);

            // Blending is needed for the alpha-scaled colours to fade. It is turned off again
            // after the bar is drawn.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // Draw order matters: the outline is one pixel larger on every side, then the backdrop
            // covers its inside, then the fill covers the backdrop.
            roundedRect(g, baseX - 1, baseY - 1, BAR_WIDTH + 2, BAR_HEIGHT + 2, withAlpha(COLOR_OUTLINE, manaAlpha));
            roundedRect(g, baseX, baseY, BAR_WIDTH, BAR_HEIGHT, withAlpha(COLOR_BACKDROP, manaAlpha));
            roundedRect(g, baseX, baseY, fillWidth, BAR_HEIGHT, withAlpha(fillColor(fraction), manaAlpha));

            long sinceSpend = System.currentTimeMillis() - lastSpendMs;
            if (lastSpendMs > 0L && sinceSpend < FLASH_DURATION_MS) {
                // Example: 90 ms after a spend, flash = (1 - 0.5) * 0.55 = 0.275, further scaled
                // by the fade alpha.
                float flash = (1.0f - sinceSpend / (float) FLASH_DURATION_MS) * FLASH_STRENGTH;
                roundedRect(g, baseX, baseY, BAR_WIDTH, BAR_HEIGHT,
                        withAlpha(0xFFFFFFFF, flash * manaAlpha));
            }

            RenderSystem.disableBlend();
        }
    }
}
