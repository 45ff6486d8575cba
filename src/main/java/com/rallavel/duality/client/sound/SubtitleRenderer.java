package com.rallavel.duality.client.sound;

import com.rallavel.duality.sound.SoundContext;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Lightweight subtitle/caption system for voice and dialogue audio.
 */
public class SubtitleRenderer {

    private Component currentSubtitle;
    private int remainingTicks;
    /**
     * Equal priority may overwrite; only a strictly lower value is rejected.
     */
    private int priority; // prevents lower-priority subtitles from overwriting higher

    /**
     * Show a subtitle for a sound context.
     *
     * @param context the sound context
     * @param text    the subtitle text
     * @param durationTicks how long to show (at least 40 ticks)
     */
    public void show(SoundContext context, String text, int durationTicks) {
        // The context is ignored; these subtitles always use priority 0.
        show(text, durationTicks, 0);
    }

    /**
     * Show a subtitle with explicit priority.
     */
    public void show(String text, int durationTicks, int priority) {
        // Priority is checked only while a subtitle is present, and hide() resets it to 0, so
        // anything may show after expiry.
        if (currentSubtitle != null && priority < this.priority) {
            return; // Current subtitle has higher priority
        }
        this.currentSubtitle = Component.m_237113_(text);
        // Durations under 40 ticks are raised to 40; for example 10 becomes 40, while 80 stays 80.
        this.remainingTicks = Math.max(durationTicks, 40); // Minimum 2 seconds
        this.priority = priority;

        // Show on the action bar
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // The true flag sends the text to the action bar rather than chat; with no player the
            // subtitle is tracked but not displayed.
            mc.f_91074_.m_5661_(currentSubtitle, true);
        }
    }

    /**
     * Hide the current subtitle.
     */
    public void hide() {
        this.currentSubtitle = null;
        this.remainingTicks = 0;
        this.priority = 0;
    }

    /**
     * Tick subtitle lifetime.
     */
    public void tick() {
        if (currentSubtitle != null && remainingTicks > 0) {
            remainingTicks--;
            // Counts down to exactly zero and then clears, so isShowing() turns false on the tick
            // the last count is used.
            if (remainingTicks <= 0) {
                hide();
            }
        }
    }

    /**
     * Get current subtitle for rendering.
     */
    public Component getCurrentSubtitle() {
        return currentSubtitle;
    }

    public boolean isShowing() {
        return currentSubtitle != null && remainingTicks > 0;
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }
}
