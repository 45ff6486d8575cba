package com.rallavel.duality.sound;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Events posted to the Forge event bus when sounds are played,
 * stopped, or interrupted.
 */
public final class SoundEvents {

    private SoundEvents() {}

    /**
     * Fired immediately before a sound starts playing.
     * Cancelable — call {@link #setCanceled(boolean)} with true in a listener
     * to suppress playback.
     */
    @Cancelable
    public static class SoundRequested extends Event {

        private final SoundProfile profile;
        private final SoundContext context;

        /**
         * Profile and context are stored as given; neither is null-checked.
         */
        public SoundRequested(SoundProfile profile, SoundContext context) {
            this.profile = profile;
            this.context = context;
        }

        public SoundProfile getProfile() { return profile; }
        public SoundContext getContext() { return context; }
    }

    /** Fired after a sound has started playing. */
    public static class SoundStarted extends Event {

        private final SoundProfile profile;
        private final SoundContext context;

        public SoundStarted(SoundProfile profile, SoundContext context) {
            this.profile = profile;
            this.context = context;
        }

        public SoundProfile getProfile() { return profile; }
        public SoundContext getContext() { return context; }
    }

    /** Fired when a sound stops gracefully. */
    public static class SoundStopped extends Event {

        private final SoundProfile profile;
        private final SoundContext context;
        private final String reason;

        /**
         * The reason is free text chosen by the caller, for example "crossfade-out" or "Server
         * stopping" from the manager.
         */
        public SoundStopped(SoundProfile profile, SoundContext context, String reason) {
            this.profile = profile;
            this.context = context;
            this.reason = reason;
        }

        public SoundProfile getProfile() { return profile; }
        public SoundContext getContext() { return context; }
        public String getReason() { return reason; }
    }

    /** Fired when a sound is interrupted by a higher-priority sound. */
    public static class SoundInterrupted extends Event {

        private final SoundProfile interrupted;
        private final SoundProfile by;
        private final SoundContext context;

        /**
         * Posted once for each playing sound that the new sound's priority ducks; it is only a
         * notification, and the interrupted sound keeps playing.
         */
        public SoundInterrupted(SoundProfile interrupted, SoundProfile by, SoundContext context) {
            this.interrupted = interrupted;
            this.by = by;
            this.context = context;
        }

        public SoundProfile getInterrupted() { return interrupted; }
        public SoundProfile getBy() { return by; }
        public SoundContext getContext() { return context; }
    }

    /** Fired when a music transition/crossfade occurs. */
    public static class MusicTransition extends Event {

        private final SoundProfile fromTrack;
        private final SoundProfile toTrack;
        private final SoundContext context;

        /**
         * The from track is never null here, because the manager posts this event only when music
         * is already current.
         */
        public MusicTransition(SoundProfile from, SoundProfile to, SoundContext context) {
            this.fromTrack = from;
            this.toTrack = to;
            this.context = context;
        }

        public SoundProfile getFromTrack() { return fromTrack; }
        public SoundProfile getToTrack() { return toTrack; }
        public SoundContext getContext() { return context; }
    }

    /** Fired when a NPC voice line is requested for playback. Cancelable. */
    @Cancelable
    public static class VoiceRequested extends Event {

        private final SoundProfile profile;
        private final SoundContext context;
        private final String dialogueLine;

        /**
         * Posted before SoundRequested; cancelling here means SoundRequested is never posted.
         */
        public VoiceRequested(SoundProfile profile, SoundContext context, String dialogueLine) {
            this.profile = profile;
            this.context = context;
            this.dialogueLine = dialogueLine;
        }

        public SoundProfile getProfile() { return profile; }
        public SoundContext getContext() { return context; }
        public String getDialogueLine() { return dialogueLine; }
    }
}
