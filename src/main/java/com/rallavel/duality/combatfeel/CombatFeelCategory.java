package com.rallavel.duality.combatfeel;

/** Category of combat feedback effect. */
public enum CombatFeelCategory {
    // Hit effects
    HIT_STOP,            // freeze-frame on impact
    /**
     * Interrupt checks in the manager compare only feels of the same category.
     */
    CAMERA_IMPULSE,      // camera shake / punch
    HIT_SPARK,           // particle sparks on hit
    WEAPON_TRAIL,        // slash trail during swing
    GROUND_IMPACT,       // ground shake / shockwave
    ENEMY_REACTION,      // enemy hurt animation timing

    // Special moves
    PERFECT_DODGE,       // slow-mo + reward effect
    /**
     * Looked up with the "default" tag by CombatFeelAPI.triggerPerfectParry.
     */
    PERFECT_PARRY,       // counter-window feedback
    COMBO_FINISH,        // combo completion burst
    /**
     * Played with the "default" tag whenever loot is granted.
     */
    KILL_IMPACT,         // enemy death feedback

    LANDING_IMPACT,      // fall / jump landing
    /**
     * Paired with EXECUTION priority, which stops every interruptible active feel.
     */
    EXECUTION;           // execution move presentation
}
