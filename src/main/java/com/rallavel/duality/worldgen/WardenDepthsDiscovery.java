package com.rallavel.duality.worldgen;

import com.rallavel.duality.Duality;
import com.rallavel.duality.worldevent.WorldEventContext;
import com.rallavel.duality.worldevent.WorldEventProfile;
import com.rallavel.duality.worldevent.WorldEventRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wakes a Warden Depths placement into a Duality world event the first time
 * a non-spectating player is found inside the structure.
 *
 * <p>Bounds:
 * <ul>
 *   <li>Per-dungeon: {@link WardenDepthsData} stores the packed minimum
 *       corner of the dungeon's bounding box so a second wake-up never
 *       fires.</li>
 *   <li>Server-wide: a cooldown between awakenings.</li>
 * </ul>
 *
 * <p>Profile lookup goes through
 * {@link WorldEventRegistry#getByEventType}; if no profile for the event
 * type is loaded the handler is a no-op.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class WardenDepthsDiscovery {

    private static final String EVENT_TYPE = "warden_depths_awakening";

    /** Re-check cadence in ticks (two seconds). */
    private static final int CHECK_INTERVAL = 40;

    /** Server-wide cooldown between dungeon-triggered awakenings
     *  (one in-game day). */
    private static final long AWAKENING_COOLDOWN = 24000L;

    /** Event radius used when the profile does not give a positive one. */
    private static final double FALLBACK_RADIUS = 96.0;

    private WardenDepthsDiscovery() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in two phases, so acting only on END makes this run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;
        // Tick-count modulo 40 spreads the structure lookup to every 2 seconds per player. Each
        // player's phase depends on their own tick count.
        if (player.f_19797_ % CHECK_INTERVAL != 0) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        StructureStart start = level.m_215010_()
            .m_220488_(player.m_20183_(), ModStructures.WARDEN_DEPTHS_KEY);
        // An invalid start means the player is not inside a Warden Depths piece.
        if (!start.m_73603_()) return;

        awaken(level, player, start.m_73601_());
    }

    private static void awaken(ServerLevel level, ServerPlayer discoverer, BoundingBox dungeon) {
        // The key is derived from the structure's bounding box, so every piece of one placement
        // maps to the same id.
        long key = keyOf(dungeon);
        WardenDepthsData data = WardenDepthsData.get(level);
        if (data.isAwakened(key)) return;
        // Cheap persisted checks run before the profile lookup and event creation.
        if (!data.awakeningReady(level.m_46467_(), AWAKENING_COOLDOWN)) return;

        // No-op when no profile is registered for this event type.
        WorldEventProfile profile = WorldEventRegistry.getByEventType(EVENT_TYPE);
        if (profile == null) return;

        // Don't double-fire while an event of this profile is already running.
        if (com.rallavel.duality.worldevent.WorldEventAPI.isEventTypeActive(profile.getEventId())) return;

        // Integer midpoint of the min and max corners on each axis. For example, x from 10 to 41
        // gives 25.
        BlockPos centre = new BlockPos(
            (dungeon.m_162395_() + dungeon.m_162399_()) / 2,
            (dungeon.m_162396_() + dungeon.m_162400_()) / 2,
            (dungeon.m_162398_() + dungeon.m_162401_()) / 2);

        WorldEventContext context = WorldEventContext.builder()
            .eventType(profile.getEventId())
            .threatTier(profile.getThreatTier())
            .dimension(level.m_46472_().m_135782_())
            .center(centre)
            .radius(profile.getRadius() > 0 ? profile.getRadius() : FALLBACK_RADIUS)
            .startTime(System.currentTimeMillis())
            .putMetadata("profile_id", profile.getEventId().toString())
            .putMetadata("dungeon_origin", Long.toString(key))
            .putMetadata("discovered_by", discoverer.m_20148_().toString())
            .build();

        UUID eventId = com.rallavel.duality.worldevent.WorldEventAPI.createEvent(context);
        com.rallavel.duality.worldevent.WorldEventAPI.startEvent(eventId);
        // Recorded only after the event was created and started. Any early return above leaves the
        // dungeon eligible on a later check.
        data.recordAwakening(key, level.m_46467_());

        Duality.LOGGER.info("Warden Depths awakened at {} (dungeon {})", centre, key);
    }

    private static long keyOf(BoundingBox dungeon) {
        // The packed minimum corner of the box serves as the stable per-dungeon id.
        return new BlockPos(dungeon.m_162395_(), dungeon.m_162396_(), dungeon.m_162398_()).m_121878_();
    }
}
