package com.rallavel.duality.encounter;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events published by the encounter system.
 *
 * <p>Consumers should listen to these instead of polling {@link EncounterManager}.
 *
 * <h3>Firing order for a typical encounter start → end</h3>
 * <ol>
 *   <li>{@link Started}     — encounter registered, state = PREPARING</li>
 *   <li>{@link StateChanged} — PREPARING → ACTIVE</li>
 *   <li>{@link StateChanged} — ACTIVE → VICTORY / FAILURE / ABORTED</li>
 *   <li>{@link Ended}       — encounter closed, state = VICTORY / FAILURE / ABORTED</li>
 * </ol>
 */
public final class EncounterEvents {

    private EncounterEvents() {}

    // ── Started ──────────────────────────────────────────────────────────────

    /**
     * Fired when a new encounter is registered with {@link EncounterManager}.
     * The encounter is in {@code PREPARING} state when this event fires.
     */
    public static class Started extends Event {

        private final EncounterContext context;

        /**
         * Events are fired synchronously on the Forge bus by EncounterManager. Listeners see the
         * context before start() returns.
         */
        public Started(EncounterContext ctx) {
            this.context = ctx;
        }

        public EncounterContext getContext() { return context; }
    }

    // ── Ended ────────────────────────────────────────────────────────────────

    /**
     * Fired when an encounter terminates with any terminal state
     * (VICTORY, FAILURE, ABORTED).
     */
    public static class Ended extends Event {

        private final EncounterContext context;
        private final EncounterState   finalState;

        /**
         * This is only constructed by terminate, after the encounter has been removed from the
         * active map and its players have been unindexed.
         */
        public Ended(EncounterContext ctx, EncounterState finalState) {
            this.context    = ctx;
            this.finalState = finalState;
        }

        public EncounterContext getContext()    { return context; }
        public EncounterState   getFinalState() { return finalState; }

        /** Convenience: {@code true} when the final state is VICTORY. */
        public boolean isVictory() { return finalState == EncounterState.VICTORY; }
    }

    // ── StateChanged ─────────────────────────────────────────────────────────

    /**
     * Fired on every state transition within an encounter.
     */
    public static class StateChanged extends Event {

        private final EncounterContext context;
        private final EncounterState   oldState;
        private final EncounterState   newState;

        public StateChanged(EncounterContext ctx, EncounterState oldState, EncounterState newState) {
            this.context  = ctx;
            this.oldState = oldState;
            this.newState = newState;
        }

        public EncounterContext getContext()  { return context; }
        public EncounterState   getOldState() { return oldState; }
        public EncounterState   getNewState() { return newState; }
    }

    // ── Aborted ──────────────────────────────────────────────────────────────

    /**
     * Fired when an encounter is aborted due to an external condition
     * (dimension change, server shutdown, explicit API call).
     */
    public static class Aborted extends Event {

        private final EncounterContext context;
        private final String           reason;

        /**
         * This is posted before termination, so listeners still see the encounter as active and in
         * its previous state.
         */
        public Aborted(EncounterContext ctx, String reason) {
            this.context = ctx;
            this.reason  = reason;
        }

        public EncounterContext getContext() { return context; }
        public String           getReason()  { return reason; }
    }
}
