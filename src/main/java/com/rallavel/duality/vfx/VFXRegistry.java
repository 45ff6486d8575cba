/*
 * Keeps profiles in an insertion-ordered id map plus two indexes that map each category and each
 * tag to a set of ids. register() fills all three, and the list lookups resolve ids back through
 * the id map. The combined category-and-tag lookup ignores the indexes and scans profiles in
 * registration order.
 */
package com.rallavel.duality.vfx;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Static registry of VFX profiles, lookup by ID, category and tag.
 */
public final class VFXRegistry {

    private static final Map<ResourceLocation, VFXProfile> byId = new LinkedHashMap<>();
    private static final Map<VFXCategory, Set<ResourceLocation>> byCategory = new EnumMap<>(VFXCategory.class);
    private static final Map<String, Set<ResourceLocation>> byTag = new HashMap<>();

    private VFXRegistry() {}

    public static void register(VFXProfile profile) {
        // Re-registering an id replaces the profile but keeps its original position in the
        // LinkedHashMap order.
        byId.put(profile.getId(), profile);
        byCategory.computeIfAbsent(profile.getCategory(), k -> new HashSet<>()).add(profile.getId());
        for (String tag : profile.getTags()) {
            byTag.computeIfAbsent(tag, k -> new HashSet<>()).add(profile.getId());
        }
    }

    public static VFXProfile find(ResourceLocation id) {
        return byId.get(id);
    }

    public static List<VFXProfile> findByCategory(VFXCategory category) {
        Set<ResourceLocation> ids = byCategory.get(category);
        if (ids == null) return Collections.emptyList();
        // The list follows set order, so its order is unspecified; ids missing from byId are
        // dropped.
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    public static List<VFXProfile> findByTag(String tag) {
        Set<ResourceLocation> ids = byTag.get(tag);
        if (ids == null) return Collections.emptyList();
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    public static VFXProfile findByCategoryAndTag(VFXCategory category, String tag) {
        // When several profiles share a category and tag, the first in registration order wins, so
        // VFXManager's hooks use the earliest one.
        for (VFXProfile p : byId.values()) {
            if (p.getCategory() == category && p.hasTag(tag)) return p;
        }
        return null;
    }

    public static Collection<VFXProfile> getAll() {
        // A read-only view that also reflects later registrations.
        return Collections.unmodifiableCollection(byId.values());
    }

    public static int size() {
        return byId.size();
    }

    public static void clear() {
        byId.clear();
        byCategory.clear();
        byTag.clear();
    }
}
