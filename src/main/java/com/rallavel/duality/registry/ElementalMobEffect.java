package com.rallavel.duality.registry;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Elemental potion effect — a vanilla {@link MobEffect} that also carries the {@link ResourceLocation}
 * of the element it belongs to.
 */
public class ElementalMobEffect extends MobEffect {

    /**
     * Fixed when the effect is built and never changed afterwards.
     */
    private final ResourceLocation elementId;

    /**
     * The category and color go straight to MobEffect; this class adds only the element id.
     */
    public ElementalMobEffect(@Nonnull ResourceLocation elementId, @Nonnull MobEffectCategory category, int color) {
        super(category, color);
        this.elementId = elementId;
    }

    /** The element this effect belongs to. */
    @Nonnull
    public ResourceLocation getElementId() {
        return elementId;
    }
}
