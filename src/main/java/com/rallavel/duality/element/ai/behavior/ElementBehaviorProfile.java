/*
 * Holds an immutable, named set of float weights plus a retreat threshold. Instances can only be
 * created through the nested Builder. The Builder starts from default values, clamps each value as
 * it is set and copies everything into final fields when build is called. BuiltInBehaviorProfiles
 * creates all of its profiles this way.
 */
package com.rallavel.duality.element.ai.behavior;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

public final class ElementBehaviorProfile {

    private final ResourceLocation id;
    private final float reactionPriority;
    private final float damagePriority;
    private final float resistanceAvoidance;
    private final float cooldownUsage;
    private final float comboPreservation;
    private final float randomness;
    private final float retreatThreshold;

    /**
     * Private, so Builder is the only way to create a profile. The builder's values are primitives
     * and a final id, so changing the builder afterwards does not affect profiles already built.
     */
    private ElementBehaviorProfile(Builder builder) {
        this.id = builder.id;
        this.reactionPriority = builder.reactionPriority;
        this.damagePriority = builder.damagePriority;
        this.resistanceAvoidance = builder.resistanceAvoidance;
        this.cooldownUsage = builder.cooldownUsage;
        this.comboPreservation = builder.comboPreservation;
        this.randomness = builder.randomness;
        this.retreatThreshold = builder.retreatThreshold;
    }

    public ResourceLocation getId() { return id; }
    public float getReactionPriority() { return reactionPriority; }
    public float getDamagePriority() { return damagePriority; }
    public float getResistanceAvoidance() { return resistanceAvoidance; }
    public float getCooldownUsage() { return cooldownUsage; }
    public float getComboPreservation() { return comboPreservation; }
    public float getRandomness() { return randomness; }
    public float getRetreatThreshold() { return retreatThreshold; }

    /**
     * Weights that are never set keep their defaults: 1.0 for the five priority-style weights and
     * 0.2 for both randomness and retreatThreshold. Each call to build creates a new profile from
     * the builder's current values, so one builder can produce several profiles.
     */
    public static class Builder {
        private final ResourceLocation id;
        private float reactionPriority = 1.0F;
        private float damagePriority = 1.0F;
        private float resistanceAvoidance = 1.0F;
        private float cooldownUsage = 1.0F;
        private float comboPreservation = 1.0F;
        private float randomness = 0.2F;
        private float retreatThreshold = 0.2F;

        public Builder(@Nonnull ResourceLocation id) {
            // A null id throws NullPointerException here, so every built profile has a non-null
            // id.
            this.id = Objects.requireNonNull(id, "Profile ID cannot be null");
        }

        public Builder reactionPriority(float weight) {
            // Negative inputs are raised to 0 and there is no upper bound; for example, -2.0 is
            // stored as 0.0 and 5.0 stays 5.0. A NaN input stays NaN, because Math.max returns NaN
            // when either argument is NaN.
            this.reactionPriority = Math.max(0.0F, weight);
            return this;
        }

        public Builder damagePriority(float weight) {
            this.damagePriority = Math.max(0.0F, weight);
            return this;
        }

        public Builder resistanceAvoidance(float weight) {
            this.resistanceAvoidance = Math.max(0.0F, weight);
            return this;
        }

        public Builder cooldownUsage(float weight) {
            this.cooldownUsage = Math.max(0.0F, weight);
            return this;
        }

        public Builder comboPreservation(float weight) {
            this.comboPreservation = Math.max(0.0F, weight);
            return this;
        }

        public Builder randomness(float weight) {
            this.randomness = Math.max(0.0F, weight);
            return this;
        }

        public Builder retreatThreshold(float threshold) {
            // Clamped on both sides to the range 0 to 1; for example, -0.5 becomes 0.0, 1.3
            // becomes 1.0 and 0.25 stays 0.25.
            this.retreatThreshold = Math.min(1.0F, Math.max(0.0F, threshold));
            return this;
        }

        public ElementBehaviorProfile build() {
            return new ElementBehaviorProfile(this);
        }
    }
}
