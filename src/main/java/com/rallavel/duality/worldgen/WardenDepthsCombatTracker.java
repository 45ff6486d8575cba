/*
 * Drives Warden Depths combat rooms through three Forge event handlers that share state only
 * through mob persistent-data tags and WardenDepthsData. Player ticks locate the COMBAT room a
 * server player stands in and hand it to WardenDepthsSpawner.populate. Mobs that join a server
 * level carrying a duality_warden_room tag are finalized once through the spawn hook and, if
 * flagged as champions, attached to an elite profile. Deaths of tagged entities are reported with
 * the room key and its total to WardenDepthsData.recordKill.
 */
package com.rallavel.duality.worldgen;

import com.rallavel.duality.Duality;
import com.rallavel.duality.elite.EliteEvents;
import com.rallavel.duality.elite.EliteManager;
import com.rallavel.duality.elite.EliteProfile;
import com.rallavel.duality.elite.EliteRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Populates Warden Depths combat rooms as players enter them, finalizes the
 * tagged spawns, promotes champions to elites and counts room kills.
 *
 * Elites are attached to the existing mob through EliteManager rather than by
 * replacing the entity.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class WardenDepthsCombatTracker {

    private static final int CHECK_INTERVAL = 20;

    private WardenDepthsCombatTracker() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only END-phase ticks of server players in a ServerLevel continue, and the modulo against
        // CHECK_INTERVAL thins the structure lookup: with 20, counter values 40 and 60 pass while
        // 41 does not.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.m_5833_()
                || player.f_19797_ % CHECK_INTERVAL != 0
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        WardenDepthsPiece room = combatRoomAt(level, player.m_20183_());
        if (room != null) {
            // Called on every passing check while the player stays inside the room, not only on
            // entry, with the room's bounding box and tier.
            WardenDepthsSpawner.populate(level, room.m_73547_(), room.tier());
        }
    }

    private static WardenDepthsPiece combatRoomAt(ServerLevel level, BlockPos pos) {
        StructureStart start = level.m_215010_()
                .m_220488_(pos, ModStructures.WARDEN_DEPTHS_KEY);
        if (!start.m_73603_()) {
            return null;
        }

        // Pieces of other classes and rooms of other types are skipped; the first COMBAT room
        // whose bounding box holds the position wins, and null means none does.
        for (StructurePiece piece : start.m_73602_()) {
            if (!(piece instanceof WardenDepthsPiece room)) {
                continue;
            }
            if (room.roomType() == WardenRoomType.COMBAT
                    && room.m_73547_().m_71051_(pos)) {
                return room;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Mob mob)) {
            return;
        }

        // Only mobs tagged with a room, and only once.
        CompoundTag data = mob.getPersistentData();
        if (!data.m_128441_("duality_warden_room")
                || data.m_128471_("duality_warden_finalized")) {
            return;
        }
        // The flag is written before finalizing, and persistent data is saved with the entity, so
        // a mob reloaded with its chunk is neither finalized nor promoted a second time.
        data.m_128379_("duality_warden_finalized", true);

        // Finalize the spawn through the normal spawn hook before any promotion.
        DifficultyInstance difficulty = level.m_6436_(mob.m_20183_());
        ForgeEventFactory.onFinalizeSpawn(mob, level, difficulty,
                MobSpawnType.STRUCTURE, null, null);

        // Promotion follows only for mobs whose champion flag is true; the others stay plain after
        // finalization.
        if (data.m_128471_("duality_warden_champion")) {
            promote(mob);
        }
    }

    private static void promote(Mob mob) {
        // Keeps a mob that is already elite from getting a second profile attached.
        if (EliteManager.isElite(mob)) {
            return;
        }

        EliteProfile profile = EliteRegistry.get(mob.m_6095_());
        // Mobs with no registered elite profile are left unpromoted.
        if (profile == null) {
            return;
        }

        // Attach through the manager and post the spawn event so listeners
        // see the promoted mob as an elite spawn.
        EliteManager.attach(mob, profile);
        MinecraftForge.EVENT_BUS.post(new EliteEvents.EliteSpawned(mob, profile));
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.m_128441_("duality_warden_room")) {
            return;
        }

        // The room key is a long stored on each mob of that room; recordKill receives the total
        // from the dying mob's own tag, and a true result is only logged as the room being
        // cleared.
        long room = data.m_128454_("duality_warden_room");
        int total = data.m_128451_("duality_warden_room_total");
        if (WardenDepthsData.get(level).recordKill(room, total)) {
            Duality.LOGGER.debug("Warden Depths combat room cleared: {}", room);
        }
    }
}
