/*
 * Holder for the Forge event types the combat feel code posts on MinecraftForge.EVENT_BUS. They
 * cover a request before a feel starts, notices when one starts, stops or is interrupted, and
 * signals for perfect dodge, perfect parry and execution. Each event carries only the profile,
 * context or reason it was built with and exposes them through getters.
 */
package com.rallavel.duality.combatfeel;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Events posted by the Combat Feel subsystem.
 */
public final class CombatFeelEvents {

    /**
     * Private constructor: the class only groups the nested event types.
     */
    private CombatFeelEvents() {}

    /**
     * Cancelable because CombatFeelManager.play posts this before recording anything; canceling it
     * makes play return false and sets no cooldown.
     */
    @Cancelable
    public static class CombatFeelRequested extends Event {
        private final CombatFeelProfile profile;
        private final CombatFeelContext context;

        public CombatFeelRequested(CombatFeelProfile profile, CombatFeelContext ctx) {
            this.profile = profile;
            this.context = ctx;
        }

        public CombatFeelProfile getProfile() { return profile; }
        public CombatFeelContext getContext() { return context; }
    }

    /**
     * Posted after the feel is stored in the active map and its cooldown set, so listeners already
     * see it as playing.
     */
    public static class CombatFeelStarted extends Event {
        private final CombatFeelProfile profile;
        private final CombatFeelContext context;

        public CombatFeelStarted(CombatFeelProfile profile, CombatFeelContext ctx) {
            this.profile = profile;
            this.context = ctx;
        }

        public CombatFeelProfile getProfile() { return profile; }
        public CombatFeelContext getContext() { return context; }
    }

    /**
     * The reason is the caller's free text, such as "execution_override", "encounter_start" or
     * "Server stopping" from the manager.
     */
    public static class CombatFeelStopped extends Event {
        private final CombatFeelProfile profile;
        private final CombatFeelContext context;
        private final String reason;

        public CombatFeelStopped(CombatFeelProfile profile, CombatFeelContext ctx, String reason) {
            this.profile = profile;
            this.context = ctx;
            this.reason = reason;
        }

        public CombatFeelProfile getProfile() { return profile; }
        public CombatFeelContext getContext() { return context; }
        public String getReason() { return reason; }
    }

    /**
     * The interrupted field is the active profile, by is the incoming one, and the context belongs
     * to the incoming request.
     */
    public static class CombatFeelInterrupted extends Event {
        private final CombatFeelProfile interrupted;
        private final CombatFeelProfile by;
        private final CombatFeelContext context;

        public CombatFeelInterrupted(
            CombatFeelProfile interrupted, CombatFeelProfile by, CombatFeelContext ctx) {
            this.interrupted = interrupted;
            this.by = by;
            this.context = ctx;
        }

        public CombatFeelProfile getInterrupted() { return interrupted; }
        public CombatFeelProfile getBy() { return by; }
        public CombatFeelContext getContext() { return context; }
    }

    /**
     * Canceling this makes CombatFeelAPI.triggerPerfectDodge skip its default profile.
     */
    @Cancelable
    public static class PerfectDodgeTriggered extends Event {
        private final CombatFeelContext context;

        public PerfectDodgeTriggered(CombatFeelContext ctx) {
            this.context = ctx;
        }

        public CombatFeelContext getContext() { return context; }
    }

    /**
     * The same cancel rule applies to triggerPerfectParry.
     */
    @Cancelable
    public static class PerfectParryTriggered extends Event {
        private final CombatFeelContext context;

        public PerfectParryTriggered(CombatFeelContext ctx) {
            this.context = ctx;
        }

        public CombatFeelContext getContext() { return context; }
    }

    /**
     * Not cancelable; it carries only the context.
     */
    public static class ExecutionStarted extends Event {
        private final CombatFeelContext context;

        public ExecutionStarted(CombatFeelContext ctx) {
            this.context = ctx;
        }

        public CombatFeelContext getContext() { return context; }
    }

    public static class ExecutionFinished extends Event {
        private final CombatFeelContext context;

        public ExecutionFinished(CombatFeelContext ctx) {
            this.context = ctx;
        }

        public CombatFeelContext getContext() { return context; }
    }
}
