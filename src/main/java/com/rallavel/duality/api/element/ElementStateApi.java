/*
 * Reads element state for an entity through ElementAPI and converts each AfflictionSnapshot into
 * this package's ElementStateSnapshot record, so callers only see that type.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.ElementAPI;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class ElementStateApi {

    private ElementStateApi() {}

    @Nullable
    public static ElementStateSnapshot getState(LivingEntity target, ResourceLocation elementId) {
        AfflictionSnapshot snapshot = ElementAPI.getElement(target, elementId);
        // Null when ElementAPI.getElement finds no affliction for that element.
        return snapshot == null ? null : ElementStateSnapshot.from(snapshot);
    }

    public static List<ElementStateSnapshot> getStates(LivingEntity target) {
        // Stream.toList() returns an unmodifiable list, so callers cannot add to or remove from
        // the result.
        return ElementAPI.getElements(target).stream()
                .map(ElementStateSnapshot::from)
                .toList();
    }
}
