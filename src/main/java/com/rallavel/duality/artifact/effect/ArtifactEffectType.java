/*
 * Seven effect kinds used as the type field of ArtifactEffect.
 */
package com.rallavel.duality.artifact.effect;

public enum ArtifactEffectType {
    DAMAGE_BONUS,
    DEFENSE_BONUS,
    EXPERIENCE_BONUS,
    MOVEMENT_SPEED,
    MAX_HEALTH,
    KNOCKBACK_RESIST,
    ARMOR_TOUGHNESS
}
