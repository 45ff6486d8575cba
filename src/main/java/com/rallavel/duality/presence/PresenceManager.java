package com.rallavel.duality.presence;

import com.rallavel.duality.Duality;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.threat.ThreatEvents;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central manager for active presences.
 *
 * <p>Maintains a registry of live {@link PresenceContext} instances keyed by
 * their presence UUID.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class PresenceManager {

    private PresenceManager() {}

    /** All currently active presences, keyed by presence ID. */
    static final Map<UUID, PresenceContext> active = new ConcurrentHashMap<>();

    /** Secondary index by source entity UUID for fast removal on death. */
    static final Map<UUID, UUID> entityPresence = new ConcurrentHashMap<>();

    /** Secondary index by encounter ID for fast encounter lookup. */
    static final Map<UUID, UUID> encounterPresence = new ConcurrentHashMap<>();

    /** Manually create and register a new presence. */
    public static UUID create(PresenceContext context) {
        // A later presence for the same source entity or encounter overwrites that index entry, so
        // both indexes hold the newest presence ID.
        UUID id = context.getPresenceId();
        active.put(id, context);
        if (context.getSourceEntityId() != null) {
            entityPresence.put(context.getSourceEntityId(), id);
        }
        if (context.getEncounterId() != null) {
            encounterPresence.put(context.getEncounterId(), id);
        }
        // The indexes are filled before Created is posted, so listeners can already find the
        // presence by entity or encounter.
        MinecraftForge.EVENT_BUS.post(new PresenceEvents.Created(context));
        Duality.LOGGER.debug("Presence created: {} level={} threat={}", id,
                context.getLevel(), context.getThreatTier());
        return id;
    }

    /** End a presence by ID. */
    public static void end(UUID presenceId) {
        // remove() is also the guard: a second end() for the same ID, or an unknown ID, finds null
        // and posts no Ended event.
        PresenceContext ctx = active.remove(presenceId);
        if (ctx == null) {
            return;
        }
        if (ctx.getSourceEntityId() != null) {
            entityPresence.remove(ctx.getSourceEntityId());
        }
        if (ctx.getEncounterId() != null) {
            encounterPresence.remove(ctx.getEncounterId());
        }
        // Posted only after all three maps are cleared, so Ended listeners no longer find this
        // presence in the manager.
        MinecraftForge.EVENT_BUS.post(new PresenceEvents.Ended(ctx));
        Duality.LOGGER.debug("Presence ended: {}", presenceId);
    }

    /**
     * Create a presence when a duality threat is assigned to an entity.
     * Skipped for CALM tier entities (no presence warranted).
     */
    @SubscribeEvent
    public static void onThreatAssigned(ThreatEvents.Assigned event) {
        LivingEntity entity = event.getEntity();
        // Goes on only when m_5776_() is false and m_9236_() is a ServerLevel; otherwise nothing
        // is registered.
        if (entity.m_9236_().m_5776_() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }
        // Skip if a presence already exists for this entity
        if (entityPresence.containsKey(entity.m_20148_())) {
            return;
        }
        // A threat that maps to CALM gets no presence; radiusForLevel would give it 0.0 anyway.
        PresenceLevel level = PresenceLevel.fromThreatTier(event.getThreatTier());
        if (level == PresenceLevel.CALM) {
            return;
        }
        PresenceContext ctx = PresenceContext.builder()
                .level(level)
                .threatTier(event.getThreatTier())
                .sourceEntity(entity)
                .origin(entity.m_20183_())
                .dimension(entity.m_9236_().m_46472_().m_135782_())
                .radius(radiusForLevel(level))
                .createdAt(entity.m_9236_().m_46467_())
                .build();
        create(ctx);
    }

    /** Create a presence when a duality encounter begins. */
    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        // Encounter presences carry no source entity, so death or leave-level events never end
        // them; only onEncounterEnded or server stop does.
        PresenceLevel level = PresenceLevel.fromThreatTier(event.getContext().getThreatTier());
        if (level == PresenceLevel.CALM) {
            return;
        }
        PresenceContext ctx = PresenceContext.builder()
                .level(level)
                .threatTier(event.getContext().getThreatTier())
                .encounterId(event.getContext().getEncounterId())
                .origin(event.getContext().getOrigin())
                .dimension(event.getContext().getDimension())
                .radius(radiusForLevel(level))
                .createdAt(event.getContext().getStartTime())
                .build();
        create(ctx);
    }

    /** End the associated presence when an encounter resolves. */
    @SubscribeEvent
    public static void onEncounterEnded(EncounterEvents.Ended event) {
        UUID presenceId = encounterPresence.get(event.getContext().getEncounterId());
        if (presenceId != null) {
            end(presenceId);
        }
    }

    /** Remove a presence when its source entity dies. */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        // Fires for every living entity; an entity with no index entry leaves everything
        // unchanged.
        UUID presenceId = entityPresence.get(event.getEntity().m_20148_());
        if (presenceId != null) {
            end(presenceId);
        }
    }

    /** Remove a presence when its source entity leaves the level. */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Matches the creation check: only leaves where m_5776_() is false end a presence.
        if (event.getLevel().m_5776_()) {
            return;
        }
        UUID presenceId = entityPresence.get(event.getEntity().m_20148_());
        if (presenceId != null) {
            end(presenceId);
        }
    }

    /** Clear all presences on server stop. */
    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // Iterate over a copy of the keys since end() removes entries
        for (UUID id : new ArrayList<>(active.keySet())) {
            end(id);
        }
    }

    /**
     * UNEASY maps to 12.0, DANGER to 20.0 and OVERWHELMING to 48.0; any other level, CALM
     * included, gets 0.0.
     */
    private static double radiusForLevel(PresenceLevel level) {
        return switch (level) {
            case UNEASY      -> 12.0;
            case DANGER      -> 20.0;
            case OVERWHELMING -> 48.0;
            default          -> 0.0;
        };
    }
}
