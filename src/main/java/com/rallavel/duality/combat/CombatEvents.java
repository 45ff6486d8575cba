package com.rallavel.duality.combat;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events fired by the Combat AI system.
 *
 * <p>Listen to these events to react to combat intelligence
 * decisions, state transitions, and behavioral observations.</p>
 */
public final class CombatEvents {

    private CombatEvents() {}

    /**
     * Fired when a new combat observation is created (each observation step).
     *
     * <p><b>Cancelable:</b> No</p>
     */
    public static class ObservationCreated extends Event {
        /**
         * Fields are final and hold references as passed; the memory may keep changing after the
         * event is posted.
         */
        private final CombatObservation observation;
        private final CombatMemory memory;

        public ObservationCreated(CombatObservation obs, CombatMemory mem) {
            this.observation = obs;
            this.memory = mem;
        }

        public CombatObservation getObservation() { return observation; }
        public CombatMemory getMemory() { return memory; }
    }

    /**
     * Fired after the AI has generated and scored decision candidates.
     *
     * <p><b>Cancelable:</b> No</p>
     */
    public static class DecisionGenerated extends Event {
        private final CombatObservation observation;
        private final CombatProfile profile;
        private final CombatDecision decision;
        /**
         * Counts every generated candidate, including ones that lost to the chosen decision.
         */
        private final int totalCandidates;

        /**
         * Posted in DECIDING; DecisionChosen for the same decision follows one AI step later in
         * EXECUTING.
         */
        public DecisionGenerated(CombatObservation obs, CombatProfile profile,
                                 CombatDecision decision, int totalCandidates) {
            this.observation = obs;
            this.profile = profile;
            this.decision = decision;
            this.totalCandidates = totalCandidates;
        }

        public CombatObservation getObservation() { return observation; }
        public CombatProfile getProfile() { return profile; }
        public CombatDecision getDecision() { return decision; }
        public int getTotalCandidates() { return totalCandidates; }
    }

    /**
     * Fired when a decision is selected for execution.
     *
     * <p><b>Cancelable:</b> No</p>
     */
    public static class DecisionChosen extends Event {
        private final CombatDecision decision;
        private final CombatProfile profile;

        public DecisionChosen(CombatDecision decision, CombatProfile profile) {
            this.decision = decision;
            this.profile = profile;
        }

        public CombatDecision getDecision() { return decision; }
        public CombatProfile getProfile() { return profile; }
    }

    /**
     * Fired when the combat AI state machine transitions.
     *
     * <p><b>Cancelable:</b> No</p>
     */
    public static class StateChanged extends Event {
        private final CombatState oldState;
        private final CombatState newState;
        private final CombatProfile profile;

        /**
         * Posted only for accepted transitions; rejected or same-state transitions post nothing.
         */
        public StateChanged(CombatState oldS, CombatState newS, CombatProfile profile) {
            this.oldState = oldS;
            this.newState = newS;
            this.profile = profile;
        }

        public CombatState getOldState() { return oldState; }
        public CombatState getNewState() { return newState; }
        public CombatProfile getProfile() { return profile; }
    }
}
