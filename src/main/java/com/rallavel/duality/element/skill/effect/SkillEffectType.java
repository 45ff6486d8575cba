package com.rallavel.duality.element.skill.effect;

/**
 * Type identifiers for built-in skill effects.
 */
public enum SkillEffectType {
    /**
     * Each built-in effect returns one constant from getType, which the pipeline uses in trace and
     * warning text.
     */
    APPLY_ELEMENT,
    DAMAGE,
    HEAL,
    KNOCKBACK,
    PARTICLE,
    SOUND,
    SPAWN_ENTITY,
    STATUS,
    CUSTOM
}
