package com.rallavel.duality.artifact;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Static registry for all {@link ArtifactProfile} instances, keyed by artifact ID
 * in registration order.
 */
public final class ArtifactRegistry {

    private ArtifactRegistry() {}

    /**
     * LinkedHashMap keeps registration order for getAll; re-registering an existing ID replaces
     * the value but keeps its first position. Nothing here synchronises access.
     */
    private static final Map<ResourceLocation, ArtifactProfile> byId = new LinkedHashMap<>();

    /**
     * Registers an artifact profile. Overwrites any previous entry with the same ID.
     */
    public static void register(ArtifactProfile profile) {
        byId.put(profile.getArtifactId(), profile);
    }

    /**
     * Returns the profile for the given ID, or {@code null} if not found.
     */
    public static ArtifactProfile get(ResourceLocation id) {
        return byId.get(id);
    }

    /**
     * Returns an unmodifiable view of all registered artifact profiles.
     */
    public static Collection<ArtifactProfile> getAll() {
        // This is a read-only view, not a copy, so later register or clear calls show up in it.
        return Collections.unmodifiableCollection(byId.values());
    }

    /**
     * Returns the number of registered artifact profiles.
     */
    public static int size() {
        return byId.size();
    }

    /**
     * Clears the registry.
     */
    public static void clear() {
        // Empties the map in place; views returned earlier by getAll become empty as well.
        byId.clear();
    }
}
