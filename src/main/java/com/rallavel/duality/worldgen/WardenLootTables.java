package com.rallavel.duality.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The reward tables a Warden's Depths room chest draws from — one per depth
 * tier, under {@code duality:chests/warden_depths/}.
 */
public final class WardenLootTables {

    public static final ResourceLocation COMMON = table("common");
    public static final ResourceLocation DEEP = table("deep");
    public static final ResourceLocation RARE = table("rare");

    public static final ResourceLocation BOSS = table("boss");

    /**
     * Same multiplier as the spawner, but with no tier term, so a room's loot stream differs from
     * its guardian stream.
     */
    private static final long SEED_MIX = -7046029254386353131L;

    private WardenLootTables() {}

    private static ResourceLocation table(String name) {
        return new ResourceLocation("duality", "chests/warden_depths/" + name);
    }

    /**
     * The table a room of this tier draws. Null for any other tier.
     */
    public static ResourceLocation forTier(WardenDepthTier tier) {
        return switch (tier) {
            case EARLY -> COMMON;
            case MID -> DEEP;
            case DEEP -> RARE;
            case BOSS -> BOSS;
            // Any tier outside the four listed yields null, so callers must handle a room with no
            // table.
            default -> null;
        };
    }

    /**
     * A per-room rng for a reward roll, seeded from the room's origin.
     */
    public static RandomSource rewardRandom(BoundingBox room) {
        long roomKey = new BlockPos(room.m_162395_(), room.m_162396_(), room.m_162398_()).m_121878_();
        // Same room origin always gives the same reward sequence.
        return RandomSource.m_216335_(roomKey * SEED_MIX);
    }
}
