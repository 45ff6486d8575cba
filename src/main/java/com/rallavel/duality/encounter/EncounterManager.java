package com.rallavel.duality.encounter;

import com.rallavel.duality.Duality;
import com.rallavel.duality.threat.ThreatAPI;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks running encounters and drives their state transitions.
 *
 * <p>Every lifecycle change is published as an {@link EncounterEvents} event
 * on the Forge event bus.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class EncounterManager {

    /** Active encounters, keyed by encounter UUID. */
    static final Map<UUID, ActiveEncounter> active = new ConcurrentHashMap<>();

    /**
     * Reverse index: player UUID → encounter UUID.
     */
    static final Map<UUID, UUID> playerEncounter = new ConcurrentHashMap<>();

    private EncounterManager() {}

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Register a new encounter in {@link EncounterState#PREPARING}.
     *
     * @param context the frozen context (encounterId, participantIds, etc.)
     */
    public static UUID start(EncounterContext context) {
        // Starting again with an existing ID overwrites the entry in the active map. The old
        // encounter's players keep pointing at this ID.
        UUID id = context.getEncounterId();
        ActiveEncounter ae = new ActiveEncounter(context, EncounterState.PREPARING);
        active.put(id, ae);
        for (UUID pid : context.getParticipantIds()) {
            // A player already in another encounter is remapped to this one. The earlier encounter
            // stays in the active map.
            playerEncounter.put(pid, id);
        }
        MinecraftForge.EVENT_BUS.post(new EncounterEvents.Started(context));
        Duality.LOGGER.debug("Encounter started: {} type={} threat={}",
                id, context.getEncounterType(), context.getThreatTier());
        return id;
    }

    /**
     * Transition an encounter to {@link EncounterState#ACTIVE}.
     *
     * @param encounterId the encounter UUID
     */
    public static void activate(UUID encounterId) {
        ActiveEncounter ae = active.get(encounterId);
        if (ae == null) return;
        EncounterState old = ae.state;
        // Any state becomes ACTIVE here, without a check of the previous state. Calling this twice
        // fires a StateChanged event from ACTIVE to ACTIVE.
        ae.state = EncounterState.ACTIVE;
        MinecraftForge.EVENT_BUS.post(new EncounterEvents.StateChanged(ae.context, old, EncounterState.ACTIVE));
    }

    /**
     * Mark an encounter as victory and fire {@link EncounterEvents.Ended}.
     */
    public static void victory(UUID encounterId) {
        terminate(encounterId, EncounterState.VICTORY);
    }

    /**
     * Mark an encounter as failure and fire {@link EncounterEvents.Ended}.
     */
    public static void failure(UUID encounterId) {
        terminate(encounterId, EncounterState.FAILURE);
    }

    /**
     * Abort an encounter with a reason.
     *
     * @param encounterId the encounter UUID
     * @param reason      reason string
     */
    public static void abort(UUID encounterId, String reason) {
        ActiveEncounter ae = active.get(encounterId);
        if (ae == null) return;
        // The Aborted event fires before StateChanged and Ended, while the encounter can still be
        // found.
        MinecraftForge.EVENT_BUS.post(new EncounterEvents.Aborted(ae.context, reason));
        terminate(encounterId, EncounterState.ABORTED);
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private static void terminate(UUID encounterId, EncounterState terminalState) {
        // Removing the entry first makes repeated or concurrent terminations no-ops, so Ended
        // fires at most once per encounter.
        ActiveEncounter ae = active.remove(encounterId);
        if (ae == null) return;
        EncounterState old = ae.state;
        ae.state = terminalState;
        for (UUID pid : ae.context.getParticipantIds()) {
            // This removes a player's mapping only if it still points at this encounter.
            playerEncounter.remove(pid, encounterId);
        }
        MinecraftForge.EVENT_BUS.post(new EncounterEvents.StateChanged(ae.context, old, terminalState));
        MinecraftForge.EVENT_BUS.post(new EncounterEvents.Ended(ae.context, terminalState));
        Duality.LOGGER.debug("Encounter ended: {} state={}", encounterId, terminalState);
    }

    // ── Forge event handlers ──────────────────────────────────────────────────

    /** End an active encounter with victory when one of its target entities dies. */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Deaths of entities not recognised by ThreatAPI.isPredefined are ignored, even if they
        // are listed as encounter targets.
        if (!(ThreatAPI.isPredefined(entity))) return;
        UUID entityId = entity.m_20148_();
        for (Map.Entry<UUID, ActiveEncounter> entry : active.entrySet()) {
            // Only an encounter in the ACTIVE state counts. A target that dies while its encounter
            // is PREPARING leaves that encounter running.
            if (entry.getValue().context.getEntityIds().contains(entityId)
                    && entry.getValue().state == EncounterState.ACTIVE) {
                // Boss died → victory
                victory(entry.getKey());
                // This returns after the first match, so when several encounters share a target
                // only one of them ends.
                return;
            }
        }
    }

    /** Abort encounter if a participating player changes dimension. */
    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        UUID pid = event.getEntity().m_20148_();
        UUID encounterId = playerEncounter.get(pid);
        if (encounterId != null) {
            abort(encounterId, "Player changed dimension");
        }
    }

    /** Server tick handler; currently does nothing. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The handler returns early for the START phase and does nothing in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
    }

    /** Abort all encounters on server stop. */
    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // A copy is taken because abort removes entries from the map being iterated. Listeners
        // receive Aborted, StateChanged and Ended for each encounter.
        for (UUID id : new ArrayList<>(active.keySet())) {
            abort(id, "Server stopping");
        }
        // This clears anything added by listeners during the abort calls.
        active.clear();
        playerEncounter.clear();
    }

    // ── Internal type ─────────────────────────────────────────────────────────

    static class ActiveEncounter {
        final EncounterContext context;
        EncounterState state;

        ActiveEncounter(EncounterContext context, EncounterState state) {
            this.context = context;
            this.state   = state;
        }
    }
}
