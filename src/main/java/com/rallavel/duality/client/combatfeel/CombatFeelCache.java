package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client-side bounded cache for combat feel profiles and screen effect presets.
 * When full, the oldest inserted entry is evicted.
 */
public final class CombatFeelCache {

    /**
     * Insertion order from LinkedHashMap makes the first key the oldest, which eviction relies on.
     */
    private static final Map<String, CombatFeelProfile> profiles = new LinkedHashMap<>();
    private static final Map<String, String> presetStrings = new LinkedHashMap<>();
    /**
     * Applies to each map separately, so size() can reach 2 × 256 = 512.
     */
    private static final int MAX = 256;

    private CombatFeelCache() {}

    /** Caches a resolved combat feel profile. */
    public static void cacheProfile(CombatFeelProfile profile) {
        // Evicts before insert even when the id is already present, so re-caching an existing id
        // in a full cache still drops the oldest entry.
        if (profiles.size() >= MAX) {
            String oldest = profiles.keySet().iterator().next();
            profiles.remove(oldest);
        }
        // Re-putting an existing key keeps its original insertion position, so it does not become
        // "newest".
        profiles.put(profile.getId().toString(), profile);
    }

    /** @return the cached profile, or null. */
    public static CombatFeelProfile getProfile(String id) {
        return profiles.get(id);
    }

    /** @return true if the profile is cached. */
    public static boolean hasProfile(String id) {
        return profiles.containsKey(id);
    }

    /** Caches a generic preset string. */
    public static void cachePreset(String key, String value) {
        if (presetStrings.size() >= MAX) {
            String oldest = presetStrings.keySet().iterator().next();
            presetStrings.remove(oldest);
        }
        presetStrings.put(key, value);
    }

    /** @return the cached preset string, or null. */
    public static String getPreset(String key) {
        return presetStrings.get(key);
    }

    /** Clears all caches. */
    public static void clear() {
        profiles.clear();
        presetStrings.clear();
    }

    /** @return total cached entries. */
    public static int size() {
        // Sum of both maps, as logged by RendererManager.
        return profiles.size() + presetStrings.size();
    }
}
