package com.rallavel.duality.sound;

/**
 * Categories of sounds managed by the system.
 */
public enum SoundCategory {

    /** Background music, instrumental tracks, leitmotifs. */
    MUSIC,

    /** Environmental and ambient sounds. */
    AMBIENT,

    /** Character voices and narration. */
    VOICE,

    /** Combat sound effects (not music). */
    COMBAT,

    /** UI sounds (menus, notifications, codex). */
    UI,

    /** World event sounds. */
    WORLD,

    /** Relic-specific sounds. */
    RELIC,

    /** Boss-specific sounds (phase transitions, specials). */
    BOSS
}
