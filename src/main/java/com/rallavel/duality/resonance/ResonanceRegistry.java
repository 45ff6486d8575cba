package com.rallavel.duality.resonance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * MODULE: Resonance Registry — Resonance Lookup
 *
 * PURPOSE: Central registry for all Resonance profiles.
 *
 * DESIGN NOTES:
 *   - Uses LinkedHashMap for deterministic iteration order
 */
public final class ResonanceRegistry {

    /**
     * Keyed by resonance id; insertion order sets the order of getAll and of activation events.
     * Not synchronized.
     */
    private static final Map<ResourceLocation, ResonanceProfile> byId = new LinkedHashMap<>();

    private ResonanceRegistry() {}

    /**
     * Registers a Resonance profile, replacing any with the same ID.
     */
    public static void register(ResonanceProfile profile) {
        // Replacing a profile keeps its original position in the iteration order.
        byId.put(profile.getResonanceId(), profile);
    }

    /**
     * Looks up a Resonance by its ID.
     * @return the profile, or null if not found
     */
    public static ResonanceProfile get(ResourceLocation id) {
        return byId.get(id);
    }

    /**
     * Gets all registered resonances in insertion order.
     */
    public static Collection<ResonanceProfile> getAll() {
        // A read-only live view: later register or clear calls show through it.
        return Collections.unmodifiableCollection(byId.values());
    }

    /**
     * Returns the number of registered resonances.
     */
    public static int size() {
        return byId.size();
    }

    /**
     * Clears all registered resonances.
     */
    public static void clear() {
        // Players with active resonances keep their entries in ResonanceManager after a clear;
        // their ids then resolve to null, so no deactivation event follows.
        byId.clear();
    }
}
