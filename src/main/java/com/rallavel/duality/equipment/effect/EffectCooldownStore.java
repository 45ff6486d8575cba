package com.rallavel.duality.equipment.effect;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-player cooldowns for equipment effects, keyed by
 * {@code (source item, effect index)} so every effect index of an item tracks
 * independently.
 *
 * <p>In-memory only.</p>
 */
public final class EffectCooldownStore {

    /** playerId → (key → game-time tick at which the cooldown expires). */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new ConcurrentHashMap<>();

    private EffectCooldownStore() {}

    private static String key(@Nonnull ResourceLocation sourceItemId, int effectIndex) {
        // Builds keys like "ns:item#2", so each effect index of the same item gets its own
        // cooldown slot.
        return sourceItemId + "#" + effectIndex;
    }

    /** True when the effect is off cooldown at {@code gameTime}. */
    public static boolean isReady(@Nonnull UUID playerId, @Nonnull ResourceLocation sourceItemId,
                                   int effectIndex, long gameTime) {
        Map<String, Long> perPlayer = COOLDOWNS.get(playerId);
        // A player with no map has never armed anything and is treated as ready.
        if (perPlayer == null) return true;
        Long readyAt = perPlayer.get(key(sourceItemId, effectIndex));
        // Inclusive at readyAt: armed at tick 100 for 20 ticks, the effect is ready again at tick
        // 120.
        return readyAt == null || gameTime >= readyAt;
    }

    /** Arms the cooldown for {@code cooldownTicks} starting at {@code gameTime}. */
    public static void arm(@Nonnull UUID playerId, @Nonnull ResourceLocation sourceItemId,
                           int effectIndex, long gameTime, int cooldownTicks) {
        // Zero or negative cooldowns store nothing, so such effects stay permanently ready.
        if (cooldownTicks <= 0) return;
        COOLDOWNS.computeIfAbsent(playerId, id -> new ConcurrentHashMap<>())
                .put(key(sourceItemId, effectIndex), gameTime + cooldownTicks);
    }

    /** Drops expired entries for one player. */
    public static void prune(@Nonnull UUID playerId, long gameTime) {
        Map<String, Long> perPlayer = COOLDOWNS.get(playerId);
        if (perPlayer == null) return;
        perPlayer.values().removeIf(readyAt -> gameTime >= readyAt);
        // Removes the empty per-player map so prune does not leave an empty entry behind for a
        // player.
        if (perPlayer.isEmpty()) COOLDOWNS.remove(playerId);
    }

    /** Wipes everything for one player. */
    public static void clear(@Nonnull UUID playerId) {
        COOLDOWNS.remove(playerId);
    }
}
