package com.rallavel.duality.worldevent;

/**
 * Lifecycle state of a world event.
 */
public enum WorldEventState {

    /**
     * Event registered but not active.
     */
    INACTIVE,

    /**
     * Pre-start phase.
     */
    PREPARING,

    /**
     * Event in progress.
     */
    ACTIVE,

    /**
     * Ending sequence.
     */
    ENDING,

    /**
     * Event complete.
     */
    FINISHED,

    /**
     * Event failed.
     */
    FAILED;

    /**
     * Terminal states are neither active nor INACTIVE, so a finished event needs a reset before it
     * can run again.
     */
    public boolean isTerminal() {
        return this == FINISHED || this == FAILED;
    }

    public boolean isActive() {
        // PREPARING and ENDING count as active, so ticking goes on through both phases.
        return this == PREPARING || this == ACTIVE || this == ENDING;
    }
}
