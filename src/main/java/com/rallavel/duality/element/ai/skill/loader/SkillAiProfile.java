/*
 * Holds the weights, preferred element and range, retreat threshold, aggression and randomness
 * that drive skill scoring. Its compact constructor requires a non-null id and clamps every
 * weight, preferredRange, aggression and randomness to zero or more. It also clamps retreatHp to
 * the range 0 to 1. DEFAULT supplies the values used when no loaded profile matches.
 */
package com.rallavel.duality.element.ai.skill.loader;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Represents a data-driven Combat AI Profile weight configuration.
 * Allows highly customizable bosses or entities with specific behavioral profiles
 * without writing Java code.
 */
public record SkillAiProfile(
        @Nonnull ResourceLocation id,
        double attackWeight,
        double healWeight,
        double buffWeight,
        double debuffWeight,
        double escapeWeight,
        double comboWeight,
        double ultimateWeight,
        @Nullable ResourceLocation preferredElement,
        double preferredRange,
        double retreatHp,
        double aggression,
        double randomness
) {

    /**
     * Default configuration used when no custom JSON definition is provided.
     */
    public static final SkillAiProfile DEFAULT = new SkillAiProfile(
            new ResourceLocation("duality", "default"),
            1.0, 1.2, 1.0, 1.0, 1.5, 1.5, 2.0,
            null,
            12.0,
            0.3,
            1.0,
            0.1
    );

    /**
     * Example: retreatHp 1.5 becomes 1.0, -0.2 becomes 0.0, and an aggression of -1 becomes 0,
     * which zeroes every total before jitter.
     */
    public SkillAiProfile {
        Objects.requireNonNull(id, "Profile ID cannot be null");
        attackWeight = Math.max(0.0, attackWeight);
        healWeight = Math.max(0.0, healWeight);
        buffWeight = Math.max(0.0, buffWeight);
        debuffWeight = Math.max(0.0, debuffWeight);
        escapeWeight = Math.max(0.0, escapeWeight);
        comboWeight = Math.max(0.0, comboWeight);
        ultimateWeight = Math.max(0.0, ultimateWeight);
        preferredRange = Math.max(0.0, preferredRange);
        retreatHp = Math.max(0.0, Math.min(1.0, retreatHp));
        aggression = Math.max(0.0, aggression);
        randomness = Math.max(0.0, randomness);
    }
}
