package com.rallavel.duality.equipment.effect;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * One attribute change contributed by an {@link EquipmentEffectType}.
 *
 * @param slug modifier name suffix identifying this contribution.
 */
public record AttributeContribution(
        @Nonnull Attribute attribute,
        double value,
        @Nonnull AttributeModifier.Operation operation,
        @Nonnull String slug) {
}
