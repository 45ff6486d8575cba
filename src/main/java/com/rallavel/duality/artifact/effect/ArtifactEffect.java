/*
 * Immutable value pairing an effect type with an amount and element label.
 */
package com.rallavel.duality.artifact.effect;

public record ArtifactEffect(ArtifactEffectType type, double value, String element) {}
