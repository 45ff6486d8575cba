package com.rallavel.duality.boss;

/**
 * State machine for the boss encounter lifecycle.
 *
 * SPAWNING → IDLE → ENGAGED → TRANSITION → ENRAGED → DEFEATED → DESPAWNING
 */
public enum BossState {

    /** Boss entity added to world. Player not yet attacked. */
    SPAWNING,

    /**
     * Boss active, waiting for first engagement.
     */
    IDLE,

    /**
     * Boss and player are actively fighting.
     */
    ENGAGED,

    /**
     * Boss reached a HP threshold and is transitioning to a new phase.
     * Not damageable while in this state.
     */
    TRANSITION,

    /**
     * Boss is in its final phase.
     */
    ENRAGED,

    /**
     * Boss HP reached 0.
     */
    DEFEATED,

    /**
     * Boss is being removed after the encounter.
     */
    DESPAWNING;

    /**
     * Every state before DEFEATED counts as active, including the non-damageable SPAWNING and
     * TRANSITION states.
     */
    public boolean isActive() {
        return this == SPAWNING || this == IDLE || this == ENGAGED || this == TRANSITION || this == ENRAGED;
    }

    public boolean isInCombat() {
        return this == ENGAGED || this == ENRAGED;
    }

    /**
     * Exactly the states where isActive is false.
     */
    public boolean isTerminal() {
        return this == DEFEATED || this == DESPAWNING;
    }

    /**
     * Same set of states as isInCombat. The two are kept as separate checks, so changing one does
     * not change the other.
     */
    public boolean isDamageable() {
        return this == ENGAGED || this == ENRAGED;
    }
}
