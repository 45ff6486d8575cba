package com.rallavel.duality.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * <h2>Elemental Authority Matrix - Elemental Container</h2>
 * 
 * Container for elemental afflictions, keyed by element ID.
 * 
 * <h3>Core Responsibilities:</h3>
 * <ul>
 *   <li>O(1) lookup/insertion/removal by element ID</li>
 *   <li>Returns expired afflictions as snapshots for event handling</li>
 * </ul>
 * 
 * <h3>Design Principles:</h3>
 * <ul>
 *   <li><b>Dumb Container</b> - No auto-reaction logic or capability handling</li>
 *   <li><b>Single Purpose</b> - Pure storage and iteration</li>
 *   <li><b>Buffer Reuse</b> - Reuses a buffer list for expired snapshots</li>
 * </ul>
 * 
 * @see ElementAffliction
 * @see ElementRegistry
 */
public final class ElementStorage {

    /**
     * LinkedHashMap gives one affliction per element ID, and tick() visits them in insertion
     * order.
     */
    private final Map<ResourceLocation, ElementAffliction> afflictions = new LinkedHashMap<>();
    
    /**
     * This buffer is never read or written by the code shown.
     */
    private final List<ResourceLocation> expiredBuffer = new ArrayList<>(); 

    @Nullable
    public ElementAffliction getAffliction(ResourceLocation elementId) {
        return afflictions.get(elementId);
    }

    public Collection<ElementAffliction> getAllAfflictions() {
        // Returns a copy, so callers can add or remove afflictions while iterating over the
        // result.
        return new ArrayList<>(afflictions.values());
    }

    public boolean hasAffliction(ResourceLocation elementId) {
        return elementId != null && afflictions.containsKey(elementId);
    }
    
    /**
     * Directly sets or replaces an affliction.
     */
    public void setAfflictionDirect(ElementAffliction affliction) {
        if (affliction != null) {
            // A null affliction is silently ignored. An existing entry with the same element ID is
            // replaced outright, with no stacking.
            afflictions.put(affliction.getElementId(), affliction);
        }
    }

    public boolean removeAffliction(ResourceLocation elementId) {
        return afflictions.remove(elementId) != null;
    }

    public void clear() {
        afflictions.clear();
    }

    public boolean isEmpty() {
        return afflictions.isEmpty();
    }

    public int size() {
        return afflictions.size();
    }
    
    /**
     * Gets all active afflictions that have a specific tag.
     * 
     * @param tag The tag to filter by
     * @return Unmodifiable list of matching snapshots
     */
    public List<AfflictionSnapshot> getElementsByTag(ResourceLocation tag) {
        if (tag == null || afflictions.isEmpty()) {
            return Collections.emptyList();
        }
        
        List<AfflictionSnapshot> result = new ArrayList<>();
        // Iterates over a copy of the values, so changes to the storage made while tags are looked
        // up cannot cause a ConcurrentModificationException.
        for (ElementAffliction affliction : new ArrayList<>(afflictions.values())) {
            // An affliction whose element is not registered never matches any tag.
            ElementDefinition def = ElementRegistry.get(affliction.getElementId());
            if (def != null && def.hasTag(tag)) {
                result.add(affliction.createSnapshot());
            }
        }
        return Collections.unmodifiableList(result);
    }
    
    /**
     * Checks if this container has any element with the specified tag.
     * 
     * @param tag The tag to check for
     * @return true if any element has the tag
     */
    public boolean hasAnyElementWithTag(ResourceLocation tag) {
        if (tag == null || afflictions.isEmpty()) {
            return false;
        }
        
        for (ElementAffliction affliction : new ArrayList<>(afflictions.values())) {
            ElementDefinition def = ElementRegistry.get(affliction.getElementId());
            if (def != null && def.hasTag(tag)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Modifies the duration of an active affliction.
     * 
     * @param elementId The element to modify
     * @param deltaTicks Ticks to add (positive) or remove (negative)
     * @return true if the affliction exists and was modified
     */
    public boolean modifyDuration(ResourceLocation elementId, int deltaTicks) {
        ElementAffliction affliction = afflictions.get(elementId);
        if (affliction == null) return false;

        // Any clamping or expiry caused by a negative delta is left to ElementAffliction. Removal
        // happens only on the next tick().
        affliction.modifyDuration(deltaTicks);
        return true;
    }
    
    /**
     * This buffer is shared between calls. The list returned by tick() is a read-only view of it,
     * so it changes contents on the next tick.
     */
    private final List<AfflictionSnapshot> expiredSnapshotBuffer = new ArrayList<>();
    
    /**
     * Ticks all afflictions, removing expired ones.
     * Returns snapshots of the expired afflictions; the backing buffer is reused on the next call.
     */
    public List<AfflictionSnapshot> tick() {
        // The empty list returned here is immutable and not the shared buffer. Callers must not
        // try to add to it.
        if (afflictions.isEmpty()) return Collections.emptyList();

        expiredSnapshotBuffer.clear();
        Iterator<Map.Entry<ResourceLocation, ElementAffliction>> it = afflictions.entrySet().iterator();
        
        while (it.hasNext()) {
            var entry = it.next();
            ElementAffliction affliction = entry.getValue();
            
            // affliction.tick() returns true when the affliction has expired. The snapshot is
            // taken before removal so it still holds the final state.
            if (affliction.tick()) {
                expiredSnapshotBuffer.add(affliction.createSnapshot());
                // Removal goes through the iterator, which is the only safe way to remove from the
                // map during this loop.
                it.remove();
            }
        }

        // Callers that need the expired list beyond the current tick must copy it.
        return expiredSnapshotBuffer.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(expiredSnapshotBuffer);
    }
}
