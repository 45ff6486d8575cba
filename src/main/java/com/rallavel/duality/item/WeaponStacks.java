package com.rallavel.duality.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Timestamped stacks keyed by owner UUID, plus cooldown stamps, kept in an entity's
 * persistent data. Stacks live in a plain
 * {@code {ownerUuid: {h: count, t: expiryTick}}} tree under {@code data.<key>}, with
 * lazy expiry on read/add.
 */
public final class WeaponStacks {

    /**
     * Short field names keep each owner entry small in saved entity data.
     */
    private static final String COUNT = "h";
    private static final String EXPIRE = "t";

    private WeaponStacks() {}

    // --- per-owner live meters ---

    /** The live stack count for {@code uuid} on {@code holder}, or 0 if none/expired. */
    public static int stacks(final LivingEntity holder, final String key, final UUID uuid, final long now) {
        return stacksIn(holder.getPersistentData(), key, uuid, now);
    }

    /**
     * Adds one stack for {@code uuid} on {@code holder} (capped at {@code max}); the entry
     * expires at {@code now + duration}. Returns the new count.
     */
    public static int add(final LivingEntity holder, final String key, final UUID uuid,
                          final long now, final int max, final int duration) {
        return addIn(holder.getPersistentData(), key, uuid, now, max, duration);
    }

    /** Owner UUIDs with live stacks on this entity's {@code key} meter. */
    public static List<UUID> owners(final LivingEntity holder, final String key, final long now) {
        return ownersIn(holder.getPersistentData(), key, now);
    }

    /** Strips {@code uuid}'s stack from {@code holder} (no-op if absent). */
    public static void clear(final LivingEntity holder, final String key, final UUID uuid) {
        clearIn(holder.getPersistentData(), key, uuid);
    }

    // --- cooldown gate stored on the player ---

    /** Whether {@code cooldownTicks} have elapsed since {@code subject}'s last {@link #stamp}. */
    public static boolean ready(final Player subject, final String key, final long now, final int cooldownTicks) {
        return readyIn(subject.getPersistentData(), key, now, cooldownTicks);
    }

    /** Game-ticks left before {@link #ready} opens (0 = open). */
    public static int remaining(final Player subject, final String key, final long now, final int cooldownTicks) {
        return remainingIn(subject.getPersistentData(), key, now, cooldownTicks);
    }

    /** Records {@code now} as {@code subject}'s last use for {@code key}. */
    public static void stamp(final Player subject, final String key, final long now) {
        stampIn(subject.getPersistentData(), key, now);
    }

    // --- tree ops on a bare CompoundTag ---

    public static int stacksIn(final CompoundTag data, final String key, final UUID uuid, final long now) {
        // Reading also prunes, so even a stack query may remove lapsed entries from the data.
        final CompoundTag root = prune(data, key, now);
        final String uid = uuid.toString();
        return root.m_128441_(uid) ? root.m_128469_(uid).m_128451_(COUNT) : 0;
    }

    public static int addIn(final CompoundTag data, final String key, final UUID uuid,
                            final long now, final int max, final int duration) {
        final CompoundTag root = prune(data, key, now);
        final String uid = uuid.toString();
        // Adding at the cap keeps the count at max but still refreshes expiry; with max 6 and 6
        // live stacks the result is 6.
        final int next = Math.min(max, (root.m_128441_(uid) ? root.m_128469_(uid).m_128451_(COUNT) : 0) + 1);
        final CompoundTag stamp = new CompoundTag();
        stamp.m_128405_(COUNT, next);
        // Each add replaces the entry, so the whole count shares one expiry set by the latest add.
        stamp.m_128356_(EXPIRE, now + duration);
        root.m_128365_(uid, stamp);
        // Writes the subtree back because prune returns a new empty tag when the key is absent.
        data.m_128365_(key, root);
        return next;
    }

    public static List<UUID> ownersIn(final CompoundTag data, final String key, final long now) {
        final CompoundTag root = prune(data, key, now);
        final List<UUID> out = new ArrayList<>();
        for (final String uid : root.m_128431_()) {
            try {
                // Entries whose names are not UUID strings are skipped, so callers see only
                // parseable owners.
                out.add(UUID.fromString(uid));
            } catch (final IllegalArgumentException ignored) {
                // Not a UUID; skip rather than throw on read.
            }
        }
        return out;
    }

    public static void clearIn(final CompoundTag data, final String key, final UUID uuid) {
        if (!data.m_128441_(key)) {
            return;
        }
        final CompoundTag root = data.m_128469_(key);
        root.m_128473_(uuid.toString());
        // Removes the key when the last owner goes so empty subtrees do not stay in saved data.
        if (root.m_128456_()) {
            data.m_128473_(key);
        } else {
            data.m_128365_(key, root);
        }
    }

    public static boolean readyIn(final CompoundTag data, final String key, final long now, final int cooldownTicks) {
        return remainingIn(data, key, now, cooldownTicks) <= 0;
    }

    public static int remainingIn(final CompoundTag data, final String key, final long now, final int cooldownTicks) {
        if (!data.m_128441_(key)) {
            return 0;   // never stamped — open
        }
        final long since = now - data.m_128454_(key);
        if (since < 0L) {
            // A stamp after now, for example after the game time is reset, leaves the gate open
            // instead of blocking it.
            return 0;   // stamp lies in the future — never lock one out
        }
        // Stamped at 100 with a 60-tick cooldown: tick 130 leaves 30, and tick 160 opens.
        return since >= cooldownTicks ? 0 : (int) (cooldownTicks - since);
    }

    public static void stampIn(final CompoundTag data, final String key, final long now) {
        data.m_128356_(key, now);
    }

    /**
     * Expires lapsed entries ({@code t <= now}), drops the key entirely when the
     * subtree empties, and returns the pruned subtree.
     */
    private static CompoundTag prune(final CompoundTag data, final String key, final long now) {
        if (!data.m_128441_(key)) {
            return new CompoundTag();
        }
        final CompoundTag root = data.m_128469_(key);
        final List<String> lapsed = new ArrayList<>();
        for (final String uid : root.m_128431_()) {
            // An entry with expiry 200 is already gone at tick 200, matching isConcealed's strict
            // comparison.
            if (root.m_128469_(uid).m_128454_(EXPIRE) <= now) {
                lapsed.add(uid);
            }
        }
        if (lapsed.isEmpty()) {
            return root;
        }
        // Removal happens after the scan so the key set is not changed while it is iterated.
        lapsed.forEach(root::m_128473_);
        if (root.m_128456_()) {
            data.m_128473_(key);
        } else {
            data.m_128365_(key, root);
        }
        return root;
    }
}
