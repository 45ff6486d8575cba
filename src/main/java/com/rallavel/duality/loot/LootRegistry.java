package com.rallavel.duality.loot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Data-driven registry for all loot definitions. Indexes by boss tags,
 * tier, and type for fast candidate lookup.
 */
public final class LootRegistry {

    /**
     * A LinkedHashMap keeps registration order for getAll and for the untagged scans.
     */
    private static final Map<ResourceLocation, LootDefinition> byId = new LinkedHashMap<>();
    private static final Map<String, Set<ResourceLocation>> byBossTag = new HashMap<>();
    private static final Map<LootTier, Set<ResourceLocation>> byTier = new HashMap<>();
    private static final Map<LootType, Set<ResourceLocation>> byType = new HashMap<>();

    private LootRegistry() {}

    /** Register a loot definition. */
    public static void register(LootDefinition def) {
        byId.put(def.getLootId(), def);

        // Index by boss tags
        for (String tag : def.getRequiredBossTags()) {
            byBossTag.computeIfAbsent(tag, k -> new HashSet<>()).add(def.getLootId());
        }

        // Index by tier
        byTier.computeIfAbsent(def.getTier(), k -> new HashSet<>()).add(def.getLootId());

        // Index by type
        byType.computeIfAbsent(def.getType(), k -> new HashSet<>()).add(def.getLootId());
    }

    /** Get a loot definition by ID, or null if none is registered. */
    public static LootDefinition get(ResourceLocation lootId) {
        return byId.get(lootId);
    }

    /** Get all loot definitions that require a specific boss tag. */
    public static List<LootDefinition> getByBossTag(String tag) {
        Set<ResourceLocation> ids = byBossTag.get(tag);
        if (ids == null) return Collections.emptyList();
        // Looking each id up in byId skips any id that has been cleared, which keeps the index and
        // the map consistent.
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    /** Get all loot definitions at a specific tier. */
    public static List<LootDefinition> getByTier(LootTier tier) {
        Set<ResourceLocation> ids = byTier.get(tier);
        if (ids == null) return Collections.emptyList();
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    /** Get all loot definitions of a specific type. */
    public static List<LootDefinition> getByType(LootType type) {
        Set<ResourceLocation> ids = byType.get(type);
        if (ids == null) return Collections.emptyList();
        return ids.stream().map(byId::get).filter(Objects::nonNull).toList();
    }

    /** Get all loot definitions at or above a given tier. */
    public static List<LootDefinition> getByTierAtLeast(LootTier minTier) {
        return byId.values().stream()
            .filter(d -> d.getTier().isAtLeast(minTier))
            .toList();
    }

    /** Get all registered definitions. */
    public static Collection<LootDefinition> getAll() {
        return Collections.unmodifiableCollection(byId.values());
    }

    /** Get the number of registered definitions. */
    public static int size() {
        return byId.size();
    }

    /**
     * Get candidate loot definitions for a given boss context.
     * Returns definitions whose required tags overlap with the boss's tags,
     * plus all untagged (generic) definitions.
     */
    public static List<LootDefinition> getCandidatesForBoss(Set<String> bossTags) {
        if (bossTags.isEmpty()) {
            // No tags → return only untagged definitions
            return byId.values().stream()
                .filter(d -> d.getRequiredBossTags().isEmpty())
                .toList();
        }

        // A set, so a definition that matches several boss tags appears only once.
        Set<ResourceLocation> candidateIds = new HashSet<>();
        for (String tag : bossTags) {
            Set<ResourceLocation> ids = byBossTag.get(tag);
            if (ids != null) {
                candidateIds.addAll(ids);
            }
        }
        // Also include untagged definitions
        byId.values().stream()
            .filter(d -> d.getRequiredBossTags().isEmpty())
            .forEach(d -> candidateIds.add(d.getLootId()));

        return candidateIds.stream()
            .map(byId::get)
            .filter(Objects::nonNull)
            .toList();
    }

    /** Clear all registered definitions. */
    public static void clear() {
        byId.clear();
        byBossTag.clear();
        byTier.clear();
        byType.clear();
    }
}
