package com.rallavel.duality.element.skill.target;

/**
 * Defines how an elemental skill acquires its target(s).
 */
public enum TargetMode {
    SELF,        // Affects the caster only
    SINGLE,      // Entity raycast target within range
    AREA,        // Affects entities within a radius of the resolved area origin
    CONE,        // Affects entities within a cone arc in front of caster
    LINE,        // Affects entities within a narrow arc in front of caster
    /**
     * Never raycasts; an empty result when no context target is set.
     */
    PROJECTILE,  // Uses the explicit context target only
    /**
     * Uses the skill range, defaulting to 16 blocks.
     */
    NEAREST      // Resolves the single nearest qualifying target
}
