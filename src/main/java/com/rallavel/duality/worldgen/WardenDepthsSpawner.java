package com.rallavel.duality.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/**
 * Rolls a room's guardians. The roll is seeded from the room and its tier, so
 * the same room always gets the same wave.
 *
 * <p>The mobs are tagged with their room, which is what makes clearing stick.
 */
public final class WardenDepthsSpawner {

    /** Persistent-data key marking a mob as a guardian of a room, by room key. */
    static final String TAG_ROOM = "duality_warden_room";
    /** How many guardians the room rolled. */
    static final String TAG_ROOM_TOTAL = "duality_warden_room_total";
    /** Marks the wave's champions: the first {@code champions} guardians rolled. */
    static final String TAG_CHAMPION = "duality_warden_champion";
    /**
     * Key name for a guardian's finalized mark.
     */
    static final String TAG_FINALIZED = "duality_warden_finalized";

    /** How far from the room's centre a guardian may be placed. */
    private static final int SCATTER = 3;
    /**
     * Multiplier that spreads nearby room keys across the seed space; the same constant seeds loot
     * rolls.
     */
    private static final long SEED_MIX = -7046029254386353131L;

    private WardenDepthsSpawner() {}

    /**
     * Spawns a room's guardians, unless the tier has no wave, the room is
     * already cleared, or guardians of this room are still inside it.
     */
    public static void populate(ServerLevel level, BoundingBox room, WardenDepthTier tier) {
        WardenSpawnTable.Wave wave = WardenSpawnTable.forTier(tier);
        if (wave.roster().isEmpty()) {
            return;
        }
        // The room key is the packed long of the box's minimum corner, so two rooms share a key
        // only if they share that corner.
        long roomKey = new BlockPos(room.m_162395_(), room.m_162396_(), room.m_162398_()).m_121878_();
        if (WardenDepthsData.get(level).isCleared(roomKey)) {
            return;
        }
        // Guardians still alive in the room block a second wave, so reloading a chunk never stacks
        // waves; mobs tagged for other rooms don't count.
        if (!level.m_6443_(Mob.class, AABB.m_82321_(room),
                existing -> existing.getPersistentData().m_128441_(TAG_ROOM)
                        && existing.getPersistentData().m_128454_(TAG_ROOM) == roomKey).isEmpty()) {
            return;
        }
        int centreX = (room.m_162395_() + room.m_162399_()) / 2;
        int centreZ = (room.m_162398_() + room.m_162401_()) / 2;
        int floorY = room.m_162396_() + 1;
        BlockPos centre = new BlockPos(centreX, floorY, centreZ);
        // Same room and tier give the same seed, so the count, picks, offsets and yaw repeat on
        // every call; the tier's threat keeps tiers on distinct streams.
        RandomSource random = RandomSource.m_216335_(roomKey * SEED_MIX + tier.threat());
        int count = wave.rollCount(random);
        for (int i = 0; i < count; i++) {
            EntityType<? extends Mob> type = wave.pick(random);
            // Offsets span -3 to 3 on each axis, a 7 by 7 patch around the centre.
            int dx = random.m_216332_(-SCATTER, SCATTER);
            int dz = random.m_216332_(-SCATTER, SCATTER);
            float yaw = random.m_188501_() * 360.0F;
            Mob mob = type.m_20615_(level);
            if (mob != null) {
                BlockPos spot = new BlockPos(centreX + dx, floorY, centreZ + dz);
                // Spots outside the room fall back to its centre.
                if (!room.m_71051_(spot)) {
                    spot = centre;
                }
                mob.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, yaw, 0.0F);
                // Keeps the guardian from despawning, so the room's wave stays until it is killed.
                mob.m_21530_();
                CompoundTag data = mob.getPersistentData();
                data.m_128356_(TAG_ROOM, roomKey);
                // Every guardian carries the rolled total, not the number actually spawned; a type
                // that fails to create still counts toward it.
                data.m_128405_(TAG_ROOM_TOTAL, count);
                // Champion marks follow roll order, so with two champions, guardians 0 and 1 get
                // them even if an earlier type failed to create.
                if (i < wave.champions()) {
                    data.m_128379_(TAG_CHAMPION, true);
                }
                level.m_7967_(mob);
            }
        }
    }
}
