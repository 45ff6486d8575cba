/*
 * Contract for an object that carries element afflictions and lets callers query, apply, remove
 * and clear them by element id, taking the same arguments as the per-entity methods of ElementApi
 * but without the entity.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.element.ElementAffliction;

import java.util.Collection;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

public interface IElementHolder {
    @Nonnull
    Collection<ElementAffliction> getAfflictions();

    boolean hasElement(@Nonnull ResourceLocation elementId);

    boolean applyElement(@Nonnull ResourceLocation elementId, int duration, int intensity, int stacks);

    boolean removeElement(@Nonnull ResourceLocation elementId);

    void clearElements();
}
