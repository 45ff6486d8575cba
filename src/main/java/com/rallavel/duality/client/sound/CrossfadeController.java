/*
 * Moves playback from one managed track to another as a tick-driven state machine. start arms it,
 * and the owner calls update once per tick. The old track is faded out and stopped, then the new
 * one is started at zero volume and faded in. Progress across the whole fade is kept for readers,
 * and the fade is registered with ClientScheduler under an id that cancel releases.
 */
package com.rallavel.duality.client.sound;

import com.rallavel.duality.client.ClientScheduler;

public class CrossfadeController {

    private ManagedSoundInstance fromTrack;
    private ManagedSoundInstance toTrack;
    private CrossfadeState state;
    private float progress;
    private int fadeOutTicks;
    private int fadeInTicks;
    private int elapsedTicks;
    private String animationId;
    private Runnable onComplete;

    public enum CrossfadeState {
        IDLE,
        FADING_OUT,
        FADING_IN,
        COMPLETE
    }

    public CrossfadeController() {
        this.state = CrossfadeState.IDLE;
    }

    /**
     * Starting always cancels any running fade first. toTrack must not be null; fromTrack may be
     * null, which skips the fade-out.
     */
    public void start(ManagedSoundInstance fromTrack, ManagedSoundInstance toTrack,
                      int fadeOutTicks, int fadeInTicks, Runnable onComplete) {
        cancel();

        this.fromTrack = fromTrack;
        this.toTrack = toTrack;
        this.fadeOutTicks = fadeOutTicks;
        this.fadeInTicks = fadeInTicks;
        this.elapsedTicks = 0;
        this.progress = 0f;
        this.onComplete = onComplete;

        if (fromTrack != null) {
            state = CrossfadeState.FADING_OUT;
        } else {
            state = CrossfadeState.FADING_IN;
            toTrack.setVolume(0f);
            toTrack.start();
        }

        animationId = ClientScheduler.animate(fadeOutTicks + fadeInTicks);
    }

    public void update() {
        if (state == CrossfadeState.IDLE) return;

        elapsedTicks++;
        float totalTicks = fadeOutTicks + fadeInTicks;
        // Float division, so with fadeOut 10 and fadeIn 20, tick 15 reports 0.5. A total of zero
        // divides to Infinity and is clamped to 1.
        progress = Math.min(1.0f, elapsedTicks / totalTicks);

        switch (state) {
            case FADING_OUT -> {
                if (fromTrack != null && fromTrack.isActive()) {
                    // easeOut makes the volume drop fast and then level off: halfway through a
                    // 10-tick fade-out, easeOut(0.5) = 0.75, which leaves a volume of 0.25.
                    float fadeProgress = Math.min(1.0f, (float) elapsedTicks / fadeOutTicks);
                    float vol = 1.0f - easeOut(fadeProgress);
                    fromTrack.fadeVolume(vol, 0);
                }
                // The switch to fade-in happens on the tick the fade-out ends; the new track's
                // first fade step comes on the next tick.
                if (elapsedTicks >= fadeOutTicks) {
                    if (fromTrack != null) fromTrack.stop();
                    state = CrossfadeState.FADING_IN;
                    toTrack.setVolume(0f);
                    toTrack.start();
                }
            }
            case FADING_IN -> {
                // Without a fromTrack, elapsed still counts from zero, so inElapsed is negative
                // for the first fadeOutTicks ticks, and the lower clamp holds the new track silent
                // until then.
                int inElapsed = elapsedTicks - fadeOutTicks;
                // Clamped to 0..1; a fadeInTicks of 0 makes the division Infinity,
                // which is clamped to 1.
                float fadeProgress = Math.max(0f, Math.min(1.0f, (float) inElapsed / fadeInTicks));
                float vol = easeIn(fadeProgress);
                toTrack.fadeVolume(vol, 0);
                if (elapsedTicks >= fadeOutTicks + fadeInTicks) {
                    toTrack.fadeVolume(1.0f, 0);
                    state = CrossfadeState.COMPLETE;
                    if (onComplete != null) onComplete.run();
                    // State goes to IDLE after the callback, so the callback sees COMPLETE; if it
                    // calls start() again, the new fade keeps its state.
                    if (state == CrossfadeState.COMPLETE) state = CrossfadeState.IDLE;
                }
            }
            default -> {}
        }
    }

    /**
     * Only drops the references and the scheduler registration. Neither track is stopped or has
     * its volume changed, and no callback runs.
     */
    public void cancel() {
        if (animationId != null) {
            ClientScheduler.cancel(animationId);
            animationId = null;
        }
        state = CrossfadeState.IDLE;
        fromTrack = null;
        toTrack = null;
    }

    /**
     * True before any start, as well as after completion or cancel.
     */
    public boolean isFinished() {
        return state == CrossfadeState.IDLE;
    }

    public boolean isInProgress() {
        return state != CrossfadeState.IDLE && state != CrossfadeState.COMPLETE;
    }

    public float getProgress() {
        return progress;
    }

    public CrossfadeState getState() {
        return state;
    }

    /**
     * Quadratic curves: easeIn starts slow, so a new track is barely audible early on; t = 0.5
     * gives 0.25.
     */
    private float easeIn(float t) {
        return t * t;
    }

    private float easeOut(float t) {
        return 1.0f - (1.0f - t) * (1.0f - t);
    }
}
