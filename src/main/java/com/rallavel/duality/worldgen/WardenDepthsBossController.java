package com.rallavel.duality.worldgen;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossAPI;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Puts the boss in its arena and tracks its defeat.
 *
 * Arms when a player steps into a boss arena. Persisted state decides whether a
 * given arena has been beaten, so a defeated boss is not raised again.
 *
 * The boss is a vanilla Warden bound to its encounter at runtime through BossAPI.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class WardenDepthsBossController {

    static final String TAG_ARENA = "duality_warden_arena";
    /**
     * The arena check runs once every 20 ticks per player, about once a second.
     */
    private static final int CHECK_INTERVAL = 20;
    /**
     * An odd 64-bit constant; multiplying by it spreads the arena key into the low half of the
     * UUID.
     */
    private static final long ENCOUNTER_MIX = 0x9E3779B97F4A7C15L;

    private WardenDepthsBossController() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only server-side, at tick end, for non-spectators, on the tick interval.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.m_5833_()
                || player.f_19797_ % CHECK_INTERVAL != 0
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        BoundingBox arena = arenaAt(level, player.m_20183_());
        if (arena != null) {
            arm(level, arena);
        }
    }

    private static BoundingBox arenaAt(ServerLevel level, BlockPos pos) {
        StructureStart start = level.m_215010_()
                .m_220488_(pos, ModStructures.WARDEN_DEPTHS_KEY);
        // An invalid start means the player is outside any Warden Depths structure.
        if (!start.m_73603_()) {
            return null;
        }
        for (StructurePiece piece : start.m_73602_()) {
            // Both BOSS and ABYSSAL_ARENA rooms count as arenas.
            if (piece instanceof WardenDepthsPiece room
                    && (room.roomType() == WardenRoomType.BOSS
                    || room.roomType() == WardenRoomType.ABYSSAL_ARENA)
                    && room.m_73547_().m_71051_(pos)) {
                return room.m_73547_();
            }
        }
        return null;
    }

    private static void arm(ServerLevel level, BoundingBox arena) {
        long key = keyOf(arena);
        // Defeat is persisted, so a beaten arena stays empty after restarts.
        if (WardenDepthsData.get(level).isBossDefeated(key)) {
            return;
        }
        // Rejoining or reloading a chunk must not raise a second boss.
        if (!level.m_142425_(EntityType.f_217015_,
                AABB.m_82321_(arena), entity -> belongsTo(entity, key)).isEmpty()) {
            return;
        }

        // Integer midpoint of the box, one block above its floor; for x from 10 to 25, centre x is
        // 17.
        BlockPos centre = new BlockPos(
                (arena.m_162395_() + arena.m_162399_()) / 2,
                arena.m_162396_() + 1,
                (arena.m_162398_() + arena.m_162401_()) / 2);

        Warden boss = EntityType.f_217015_.m_20615_(level);
        if (boss == null) {
            return;
        }
        boss.m_7678_(centre.m_123341_() + 0.5, centre.m_123342_(),
                centre.m_123343_() + 0.5, 0F, 0F);
        // Finalized as TRIGGERED at the spawn position's difficulty.
        boss.m_6518_(level, level.m_6436_(centre), MobSpawnType.TRIGGERED, null, null);
        // Persistence keeps the boss from despawning when players leave.
        boss.m_21530_();
        // The tag must be set before adding to the level, so onBossJoin sees it on this first
        // join.
        boss.getPersistentData().m_128356_(TAG_ARENA, key);
        level.m_7967_(boss);

        Duality.LOGGER.debug("Warden Depths boss raised in arena {}", key);
    }

    /** Binds an arena Warden to its encounter. The encounter id is derived from
     *  the arena key, so it stays the same across joins. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBossJoin(EntityJoinLevelEvent event) {
        // Client-side joins are ignored; untagged Wardens are ordinary mobs.
        if (event.getLevel().m_5776_()
                || !(event.getEntity() instanceof Warden boss)) {
            return;
        }
        CompoundTag data = boss.getPersistentData();
        if (!data.m_128441_(TAG_ARENA)) {
            return;
        }
        BossAPI.bindEncounter(boss, encounterId(data.m_128454_(TAG_ARENA)));
    }

    /** Records the arena as beaten when its boss dies. */
    @SubscribeEvent
    public static void onBossDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Warden boss)
                || !(boss.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = boss.getPersistentData();
        if (!data.m_128441_(TAG_ARENA)) {
            return;
        }

        long key = data.m_128454_(TAG_ARENA);
        // Logs only when recordBossDefeat reports a change, so repeat deaths are not logged.
        if (WardenDepthsData.get(level).recordBossDefeat(key)) {
            Duality.LOGGER.debug("Warden Depths boss arena beaten: {}", key);
        }
    }

    private static long keyOf(BoundingBox arena) {
        // The key is the packed minimum corner, so it stays the same across reloads as long as the
        // arena box does.
        return new BlockPos(arena.m_162395_(), arena.m_162396_(), arena.m_162398_())
                .m_121878_();
    }

    private static boolean belongsTo(Warden boss, long arena) {
        CompoundTag data = boss.getPersistentData();
        return data.m_128441_(TAG_ARENA) && data.m_128454_(TAG_ARENA) == arena;
    }

    /** Fixed per arena, so a rebuilt encounter always gets the same id. */
    private static UUID encounterId(long arena) {
        // Both halves come from the key, so the same arena always maps to the same UUID.
        return new UUID(arena, arena * ENCOUNTER_MIX);
    }
}
