/*
 * Keeps profiles in one static map keyed by contentId, so all callers share the same contents
 * until clear is called. Lookups go straight to the map, and the type and mod queries walk it in
 * insertion order.
 */
package com.rallavel.duality.world;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

/**
 * In-memory registry of world content profiles, kept in registration order.
 */
public final class WorldContentRegistry {

    private static final Map<ResourceLocation, WorldContentProfile> byId = new LinkedHashMap<>();

    private WorldContentRegistry() {}

    public static void register(WorldContentProfile profile) {
        // A second profile with the same contentId replaces the first but keeps the first one's
        // place in iteration order; a null profile fails with NullPointerException.
        byId.put(profile.getContentId(), profile);
    }

    public static WorldContentProfile get(ResourceLocation id) {
        return byId.get(id);
    }

    public static boolean exists(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public static Collection<WorldContentProfile> getAll() {
        // A live read-only view: later register or clear calls show through it, unlike the new
        // lists built by getByType and getByMod.
        return Collections.unmodifiableCollection(byId.values());
    }

    public static List<WorldContentProfile> getByType(WorldContentType type) {
        return byId.values().stream()
            .filter(p -> p.getType() == type)
            .collect(Collectors.toList());
    }

    public static List<WorldContentProfile> getByMod(String modId) {
        return byId.values().stream()
            .filter(p -> p.getOriginMod().equals(modId))
            .collect(Collectors.toList());
    }

    public static int size() {
        return byId.size();
    }

    public static void clear() {
        byId.clear();
    }
}
