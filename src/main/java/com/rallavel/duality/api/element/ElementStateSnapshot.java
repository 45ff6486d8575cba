/*
 * Immutable record of one element's state on an entity, copied field by field from an
 * AfflictionSnapshot.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.AfflictionSource;

import net.minecraft.resources.ResourceLocation;

public record ElementStateSnapshot(
        ResourceLocation elementId,
        int intensity,
        int remainingDurationTicks,
        int stackCount,
        AfflictionSource source
) {
    /**
     * remainingDuration is stored as remainingDurationTicks; a null snapshot throws
     * NullPointerException.
     */
    public static ElementStateSnapshot from(AfflictionSnapshot snapshot) {
        return new ElementStateSnapshot(
                snapshot.elementId(),
                snapshot.intensity(),
                snapshot.remainingDuration(),
                snapshot.stackCount(),
                snapshot.source()
        );
    }
}
