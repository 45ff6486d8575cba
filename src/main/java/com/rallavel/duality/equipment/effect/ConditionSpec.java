package com.rallavel.duality.equipment.effect;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * A parameterised reference to an {@link EquipmentCondition}: "apply this
 * condition, configured like so".
 */
public record ConditionSpec(@Nonnull ResourceLocation conditionId, @Nonnull EffectParams params) {

    /** A condition with no parameters. */
    public static ConditionSpec of(@Nonnull ResourceLocation conditionId) {
        // Shares the EffectParams.EMPTY constant rather than allocating an empty params object per
        // spec.
        return new ConditionSpec(conditionId, EffectParams.EMPTY);
    }

    /** A condition with a single parameter. */
    public static ConditionSpec of(@Nonnull ResourceLocation conditionId, @Nonnull String key, @Nonnull Object value) {
        // Convenience for the common one-key case; more keys need the canonical constructor with a
        // built EffectParams.
        return new ConditionSpec(conditionId, EffectParams.of(key, value));
    }
}
