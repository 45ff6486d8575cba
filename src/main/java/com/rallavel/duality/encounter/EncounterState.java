package com.rallavel.duality.encounter;

/**
 * State machine for a single combat encounter.
 *
 * <pre>
 *   INACTIVE → PREPARING → ACTIVE → (VICTORY | FAILURE | ABORTED)
 * </pre>
 *
 * {@code COOLDOWN} is declared but not entered by {@link EncounterManager}.
 */
public enum EncounterState {

    /**
     * No encounter active.
     */
    INACTIVE,

    /**
     * Encounter has been registered but not yet activated.
     */
    PREPARING,

    /**
     * Encounter is live.
     */
    ACTIVE,

    /**
     * Encounter completed successfully.
     */
    VICTORY,

    /**
     * Encounter ended in failure.
     */
    FAILURE,

    /**
     * Encounter was cancelled before completion (dimension change, forced stop).
     */
    ABORTED,

    /**
     * Post-terminal cooldown.
     */
    COOLDOWN;

    /**
     * Return {@code true} if this state represents a terminal outcome.
     */
    public boolean isTerminal() {
        // COOLDOWN and INACTIVE are neither terminal nor active.
        return this == VICTORY || this == FAILURE || this == ABORTED;
    }

    /**
     * Return {@code true} if the encounter is currently active or being prepared.
     */
    public boolean isActive() {
        // Only PREPARING and ACTIVE are counted, so a terminal state always gives false.
        return this == PREPARING || this == ACTIVE;
    }
}
