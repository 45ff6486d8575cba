package com.rallavel.duality.client.sound;

import com.rallavel.duality.sound.SoundProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Caches resolved SoundEvents and SoundProfiles client-side for instant access.
 */
public final class SoundCache {

    /**
     * Entries are never evicted individually; only clear() empties the map, so it grows with every
     * distinct id resolved.
     */
    private static final Map<ResourceLocation, SoundEvent> eventCache = new ConcurrentHashMap<>();
    private static final Map<String, SoundProfile> profileCache = new ConcurrentHashMap<>();
    private static boolean enabled = true;

    private SoundCache() {}

    /**
     * Get or resolve a SoundEvent by id, caching the result.
     */
    public static SoundEvent resolveSound(ResourceLocation id) {
        if (!enabled) return ForgeRegistries.SOUND_EVENTS.getValue(id);
        // A null registry result is not stored by computeIfAbsent, so an unknown id is looked up
        // again on each call.
        return eventCache.computeIfAbsent(id, ForgeRegistries.SOUND_EVENTS::getValue);
    }

    /**
     * Cache a profile for fast lookup.
     */
    public static void cacheProfile(SoundProfile profile) {
        // Keyed by the id's string form, so getProfile must be given the same text that
        // ResourceLocation.toString() produces.
        profileCache.put(profile.getId().toString(), profile);
    }

    /**
     * Get cached profile.
     */
    public static SoundProfile getProfile(String id) {
        return profileCache.get(id);
    }

    /**
     * Clear all caches.
     */
    public static void clear() {
        eventCache.clear();
        profileCache.clear();
    }

    /**
     * Enable/disable the cache.
     */
    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static int size() {
        // Sum of both maps, so an id present in each is counted twice.
        return eventCache.size() + profileCache.size();
    }
}
