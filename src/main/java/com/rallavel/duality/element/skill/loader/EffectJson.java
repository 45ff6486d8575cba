package com.rallavel.duality.element.skill.loader;

/**
 * Data Transfer Object representing individual effects, field pulses, or entity spawns
 */
@SuppressWarnings("unused")
public record EffectJson(
    String type,        // e.g., "DAMAGE", "HEAL", "APPLY_ELEMENT", "STATUS", "PARTICLE", "SOUND", "KNOCKBACK", "SPAWN_PROJECTILE", "CUSTOM"

    // Scalar & Duration parameters
    Double value,       // used for damage, heal, knockback strength
    String element,     // id of element to trigger for APPLY_ELEMENT
    Integer duration,   // duration in ticks for STATUS or APPLY_ELEMENT
    Integer intensity,  // intensity/amplifier for APPLY_ELEMENT/STATUS

    // Visual/Audio parameters
    String particle,    // resource id of particle
    String sound,       // resource id of sound
    String status,      // resource id of status effect
    Integer count,      // particle count
    Float volume,       // sound volume
    Float pitch         // sound pitch
) {}
