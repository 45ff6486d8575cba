/*
 * Defines the Forge event types for the VFX lifecycle and for screen and camera requests. Each
 * event only carries what it is constructed with: a VFXProfile and VFXContext, plus a reason for
 * stops and a second profile for interrupts. VFXRequested alone is marked @Cancelable, so only its
 * listeners can call setCanceled; the others are notices listeners cannot veto.
 */
package com.rallavel.duality.vfx;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events for the VFX system.
 */
public final class VFXEvents {

    /**
     * Private so the class serves only as a namespace for the nested event types.
     */
    private VFXEvents() {}

    // =========================================================
    // Core Lifecycle Events
    // =========================================================

    /**
     * Fired when a VFX is requested.
     */
    @Cancelable
    public static class VFXRequested extends Event {
        /**
         * Fields are final and set once in the constructor, so listeners see fixed references,
         * though the objects they point to may still change.
         */
        private final VFXProfile profile;
        private final VFXContext context;

        public VFXRequested(VFXProfile profile, VFXContext ctx) {
            this.profile = profile;
            this.context = ctx;
        }

        public VFXProfile getProfile()  { return profile; }
        public VFXContext getContext()  { return context; }
    }

    /**
     * Fired when a VFX has started playing.
     */
    public static class VFXStarted extends Event {
        private final VFXProfile profile;
        private final VFXContext context;

        public VFXStarted(VFXProfile profile, VFXContext ctx) {
            this.profile = profile;
            this.context = ctx;
        }

        public VFXProfile getProfile()  { return profile; }
        public VFXContext getContext()  { return context; }
    }

    /**
     * Fired when a VFX stops, with the stop reason.
     */
    public static class VFXStopped extends Event {
        private final VFXProfile profile;
        private final VFXContext context;
        /**
         * Free text from the caller; nothing here limits its values, so listeners should not
         * assume a fixed set of reasons.
         */
        private final String     reason;

        public VFXStopped(VFXProfile profile, VFXContext ctx, String reason) {
            this.profile = profile;
            this.context = ctx;
            this.reason  = reason;
        }

        public VFXProfile getProfile()   { return profile; }
        public VFXContext getContext()   { return context; }
        public String     getReason()    { return reason; }
    }

    /**
     * Fired when one effect interrupts another.
     */
    public static class VFXInterrupted extends Event {
        /**
         * The profile whose effect is cut short; by holds the one taking its place. Both are
         * stored as given, without null checks.
         */
        private final VFXProfile interrupted;
        private final VFXProfile by;
        private final VFXContext context;

        public VFXInterrupted(VFXProfile interrupted, VFXProfile by, VFXContext ctx) {
            this.interrupted = interrupted;
            this.by          = by;
            this.context     = ctx;
        }

        public VFXProfile getInterrupted()  { return interrupted; }
        public VFXProfile getBy()           { return by; }
        public VFXContext getContext()      { return context; }
    }

    // =========================================================
    // Screen & Camera Events
    // =========================================================

    /**
     * Fired to request a full-screen visual effect.
     */
    public static class ScreenEffectRequested extends Event {
        /**
         * Holds the same two values as VFXRequested but is not cancelable, so listeners can react
         * to it but not cancel it.
         */
        private final VFXProfile profile;
        private final VFXContext context;

        public ScreenEffectRequested(VFXProfile profile, VFXContext ctx) {
            this.profile = profile;
            this.context = ctx;
        }

        public VFXProfile getProfile()  { return profile; }
        public VFXContext getContext()  { return context; }
    }

    /**
     * Fired to request a camera shake.
     */
    public static class CameraShakeRequested extends Event {
        /**
         * Same payload shape as ScreenEffectRequested; only the event type tells listeners which
         * kind of effect is meant.
         */
        private final VFXProfile profile;
        private final VFXContext context;

        public CameraShakeRequested(VFXProfile profile, VFXContext ctx) {
            this.profile = profile;
            this.context = ctx;
        }

        public VFXProfile getProfile()  { return profile; }
        public VFXContext getContext()  { return context; }
    }
}
