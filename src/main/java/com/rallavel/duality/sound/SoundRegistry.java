/*
 * A global static index of sound profiles keyed by id, plus secondary id sets per category and per
 * tag. register fills all three maps and clear empties them together. Category and tag lookups
 * resolve each stored id back through byId, so they return whatever profile is currently
 * registered under that id.
 */
package com.rallavel.duality.sound;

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

public final class SoundRegistry {
    /**
     * Insertion order sets the iteration order for getAll and decides which profile wins in
     * findByCategoryAndTag. Re-putting an existing id keeps its original position.
     */
    private static final Map<ResourceLocation, SoundProfile> byId = new LinkedHashMap<>();
    private static final Map<SoundCategory, Set<ResourceLocation>> byCategory = new EnumMap<>(SoundCategory.class);
    private static final Map<String, Set<ResourceLocation>> byTag = new HashMap<>();

    private SoundRegistry() {}

    public static void register(SoundProfile profile) {
        byId.put(profile.getId(), profile);
        byCategory.computeIfAbsent(profile.getCategory(), k -> new HashSet<>()).add(profile.getId());
        for (String tag : profile.getTags()) {
            byTag.computeIfAbsent(tag, k -> new HashSet<>()).add(profile.getId());
        }
    }

    public static SoundProfile get(ResourceLocation id) {
        return byId.get(id);
    }

    /**
     * Result order follows HashSet iteration, not registration order. Ids with no byId entry are
     * dropped, and Stream.toList returns an unmodifiable list.
     */
    public static List<SoundProfile> getByCategory(SoundCategory category) {
        Set<ResourceLocation> ids = byCategory.get(category);
        if (ids == null) return Collections.emptyList();
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    /**
     * Same resolution as getByCategory. For an unknown tag this gives an empty list, not null.
     */
    public static List<SoundProfile> getByTag(String tag) {
        Set<ResourceLocation> ids = byTag.get(tag);
        if (ids == null) return Collections.emptyList();
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    /**
     * Linear scan in registration order that returns the first profile matching both conditions,
     * or null if none does.
     */
    public static SoundProfile findByCategoryAndTag(SoundCategory category, String tag) {
        for (SoundProfile p : byId.values()) {
            if (p.getCategory() == category && p.hasTag(tag)) return p;
        }
        return null;
    }

    /**
     * A read-only live view, so later register or clear calls show through it.
     */
    public static Collection<SoundProfile> getAll() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public static int size() {
        return byId.size();
    }

    /**
     * All three maps are cleared together, so the category and tag indexes never point at ids from
     * a previous load.
     */
    public static void clear() {
        byId.clear();
        byCategory.clear();
        byTag.clear();
    }
}
