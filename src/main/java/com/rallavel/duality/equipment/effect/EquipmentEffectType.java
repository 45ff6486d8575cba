package com.rallavel.duality.equipment.effect;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One self-contained equipment power, registered once by id.
 *
 * <p>Implement {@link #execute} for one-shot effects and override
 * {@link #collectAttributes}/{@link #contributeMultiplier} for passive ones; the
 * methods an effect does not use keep their no-op defaults.</p>
 */
public interface EquipmentEffectType {

    /**
     * The id is the registry key; two types returning the same id replace one another.
     */
    @Nonnull
    ResourceLocation id();

    /**
     * Executes a one-shot effect.
     *
     * @return true when the effect applied; the default does nothing and returns false.
     */
    default boolean execute(@Nonnull EquipmentEffectContext ctx, @Nonnull EffectParams params) {
        // Returning false is taken to mean "not applied"; effects that act should return true.
        return false;
    }

    /** Passes this effect's attribute contributions to {@code sink}. */
    default void collectAttributes(@Nonnull EffectParams params, @Nonnull Consumer<AttributeContribution> sink) {
    }

    /**
     * Contributes to a damage multiplier for this passive effect.
     *
     * @return additive multiplier contribution, e.g. {@code 0.25} for +25%.
     */
    default double contributeMultiplier(@Nonnull EquipmentEffectContext ctx, @Nonnull EffectParams params) {
        // Contributions are additive fractions, so two effects returning 0.25 and 0.1 add up to
        // 0.35, i.e. +35%.
        return 0.0D;
    }

    /**
     * Human-readable lines describing what the effect does; the default returns
     * nothing.
     */
    @Nonnull
    default List<Component> describe(@Nonnull EquipmentEffect effect) {
        return List.of();
    }
}
