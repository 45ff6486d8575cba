package com.rallavel.duality.element.skill.cast;

/**
 * Cast state of a player's active skill. Synced to the client by ordinal, so the order of these
 * constants must stay the same on both sides; IDLE is ordinal 0, the client's default.
 */
public enum CastState {
    /** No cast or channel in progress; a new cast may start. */
    IDLE,
    /** A channelled skill is running; new casts are blocked until it ends. */
    CASTING
}
