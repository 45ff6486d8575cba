package com.rallavel.duality.equipment.effect;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-player stack counters for equipment effects. A stack entry has its own
 * expiry window and can optionally be bound to a target so stacks become
 * target-scoped.
 *
 * <p>Entries are keyed by an arbitrary string the calling effect chooses; use
 * {@link #qualify} to namespace it. In-memory only.</p>
 */
public final class EffectStackStore {

    /** playerId → (key → stack entry). */
    private static final Map<UUID, Map<String, Entry>> STACKS = new ConcurrentHashMap<>();

    private EffectStackStore() {}

    private static final class Entry {
        private int count;
        private long expiresAt;
        /** Target the stacks are bound to, or null for a self/untargeted stack. */
        @Nullable private UUID boundTarget;

        private Entry(int count, long expiresAt, @Nullable UUID boundTarget) {
            this.count = count;
            this.expiresAt = expiresAt;
            this.boundTarget = boundTarget;
        }
    }

    /**
     * Adds one stack under {@code key}, resetting the window. The stacks restart
     * at 1 when the previous window expired, or when {@code target} and the
     * entry's bound target are both non-null and differ. Returns the new stack
     * count.
     */
    public static int add(@Nonnull UUID playerId, @Nonnull String key, @Nullable UUID target,
                          long gameTime, int windowTicks) {
        Map<String, Entry> perPlayer = STACKS.computeIfAbsent(playerId, id -> new ConcurrentHashMap<>());
        // A window of zero or less means the stack never expires; Long.MAX_VALUE is the sentinel
        // that remaining() checks for.
        long expiresAt = windowTicks > 0 ? gameTime + windowTicks : Long.MAX_VALUE;
        Entry entry = perPlayer.get(key);
        // The get-then-put is not atomic, so two concurrent first adds for one key can both return
        // 1 and one entry wins.
        if (entry == null) {
            perPlayer.put(key, new Entry(1, expiresAt, target));
            return 1;
        }
        // Locks the entry so count, expiry and target change together while readers see a
        // consistent triple.
        synchronized (entry) {
            boolean stale = gameTime >= entry.expiresAt;
            // A null target on either side never resets stacks; only two different non-null
            // targets trigger the restart.
            boolean switchedTarget = target != null && entry.boundTarget != null && !entry.boundTarget.equals(target);
            entry.count = (stale || switchedTarget) ? 1 : entry.count + 1;
            entry.expiresAt = expiresAt;
            // Rebinds unconditionally, so an untargeted add clears the binding and the next
            // targeted add will not reset.
            entry.boundTarget = target;
            return entry.count;
        }
    }

    /** Current stack count, treating an expired entry as empty. */
    public static int count(@Nonnull UUID playerId, @Nonnull String key, long gameTime) {
        Map<String, Entry> perPlayer = STACKS.get(playerId);
        if (perPlayer == null) return 0;
        Entry entry = perPlayer.get(key);
        if (entry == null) return 0;
        synchronized (entry) {
            return gameTime >= entry.expiresAt ? 0 : entry.count;
        }
    }

    /** Remaining ticks of the entry's window, 0 when absent or expired. */
    public static long remaining(@Nonnull UUID playerId, @Nonnull String key, long gameTime) {
        Map<String, Entry> perPlayer = STACKS.get(playerId);
        if (perPlayer == null) return 0L;
        Entry entry = perPlayer.get(key);
        if (entry == null) return 0L;
        synchronized (entry) {
            // Passes the never-expires sentinel through unchanged instead of subtracting from it.
            return entry.expiresAt == Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(0L, entry.expiresAt - gameTime);
        }
    }

    /** Consumes the whole stack entry, returning the count it held (0 if empty/expired). */
    public static int consume(@Nonnull UUID playerId, @Nonnull String key, long gameTime) {
        Map<String, Entry> perPlayer = STACKS.get(playerId);
        if (perPlayer == null) return 0;
        // Removal happens before the expiry check, so even an expired entry is dropped and
        // reported as 0.
        Entry entry = perPlayer.remove(key);
        if (entry == null) return 0;
        // The per-player map is dropped as soon as it empties, matching prune.
        if (perPlayer.isEmpty()) STACKS.remove(playerId);
        synchronized (entry) {
            return gameTime >= entry.expiresAt ? 0 : entry.count;
        }
    }

    /** Drops expired entries for one player. */
    public static void prune(@Nonnull UUID playerId, long gameTime) {
        Map<String, Entry> perPlayer = STACKS.get(playerId);
        if (perPlayer == null) return;
        perPlayer.values().removeIf(entry -> {
            synchronized (entry) {
                return gameTime >= entry.expiresAt;
            }
        });
        if (perPlayer.isEmpty()) STACKS.remove(playerId);
    }

    /** Wipes everything for one player. */
    public static void clear(@Nonnull UUID playerId) {
        STACKS.remove(playerId);
    }

    /**
     * Namespaces a bare key under {@code owner}'s namespace. A key already
     * containing a {@code ':'} is treated as fully namespaced.
     */
    @Nonnull
    public static String qualify(@Nonnull ResourceLocation owner, @Nonnull String key) {
        // For example, owner "duality:x" with key "rage" gives "duality:rage", while "other:rage"
        // passes through unchanged.
        return key.indexOf(':') >= 0 ? key : owner.m_135827_() + ":" + key;
    }
}
