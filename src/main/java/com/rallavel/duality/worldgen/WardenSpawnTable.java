package com.rallavel.duality.worldgen;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Wave definitions for clearable combat rooms: which mobs appear, how many,
 * and how many of them are champions.
 */
public final class WardenSpawnTable {

    /**
     * One wave. The first {@code champions} mobs rolled are the wave's
     * champions.
     */
    public record Wave(List<EntityType<? extends Mob>> roster, int minCount, int maxCount, int champions) {
        public int rollCount(RandomSource random) {
            return random.m_216332_(minCount, maxCount);
        }

        public EntityType<? extends Mob> pick(RandomSource random) {
            // Roster must be non-empty; an empty roster throws here, which is why the spawner
            // returns early on NO_WAVE.
            return roster.get(random.m_188503_(roster.size()));
        }
    }

    /**
     * Early waves have no champions, 3 to 4 mobs.
     */
    private static final Wave EARLY_WAVE = new Wave(
            List.of(EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20479_), 3, 4, 0);

    private static final Wave MID_WAVE = new Wave(
            List.of(EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20479_,
                    EntityType.f_20495_), 4, 5, 1);

    private static final Wave DEEP_WAVE = new Wave(
            List.of(EntityType.f_20524_, EntityType.f_20479_, EntityType.f_20493_,
                    EntityType.f_20497_), 5, 6, 2);

    /**
     * Boss and any other tier get no wave, which the spawner treats as nothing to spawn.
     */
    private static final Wave NO_WAVE = new Wave(List.of(), 0, 0, 0);

    private WardenSpawnTable() {}

    /** The wave for a room, by its depth. */
    public static Wave forTier(WardenDepthTier tier) {
        return switch (tier) {
            case EARLY -> EARLY_WAVE;
            case MID -> MID_WAVE;
            case DEEP -> DEEP_WAVE;
            default -> NO_WAVE;
        };
    }
}
