/*
 * Adapts the network-layer client cache to the element package's AfflictionSnapshot type. Full
 * syncs and per-element deltas are turned into lists of network snapshots and written back through
 * updateSnapshot, so the network cache stays the one store; the getters read from it and convert
 * each entry on the way out. Fields the network snapshot lacks are filled with placeholders, so
 * read results do not carry everything the server-side affliction had.
 */
package com.rallavel.duality.element.client;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.network.DeltaElementPacket;
import com.rallavel.duality.element.persistence.ElementPersistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ClientElementCache {

    private ClientElementCache() {}

    /**
     * The network snapshot has one duration, so it fills both duration arguments; the source
     * becomes AfflictionSource.unknown() and the extra data an empty tag, so neither survives a
     * trip through this cache.
     */
    private static AfflictionSnapshot toElementSnapshot(com.rallavel.duality.element.network.AfflictionSnapshot netSnap) {
        if (netSnap == null) return null;
        return new AfflictionSnapshot(
                netSnap.elementId(),
                netSnap.duration(),
                netSnap.duration(),
                netSnap.intensity(),
                netSnap.stacks(),
                AfflictionSource.unknown(),
                netSnap.applyTime(),
                new CompoundTag()
        );
    }

    /**
     * Replaces the entity's whole list rather than merging, so any affliction absent from data
     * disappears from the cache.
     */
    public static void handleFullSync(UUID entityUuid, CompoundTag data) {
        if (entityUuid == null) return;

        ElementStorage storage = ElementPersistence.load(data);
        List<com.rallavel.duality.element.network.AfflictionSnapshot> list = new ArrayList<>();
        for (ElementAffliction affliction : storage.getAllAfflictions()) {
            list.add(new com.rallavel.duality.element.network.AfflictionSnapshot(
                    affliction.getElementId(),
                    affliction.getRemainingDuration(),
                    affliction.getStackCount(),
                    affliction.getIntensity(),
                    affliction.getTimestamp()
            ));
        }
        com.rallavel.duality.element.network.ClientElementCache.updateSnapshot(entityUuid, 0, list, 0L);
    }

    public static void handleDelta(UUID entityUuid,
                                   ResourceLocation elementId,
                                   DeltaElementPacket.Action action,
                                   CompoundTag data) {
        if (entityUuid == null || elementId == null) return;

        // Works on a copy so the cached list changes only through the single updateSnapshot call
        // at the end.
        List<com.rallavel.duality.element.network.AfflictionSnapshot> existing = 
                new ArrayList<>(com.rallavel.duality.element.network.ClientElementCache.getAfflictions(entityUuid));

        switch (action) {
            case APPLIED, REFRESHED -> {
                // A null or empty payload leaves the list as it was, though it is still written
                // back below.
                if (data != null && !data.m_128456_()) {
                    // If load throws, removeIf has not run yet, so the old entry for the element
                    // stays in place.
                    try {
                        ElementAffliction affliction = ElementAffliction.load(data);
                        // Removing any entry with this id first keeps a refresh from leaving two
                        // entries for one element.
                        existing.removeIf(s -> s.elementId().equals(elementId));
                        existing.add(new com.rallavel.duality.element.network.AfflictionSnapshot(
                                affliction.getElementId(),
                                affliction.getRemainingDuration(),
                                affliction.getStackCount(),
                                affliction.getIntensity(),
                                affliction.getTimestamp()
                        ));
                    } catch (Exception e) {
                        // Failed to deserialize
                    }
                }
            }
            case REMOVED, EXPIRED -> {
                existing.removeIf(s -> s.elementId().equals(elementId));
            }
            // Empties every element for the entity, whatever elementId names; the null-id guard
            // above still applies.
            case CLEARED -> existing.clear();
        }

        com.rallavel.duality.element.network.ClientElementCache.updateSnapshot(entityUuid, 0, existing, 0L);
    }

    @Nullable
    public static AfflictionSnapshot getElement(UUID entityUuid, ResourceLocation elementId) {
        if (entityUuid == null || elementId == null) return null;
        com.rallavel.duality.element.network.AfflictionSnapshot snap = 
                com.rallavel.duality.element.network.ClientElementCache.getElement(entityUuid, elementId);
        return snap != null ? toElementSnapshot(snap) : null;
    }

    /**
     * A null UUID yields an immutable empty list; otherwise each cached entry is converted through
     * toElementSnapshot, with its placeholder source and data.
     */
    public static List<AfflictionSnapshot> getElements(UUID entityUuid) {
        if (entityUuid == null) return Collections.emptyList();
        return com.rallavel.duality.element.network.ClientElementCache.getAfflictions(entityUuid)
                .stream()
                .map(ClientElementCache::toElementSnapshot)
                .toList();
    }

    public static boolean hasElement(UUID entityUuid, ResourceLocation elementId) {
        if (entityUuid == null || elementId == null) return false;
        return com.rallavel.duality.element.network.ClientElementCache.hasElement(entityUuid, elementId);
    }

    public static void clearAll() {
        com.rallavel.duality.element.network.ClientElementCache.clearAll();
    }
}
