/*
 * Keeps every registered UI profile in insertion order, plus index sets by category and by tag for
 * lookup. Lookups go from these sets back to the id map.
 */
package com.rallavel.duality.ui;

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
 * Registry of UI profiles for lookup by ID or category.
 */

public final class UIRegistry {
    private static final Map<ResourceLocation, UIProfile> byId = new LinkedHashMap<>();
    /**
     * Category sets are created on first registration in that category, so a category never
     * registered yields an empty list rather than null.
     */
    private static final Map<UICategory, Set<ResourceLocation>> byCategory = new EnumMap<>(UICategory.class);
    private static final Map<String, Set<ResourceLocation>> byTag = new HashMap<>();

    private UIRegistry() {
    }

    /**
     * Registers a UI profile.
     */

    public static void register(UIProfile profile) {
        byId.put(profile.getId(), profile);
        // Registering an id again replaces the profile in byId; in a LinkedHashMap it keeps its
        // original position in iteration order.
        byCategory.computeIfAbsent(profile.getCategory(), k -> new HashSet<>()).add(profile.getId());
        for (String tag : profile.getTags()) {
            byTag.computeIfAbsent(tag, k -> new HashSet<>()).add(profile.getId());
        }
    }

    /**
     * Looks up a profile by ID.
     */

    public static UIProfile get(ResourceLocation id) {
        return byId.get(id);
    }

    /**
     * Finds profiles by category.
     */

    public static List<UIProfile> findByCategory(UICategory category) {
        Set<ResourceLocation> ids = byCategory.get(category);
        if (ids == null) return Collections.emptyList();
        // Ids are held in a HashSet, so the order of the returned list is not defined; the result
        // cannot be modified.
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    /**
     * Finds profiles by tag.
     */

    public static List<UIProfile> findByTag(String tag) {
        Set<ResourceLocation> ids = byTag.get(tag);
        if (ids == null) return Collections.emptyList();
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    /**
     * Finds the first registered profile matching category and tag.
     */

    public static UIProfile findByCategoryAndTag(UICategory category, String tag) {
        // Linear scan in registration order, so when several profiles share the category and tag,
        // the earliest registered one wins.
        for (UIProfile p : byId.values()) {
            if (p.getCategory() == category && p.hasTag(tag)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Gets all registered profiles.
     */

    public static Collection<UIProfile> getAll() {
        // A read-only live view: later register or clear calls show through it.
        return Collections.unmodifiableCollection(byId.values());
    }

    /**
     * Gets total count.
     */

    public static int size() {
        return byId.size();
    }

    /**
     * Clears the registry.
     */

    public static void clear() {
        // All three indexes are cleared together so no id set points at a removed profile.
        byId.clear();
        byCategory.clear();
        byTag.clear();
    }
}
