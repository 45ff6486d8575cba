package com.rallavel.duality.worldgen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved Warden Depths progress, kept in the overworld's data storage and
 * shared by every level of the server.
 *
 * <p>Tracks kill counts of rooms that are not yet cleared, the set of cleared
 * rooms, defeated boss arenas, awakened dungeons and the game time of the
 * last awakening. Rooms, arenas and dungeons are identified by a long.
 */
public class WardenDepthsData extends SavedData {

    private static final String FILE_NAME = "duality_warden_depths";
    private static final String TAG_KILLS = "Kills";
    private static final String TAG_CLEARED = "Cleared";
    private static final String TAG_BOSSES = "Bosses";
    private static final String TAG_AWAKENED = "Awakened";
    private static final String TAG_LAST_AWAKENING = "LastAwakening";

    /**
     * Long.MIN_VALUE marks "no awakening yet". It must be tested before any subtraction, because
     * gameTime - MIN_VALUE would overflow.
     */
    private static final long NEVER = Long.MIN_VALUE;

    /**
     * Holds counts only for rooms not yet cleared. Once a room is cleared its entry is removed and
     * the id moves to cleared, so an id is never in both.
     */
    private final Map<Long, Integer> kills = new HashMap<>();
    private final Set<Long> cleared = new HashSet<>();
    private final Set<Long> bossesDefeated = new HashSet<>();
    private final Set<Long> awakened = new HashSet<>();

    /** Game-time of the last dungeon awakening on this world, or
     *  {@link #NEVER} if no dungeon has yet been woken. */
    private long lastAwakening = NEVER;

    /**
     * Always resolves through the same overworld-backed storage, whichever level is passed in, so
     * all dimensions share one instance.
     */
    public static WardenDepthsData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
            .m_164861_(WardenDepthsData::load, WardenDepthsData::new, FILE_NAME);
    }

    /**
     * Builds a fresh instance from saved NBT. Missing tags give empty collections, and
     * lastAwakening then stays NEVER.
     */
    public static WardenDepthsData load(CompoundTag tag) {
        WardenDepthsData data = new WardenDepthsData();
        // Tag keys are strings, so the room ids in this compound were written with Long.toString
        // and are parsed back here.
        CompoundTag killsTag = tag.m_128469_(TAG_KILLS);
        for (String key : killsTag.m_128431_()) {
            try {
                data.kills.put(Long.parseLong(key), killsTag.m_128451_(key));
            } catch (NumberFormatException ignored) {
                // Keys that are not numeric room ids are skipped.
            }
        }
        for (long id : tag.m_128467_(TAG_CLEARED)) {
            data.cleared.add(id);
        }
        for (long id : tag.m_128467_(TAG_BOSSES)) {
            data.bossesDefeated.add(id);
        }
        for (long id : tag.m_128467_(TAG_AWAKENED)) {
            data.awakened.add(id);
        }
        // Only overwrite the NEVER default when the tag exists. Otherwise an old save with no
        // awakening would read as time 0.
        if (tag.m_128441_(TAG_LAST_AWAKENING)) {
            data.lastAwakening = tag.m_128454_(TAG_LAST_AWAKENING);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag killsTag = new CompoundTag();
        kills.forEach((id, count) -> killsTag.m_128405_(Long.toString(id), count));
        tag.m_128365_(TAG_KILLS, killsTag);
        tag.m_128388_(TAG_CLEARED, cleared.stream().mapToLong(Long::longValue).toArray());
        tag.m_128388_(TAG_BOSSES, bossesDefeated.stream().mapToLong(Long::longValue).toArray());
        tag.m_128388_(TAG_AWAKENED, awakened.stream().mapToLong(Long::longValue).toArray());
        // NEVER is written out as-is and read back unchanged, so the "no awakening yet" state
        // survives a reload.
        tag.m_128356_(TAG_LAST_AWAKENING, lastAwakening);
        return tag;
    }

    /**
     * Record one kill inside a room.
     *
     * @param required how many kills the room needs. If ≤0 nothing is
     *                 recorded. Once the count reaches `required`, the room
     *                 promotes to `cleared`.
     * @return `true` when this kill tipped the room across the
     *         cleared threshold. Already-cleared rooms always return `false`.
     */
    public boolean recordKill(long roomId, int required) {
        // A room that is already cleared never counts again, so a late kill cannot re-trigger the
        // clear. A required value of 1 clears on the first kill.
        if (required <= 0 || cleared.contains(roomId)) return false;
        int next = kills.getOrDefault(roomId, 0) + 1;
        // Uses >= rather than ==, so a room clears even if required has dropped below the stored
        // count. For example, a stored 4 with required 3 clears on the next kill.
        if (next >= required) {
            // The count is dropped on clearing, so killsRecorded reports 0 for a cleared room.
            kills.remove(roomId);
            cleared.add(roomId);
            m_77762_();
            return true;
        }
        kills.put(roomId, next);
        m_77762_();
        return false;
    }

    public boolean isCleared(long roomId) {
        return cleared.contains(roomId);
    }

    public int killsRecorded(long roomId) {
        return kills.getOrDefault(roomId, 0);
    }

    public int clearedCount() {
        return cleared.size();
    }

    /**
     * Record a defeat of the given boss arena. Returns true when this defeat
     * is new — i.e. the marker wasn't already set. Each arena counts once.
     */
    public boolean recordBossDefeat(long arenaId) {
        // Set.add returns false for a duplicate, which gives the once-per-arena rule without a
        // separate lookup.
        if (!bossesDefeated.add(arenaId)) return false;
        m_77762_();
        return true;
    }

    public boolean isBossDefeated(long arenaId) {
        return bossesDefeated.contains(arenaId);
    }

    public int bossesDefeatedCount() {
        return bossesDefeated.size();
    }

    /**
     * Record that the dungeon {@code dungeonOrigin} has been woken. A given
     * dungeon is only recorded once. Returns {@code true} when this wake-up
     * is new.
     *
     * @param dungeonOrigin id of the dungeon.
     * @param gameTime server game-time of the awakening (drives the global
     *        cooldown bookkeeping).
     */
    public boolean recordAwakening(long dungeonOrigin, long gameTime) {
        // A duplicate origin leaves lastAwakening unchanged, so a repeat call does not restart the
        // cooldown.
        if (!awakened.add(dungeonOrigin)) return false;
        this.lastAwakening = gameTime;
        m_77762_();
        return true;
    }

    public boolean isAwakened(long dungeonOrigin) {
        return awakened.contains(dungeonOrigin);
    }

    /**
     * True when {@code gameTime - lastAwakening} >= {@code cooldownTicks},
     * or no awakening has ever occurred on this world.
     */
    public boolean awakeningReady(long gameTime, long cooldownTicks) {
        // Example: lastAwakening 1000 with a cooldown of 24000 becomes ready at gameTime 25000. A
        // gameTime earlier than lastAwakening gives a negative difference and reads as not ready.
        return lastAwakening == NEVER || gameTime - lastAwakening >= cooldownTicks;
    }

    public int awakenedCount() {
        return awakened.size();
    }
}
