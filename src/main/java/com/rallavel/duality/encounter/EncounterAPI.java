package com.rallavel.duality.encounter;

import com.rallavel.duality.threat.ThreatAPI;
import com.rallavel.duality.threat.ThreatTier;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Public API for the boss encounter system.
 *
 * <p>Callers decide when to start and end encounters.
 *
 * <h3>Typical usage</h3>
 * <pre>{@code
 * // Start an encounter:
 * UUID encounterId = EncounterAPI.startBossEncounter(player, bossEntity);
 *
 * // Later, when the player defeats the boss:
 * EncounterAPI.endVictory(encounterId);
 * }</pre>
 *
 * <h3>Threat contract</h3>
 * This class exposes <em>no</em> methods that change an entity's threat tier;
 * it only reads the tier through {@link ThreatAPI}.
 */
public final class EncounterAPI {

    private EncounterAPI() {}

    // ── Encounter lifecycle ──────────────────────────────────────────────────

    /**
     * Start a boss-tier encounter and activate it immediately.  The initiating
     * player is registered as a participant and the boss as the target entity.
     *
     * @return the new encounter UUID
     */
    public static UUID startBossEncounter(Player player, LivingEntity boss) {
        // The tier is only read here and stored in the context; this class never changes it.
        ThreatTier tier = ThreatAPI.getTier(boss);
        // The boss's position, dimension and game time replace the builder defaults, so startTime
        // here is in world ticks rather than wall-clock milliseconds.
        EncounterContext ctx = EncounterContext.builder()
                .encounterType(new ResourceLocation("duality", "boss"))
                .threatTier(tier)
                .origin(boss.m_20183_())
                .dimension(boss.m_9236_().m_46472_().m_135782_())
                .startTime(boss.m_9236_().m_46467_())
                .addParticipant(player.m_20148_())
                .addEntity(boss.m_20148_())
                .build();

        // start has to run before activate. activate ignores an ID that is not yet in the active
        // map, and the event order is Started followed by StateChanged to ACTIVE.
        UUID id = EncounterManager.start(ctx);
        EncounterManager.activate(id);
        return id;
    }

    /**
     * Start an arbitrary encounter from a pre-built context.
     *
     * @return the new encounter UUID
     */
    public static UUID startEncounter(EncounterContext context) {
        // This registers the encounter in PREPARING state only. The caller still has to activate
        // it, otherwise boss deaths will not trigger victory.
        return EncounterManager.start(context);
    }

    /** Mark an encounter as victory — fires {@link EncounterEvents.Ended}. */
    public static void endVictory(UUID encounterId) {
        EncounterManager.victory(encounterId);
    }

    /** Mark an encounter as failed. */
    public static void endFailure(UUID encounterId) {
        EncounterManager.failure(encounterId);
    }

    /** Abort an encounter with a reason. */
    public static void abort(UUID encounterId, String reason) {
        EncounterManager.abort(encounterId, reason);
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    /**
     * Get the active encounter UUID for a player, or {@code null}.
     */
    public static UUID getActiveEncounter(Player player) {
        // The value comes from the reverse index. A player present in several encounters maps only
        // to the one that was started last.
        return EncounterManager.playerEncounter.get(player.m_20148_());
    }

    /**
     * Return {@code true} if the player has an active encounter.
     */
    public static boolean isInEncounter(Player player) {
        return getActiveEncounter(player) != null;
    }

    /**
     * Get the state of a player's active encounter, or {@link EncounterState#INACTIVE}.
     */
    public static EncounterState getEncounterState(Player player) {
        UUID id = getActiveEncounter(player);
        if (id == null) return EncounterState.INACTIVE;
        // This check covers an index entry whose encounter has already been removed from the
        // active map.
        EncounterManager.ActiveEncounter ae = EncounterManager.active.get(id);
        return ae != null ? ae.state : EncounterState.INACTIVE;
    }

    /**
     * Get the context of a player's active encounter, or {@code null}.
     */
    public static EncounterContext getEncounterContext(Player player) {
        UUID id = getActiveEncounter(player);
        if (id == null) return null;
        EncounterManager.ActiveEncounter ae = EncounterManager.active.get(id);
        return ae != null ? ae.context : null;
    }
}
