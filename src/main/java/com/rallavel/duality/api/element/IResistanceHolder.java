/*
 * Contract for an object that holds a replaceable ResistanceProfile and reports a float multiplier
 * for a given element id.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.element.resistance.ResistanceProfile;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

public interface IResistanceHolder {
    @Nonnull
    ResistanceProfile getResistanceProfile();

    void setResistanceProfile(@Nonnull ResistanceProfile profile);

    float calculateMultiplier(@Nonnull ResourceLocation elementId);
}
