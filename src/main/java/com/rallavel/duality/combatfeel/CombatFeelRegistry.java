package com.rallavel.duality.combatfeel;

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
 * Indexed lookup registry for combat feel profiles,
 * queried by category/tag/id.
 */
public final class CombatFeelRegistry {

    /**
     * LinkedHashMap keeps registration order, which decides which profile findByCategoryAndTag
     * returns first.
     */
    private static final Map<ResourceLocation, CombatFeelProfile> byId = new LinkedHashMap<>();
    private static final Map<CombatFeelCategory, Set<ResourceLocation>> byCategory = new EnumMap<>(CombatFeelCategory.class);
    private static final Map<String, Set<ResourceLocation>> byTag = new HashMap<>();

    private CombatFeelRegistry() {}

    /**
     * Register a profile into all indexes.
     */
    public static void register(CombatFeelProfile profile) {
        // Registering an id again replaces the profile in byId, but the old profile's category and
        // tag entries stay in place.
        byId.put(profile.getId(), profile);
        // The index sets are HashSets, so the order of findByCategory and findByTag results is not
        // defined.
        byCategory.computeIfAbsent(profile.getCategory(), k -> new HashSet<>()).add(profile.getId());
        for (String tag : profile.getTags()) {
            byTag.computeIfAbsent(tag, k -> new HashSet<>()).add(profile.getId());
        }
    }

    /**
     * Get a profile by its ResourceLocation ID.
     */
    public static CombatFeelProfile get(ResourceLocation id) {
        return byId.get(id);
    }

    /**
     * Get all profiles in a category.
     */
    public static List<CombatFeelProfile> findByCategory(CombatFeelCategory category) {
        Set<ResourceLocation> ids = byCategory.get(category);
        if (ids == null) return Collections.emptyList();
        // Ids are resolved through byId, so a replaced profile is returned in its current form.
        return ids.stream()
            .map(byId::get)
            .filter(Objects::nonNull)
            .toList();
    }

    /**
     * Get all profiles with a given tag.
     */
    public static List<CombatFeelProfile> findByTag(String tag) {
        Set<ResourceLocation> ids = byTag.get(tag);
        if (ids == null) return Collections.emptyList();
        return ids.stream()
            .map(byId::get)
            .filter(Objects::nonNull)
            .toList();
    }

    /**
     * Find first profile matching category AND tag.
     */
    public static CombatFeelProfile findByCategoryAndTag(CombatFeelCategory category, String tag) {
        // This walks every profile in registration order rather than using the indexes, and
        // returns null when nothing matches.
        for (CombatFeelProfile p : byId.values()) {
            if (p.getCategory() == category && p.hasTag(tag)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Get all registered profiles.
     */
    public static Collection<CombatFeelProfile> getAll() {
        // This is a read-only live view, so it shows later register and clear calls.
        return Collections.unmodifiableCollection(byId.values());
    }

    /**
     * Get the number of registered profiles.
     */
    public static int size() {
        return byId.size();
    }

    /**
     * Clear all registered profiles.
     */
    public static void clear() {
        // All three indexes are cleared together so that none of them keeps ids missing from byId.
        byId.clear();
        byCategory.clear();
        byTag.clear();
    }
}
