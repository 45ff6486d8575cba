package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small client-side cache of resolved VFX profiles and preset values, bounded
 * by evicting the oldest inserted entry.
 */
public final class VFXCache {

    private static final Map<String, VFXProfile> profileById = new LinkedHashMap<>();
    private static final Map<String, String> presetCache = new LinkedHashMap<>();
    /**
     * Each of the two maps is bounded separately, so size() can reach 512.
     */
    private static final int MAX_ENTRIES = 256;

    private VFXCache() {
        // Utility class
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Profile Cache
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Caches a resolved profile.
     */
    public static void cacheProfile(VFXProfile profile) {
        // The oldest entry is evicted before insertion even when the id is already present, which
        // is a replacement and would not have grown the map.
        if (profileById.size() >= MAX_ENTRIES) {
            // Evict oldest
            String oldest = profileById.keySet().iterator().next();
            profileById.remove(oldest);
        }
        profileById.put(profile.getId().toString(), profile);
    }

    /**
     * Gets a cached profile by its ID key.
     */
    public static VFXProfile getProfile(String id) {
        return profileById.get(id);
    }

    /**
     * Checks whether a profile is cached.
     */
    public static boolean hasProfile(String id) {
        return profileById.containsKey(id);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Preset Cache
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Caches a preset value by key.
     */
    public static void cachePreset(String key, String value) {
        if (presetCache.size() >= MAX_ENTRIES) {
            String oldest = presetCache.keySet().iterator().next();
            presetCache.remove(oldest);
        }
        presetCache.put(key, value);
    }

    /**
     * Gets a cached preset by key.
     */
    public static String getPreset(String key) {
        return presetCache.get(key);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Maintenance
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Clears all cached data.
     */
    public static void clear() {
        profileById.clear();
        presetCache.clear();
    }

    /**
     * Returns the total number of cached entries.
     */
    public static int size() {
        // Returns the sum of both caches, not the count of distinct keys.
        return profileById.size() + presetCache.size();
    }
}
