package com.rallavel.duality.equipment.effect;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * A predicate gating whether an equipment effect may run for a given context.
 * Conditions are referenced by {@link ResourceLocation} plus inline
 * {@link EffectParams} (a {@link ConditionSpec}).
 */
public interface EquipmentCondition {

    @Nonnull
    ResourceLocation id();

    /** True when the effect carrying this condition may execute right now. */
    boolean test(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params);

    /**
     * Human-readable description of these parameters. The default returns an
     * empty string.
     */
    @Nonnull
    default String describe(@Nonnull EffectParams params) {
        // An empty string means "no description"; callers should skip it rather than render a
        // blank line.
        return "";
    }
}
