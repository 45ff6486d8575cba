package com.rallavel.duality.worldevent;

import net.minecraftforge.eventbus.api.Event;

/**
 * <h2>World Event Events</h2>
 *
 * <p>Forge events for world event lifecycle.</p>
 *
 * <p>Other mods can listen to these events for integration.</p>
 */
public final class WorldEventEvents {

    /**
     * Never instantiated; it only groups the nested event classes.
     */
    private WorldEventEvents() {
        // Event class container
    }

    /**
     * Fired when a world event is created.
     *
     * <p>This event is not cancelable.</p>
     */
    public static class Created extends Event {
        /**
         * Each event holds the context as given; its state field may lag the transition being
         * announced.
         */
        private final WorldEventContext context;

        public Created(WorldEventContext context) {
            this.context = context;
        }

        public WorldEventContext getContext() {
            return context;
        }
    }

    /**
     * Fired when a world event starts.
     *
     * <p>This event is not cancelable.</p>
     */
    public static class Started extends Event {
        private final WorldEventContext context;

        public Started(WorldEventContext context) {
            this.context = context;
        }

        public WorldEventContext getContext() {
            return context;
        }
    }

    /**
     * Fired when a world event ends.
     *
     * <p>This event is not cancelable. {@link #isFinished()} tells whether
     * the final state is FINISHED.</p>
     */
    public static class Ended extends Event {
        private final WorldEventContext context;
        /**
         * Used to tell a normal finish from other terminal states such as an abort.
         */
        private final WorldEventState finalState;

        public Ended(WorldEventContext context, WorldEventState finalState) {
            this.context = context;
            this.finalState = finalState;
        }

        public WorldEventContext getContext() {
            return context;
        }

        public WorldEventState getFinalState() {
            return finalState;
        }

        /**
         * Any terminal state other than FINISHED makes this false.
         */
        public boolean isFinished() {
            return finalState == WorldEventState.FINISHED;
        }
    }

    /**
     * Fired when a world event changes state.
     *
     * <p>This event is not cancelable.</p>
     */
    public static class StateChanged extends Event {
        private final WorldEventContext context;
        private final WorldEventState oldState;
        private final WorldEventState newState;

        /**
         * Carries both states so listeners need not track previous state themselves.
         */
        public StateChanged(WorldEventContext context, WorldEventState oldState, WorldEventState newState) {
            this.context = context;
            this.oldState = oldState;
            this.newState = newState;
        }

        public WorldEventContext getContext() {
            return context;
        }

        public WorldEventState getOldState() {
            return oldState;
        }

        public WorldEventState getNewState() {
            return newState;
        }
    }
}
