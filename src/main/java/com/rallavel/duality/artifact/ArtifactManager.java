package com.rallavel.duality.artifact;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Live cache of the artifacts each player has equipped.
 *
 * <p>Updated via {@link #onEquip} and {@link #onUnequip}. Read via {@link #getEquipped}.
 */
public final class ArtifactManager {

    private ArtifactManager() {}

    /**
     * The outer map is concurrent, but each per-player set is a plain HashSet, so two writers
     * touching the same player are not coordinated.
     */
    private static final Map<UUID, Set<ResourceLocation>> equippedArtifacts =
            new ConcurrentHashMap<>();

    /**
     * Records that the player has equipped the given artifact.
     */
    public static void onEquip(UUID playerId, ResourceLocation artifactId) {
        // The set is created on the first equip and never removed, even after the last unequip, so
        // a player with nothing equipped may still hold an empty set here.
        equippedArtifacts
                .computeIfAbsent(playerId, k -> new HashSet<>())
                .add(artifactId);
    }

    /**
     * Records that the player has removed the given artifact.
     */
    public static void onUnequip(UUID playerId, ResourceLocation artifactId) {
        Set<ResourceLocation> set = equippedArtifacts.get(playerId);
        // Unequipping an artifact the player never equipped, or for an unknown player, does
        // nothing.
        if (set != null) set.remove(artifactId);
    }

    /**
     * Returns the live set of artifact IDs equipped by {@code playerId}.
     * Returns an empty set if the player has none equipped.
     */
    public static Set<ResourceLocation> getEquipped(UUID playerId) {
        // For a known player this hands back the stored mutable set itself, so later equips show
        // up in it and callers can change it; unknown players get the shared immutable empty set.
        return equippedArtifacts.getOrDefault(playerId, Collections.emptySet());
    }
}
