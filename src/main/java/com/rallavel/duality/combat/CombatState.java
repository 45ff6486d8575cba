package com.rallavel.duality.combat;

/**
 * CombatState represents the current state of the AI Judge combat system.
 *
 * <p>The Judge operates in distinct phases:</p>
 * <ul>
 *   <li><b>IDLE</b> - Judge is inactive, no combat being observed</li>
 *   <li><b>OBSERVING</b> - Judge is collecting combat data</li>
 *   <li><b>EVALUATING</b> - Judge is analyzing observed patterns</li>
 *   <li><b>DECIDING</b> - Judge is selecting a counter strategy</li>
 *   <li><b>EXECUTING</b> - Judge is applying its chosen response</li>
 *   <li><b>RECOVERING</b> - Judge is cooling down after action</li>
 * </ul>
 *
 * <p>State transitions follow a defined flow; any state may return to IDLE.</p>
 */
public enum CombatState {

    /**
     * Judge is inactive, no combat being observed.
     */
    IDLE,

    /**
     * Judge is collecting combat data.
     */
    OBSERVING,

    /**
     * Judge is analyzing observed patterns and player behavior.
     */
    EVALUATING,

    /**
     * Judge is selecting an appropriate counter strategy.
     */
    DECIDING,

    /**
     * Judge is applying its chosen counter ability.
     */
    EXECUTING,

    /**
     * Judge is in cooldown after executing an action.
     */
    RECOVERING;

    /**
     * Checks if the Judge is in an active state (not idle).
     *
     * @return true if in active state
     */
    public boolean isActive() {
        // RECOVERING counts as active even though nothing is being processed.
        return this != IDLE;
    }

    /**
     * Checks if the Judge is currently processing (observing/evaluating/deciding).
     *
     * @return true if processing
     */
    public boolean isProcessing() {
        // EXECUTING and RECOVERING are active but not processing.
        return this == OBSERVING || this == EVALUATING || this == DECIDING;
    }

    /**
     * Checks whether a transition from this state to the given state is allowed.
     *
     * @param next the candidate next state
     * @return true if the transition is valid
     */
    public boolean canTransitionTo(CombatState next) {
        // Each state may move forward one step or drop to IDLE. Staying put is allowed only in
        // IDLE. RECOVERING loops back to OBSERVING, closing the cycle. No state can skip a step.
        return switch (this) {
            case IDLE -> next == OBSERVING || next == IDLE;
            case OBSERVING -> next == EVALUATING || next == IDLE;
            case EVALUATING -> next == DECIDING || next == IDLE;
            case DECIDING -> next == EXECUTING || next == IDLE;
            case EXECUTING -> next == RECOVERING || next == IDLE;
            case RECOVERING -> next == OBSERVING || next == IDLE;
        };
    }
}
