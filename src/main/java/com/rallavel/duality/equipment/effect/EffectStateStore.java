package com.rallavel.duality.equipment.effect;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-player timed booleans for equipment effects. Each entry is a key
 * (namespaced, see {@link #qualify}) with an expiry tick; "is it active" /
 * "time remaining" is a comparison against the current game time.
 *
 * <p>In-memory only.</p>
 */
public final class EffectStateStore {

    /** playerId → (key → game-time tick at which the state expires). */
    private static final Map<UUID, Map<String, Long>> STATES = new ConcurrentHashMap<>();

    private EffectStateStore() {}

    /** Marks {@code key} active for {@code durationTicks} starting at {@code gameTime}. */
    public static void mark(@Nonnull UUID playerId, @Nonnull String key, long gameTime, int durationTicks) {
        // Non-positive durations are ignored and leave any existing entry untouched; nothing is
        // cleared.
        if (durationTicks <= 0) return;
        STATES.computeIfAbsent(playerId, id -> new ConcurrentHashMap<>())
                .put(key, gameTime + durationTicks);
    }

    /** True when {@code key} is present and not yet expired at {@code gameTime}. */
    public static boolean isActive(@Nonnull UUID playerId, @Nonnull String key, long gameTime) {
        Map<String, Long> perPlayer = STATES.get(playerId);
        if (perPlayer == null) return false;
        Long expiresAt = perPlayer.get(key);
        // Exclusive at expiry: marked at tick 100 for 10 ticks, the key is active through tick 109
        // and inactive at 110.
        return expiresAt != null && gameTime < expiresAt;
    }

    /** Ticks left before {@code key} expires, 0 when absent or expired. */
    public static long remaining(@Nonnull UUID playerId, @Nonnull String key, long gameTime) {
        Map<String, Long> perPlayer = STATES.get(playerId);
        if (perPlayer == null) return 0L;
        Long expiresAt = perPlayer.get(key);
        // An expired entry that has not yet been pruned still reports 0 through the clamp.
        return expiresAt == null ? 0L : Math.max(0L, expiresAt - gameTime);
    }

    /** Drops expired entries for one player. */
    public static void prune(@Nonnull UUID playerId, long gameTime) {
        Map<String, Long> perPlayer = STATES.get(playerId);
        if (perPlayer == null) return;
        perPlayer.values().removeIf(expiresAt -> gameTime >= expiresAt);
        if (perPlayer.isEmpty()) STATES.remove(playerId);
    }

    /** Wipes everything for one player. */
    public static void clear(@Nonnull UUID playerId) {
        STATES.remove(playerId);
    }

    /**
     * Namespaces a bare key under {@code owner}'s namespace. A key already
     * containing a {@code ':'} is treated as fully namespaced and left untouched.
     */
    @Nonnull
    public static String qualify(@Nonnull ResourceLocation owner, @Nonnull String key) {
        // Same rule as EffectStackStore.qualify; keep the two in step so keys written through one
        // store resolve the same way in the other.
        return key.indexOf(':') >= 0 ? key : owner.m_135827_() + ":" + key;
    }
}
