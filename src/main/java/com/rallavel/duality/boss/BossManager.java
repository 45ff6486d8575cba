package com.rallavel.duality.boss;

import com.rallavel.duality.Duality;
import com.rallavel.duality.codex.CodexAPI;
import com.rallavel.duality.codex.CodexDiscoveryState;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side lifecycle engine for boss state mutation.
 *
 * <h3>Concurrency</h3>
 * All write operations ({@link #spawn}, {@link #setState}, {@link #despawn}, etc.)
 * must be called on the server thread. Read operations ({@link #getContext},
 * {@link #getAllContexts}) are safe to call from any thread because they operate
 * on immutable snapshots.
 *
 * <h3>Ownership</h3>
 * This class is the <b>sole</b> writer of {@link BossContext} snapshots.
 * Subsystems (encounter, quest, item) must never mutate boss state directly —
 * they read via {@link BossAPI} and request mutations through this class only.
 *
 * <h3>Entity lifecycle</h3>
 * The manager does not hold references to live entities; it tracks bosses by UUID only.
 *
 * <h3>Cleanup</h3>
 * DEFEATED bosses remain in the internal map for {@link #TERMINAL_RETENTION_TICKS}
 * ticks so external systems (rewards, quests) have time to query final state. After
 * that window they are removed automatically.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class BossManager {

    /** Ticks DEFEATED bosses are retained before auto-removal. */
    private static final long TERMINAL_RETENTION_TICKS = 200L;

    /** Internal mutable store. Only mutated on the server thread. */
    static final Map<UUID, ActiveBoss> active = new ConcurrentHashMap<>();

    private BossManager() {}

    // ── Spawn ─────────────────────────────────────────────────────────────────

    public static void spawn(BossContext context) {
        UUID id = context.getBossUuid();
        // A UUID that is already tracked is ignored. The old context is kept and no BossSpawned is
        // posted.
        if (active.containsKey(id)) return;

        ActiveBoss ab = new ActiveBoss(context);
        // The map entry is stored before the event is posted, so BossSpawned listeners can already
        // look the boss up.
        active.put(id, ab);
        MinecraftForge.EVENT_BUS.post(new BossEvents.BossSpawned(context));
        Duality.LOGGER.debug("Boss spawned: {} profile={}", id, context.getProfile().getBossId());
    }

    // ── State mutations ───────────────────────────────────────────────────────

    public static void setState(UUID bossUuid, BossState newState) {
        ActiveBoss ab = active.get(bossUuid);
        if (ab == null) return;

        BossState old = ab.context.getState();
        // Setting the same state again does nothing and posts no events.
        if (old == newState) return;

        BossContext newCtx = ab.context.toBuilder().state(newState).build();
        // The new snapshot is stored before events fire, so listeners that query the manager see
        // the new state.
        ab.context = newCtx;

        MinecraftForge.EVENT_BUS.post(new BossEvents.BossStateChanged(newCtx, old, newState));
        Duality.LOGGER.debug("Boss state: {} {}\u00e2\u2020\u2019{}", bossUuid, old, newState);

        // State-specific events follow BossStateChanged and carry the same snapshot.
        switch (newState) {
            case ENGAGED  -> MinecraftForge.EVENT_BUS.post(new BossEvents.BossEncounterStarted(newCtx));
            case ENRAGED  -> MinecraftForge.EVENT_BUS.post(new BossEvents.BossEnraged(newCtx, "threshold"));
            case DEFEATED -> MinecraftForge.EVENT_BUS.post(new BossEvents.BossDefeated(newCtx));
            default       -> {}
        }
    }

    // ── Phase mutations ───────────────────────────────────────────────────────

    /**
     * Transitions the boss to the given phase. Fires {@link BossEvents.BossPhaseChanged}.
     * If the boss is currently ENGAGED or ENRAGED, also sets state to TRANSITION.
     */
    public static void setPhase(UUID bossUuid, ResourceLocation newPhase) {
        ActiveBoss ab = active.get(bossUuid);
        if (ab == null) return;

        ResourceLocation old = ab.context.getPhase();
        if (old.equals(newPhase)) return;

        // BossPhase.DEFEATED and BossState.DEFEATED are independent. Changing one never changes
        // the other.
        BossContext newCtx = ab.context.toBuilder().phase(newPhase).build();
        ab.context = newCtx;

        MinecraftForge.EVENT_BUS.post(new BossEvents.BossPhaseChanged(newCtx, old, newPhase));
        Duality.LOGGER.debug("Boss phase: {} {}\u00e2\u2020\u2019{}", bossUuid, old, newPhase);

        // Enter the TRANSITION state while the phase changes
        if (ab.context.getState() == BossState.ENGAGED || ab.context.getState() == BossState.ENRAGED) {
            // The state check reads ab.context after BossPhaseChanged listeners have run. A
            // listener that changed the state therefore affects whether TRANSITION is entered.
            // Entering it goes through setState, which posts its own events.
            setState(bossUuid, BossState.TRANSITION);
        }
    }

    // ── HP updates ────────────────────────────────────────────────────────────

    public static void setHp(UUID bossUuid, float currentHp, float maxHp) {
        ActiveBoss ab = active.get(bossUuid);
        if (ab == null) return;
        // Posts no event. Values are stored as given, with no clamping of currentHp to maxHp.
        ab.context = ab.context.toBuilder().currentHp(currentHp).maxHp(maxHp).build();
    }

    // ── Participant tracking ──────────────────────────────────────────────────

    public static void setEncounter(UUID bossUuid, UUID encounterId) {
        ActiveBoss ab = active.get(bossUuid);
        if (ab == null) return;
        ab.context = ab.context.toBuilder().encounterId(encounterId).build();
    }

    public static void addParticipant(UUID bossUuid, UUID playerId) {
        ActiveBoss ab = active.get(bossUuid);
        if (ab == null) return;
        // The snapshot set is read-only, so the player is added to a copy. The builder then merges
        // that copy with the same set.
        Set<UUID> updated = new HashSet<>(ab.context.getParticipants());
        updated.add(playerId);
        ab.context = ab.context.toBuilder().participants(updated).build();
    }

    // ── Despawn ───────────────────────────────────────────────────────────────

    /**
     * Removes a boss from the active map. Fires {@link BossEvents.BossDespawned}.
     *
     * @param reason human-readable despawn reason (for events / logging)
     */
    public static void despawn(UUID bossUuid, String reason) {
        // The boss is removed before events are posted, so listeners cannot find it through
        // getContext and a second despawn for the same UUID does nothing.
        ActiveBoss ab = active.remove(bossUuid);
        if (ab == null) return;

        // DESPAWNING exists only in this event snapshot; it is never stored in the map.
        BossContext finalCtx = ab.context.toBuilder().state(BossState.DESPAWNING).build();
        MinecraftForge.EVENT_BUS.post(new BossEvents.BossStateChanged(finalCtx, ab.context.getState(), BossState.DESPAWNING));
        MinecraftForge.EVENT_BUS.post(new BossEvents.BossDespawned(finalCtx, reason));
        Duality.LOGGER.debug("Boss despawned: {} reason={}", bossUuid, reason);
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    /** Returns a snapshot of the boss's current context, or null if not active. */
    public static BossContext getContext(UUID bossUuid) {
        ActiveBoss ab = active.get(bossUuid);
        return ab != null ? ab.context : null;
    }

    /** Returns an unmodifiable snapshot of all currently active boss contexts. */
    public static List<BossContext> getAllContexts() {
        // Reads a weakly consistent view of the concurrent map, so writes made during the call may
        // or may not appear.
        return active.values().stream()
            .map(ab -> ab.context)
            .toList();
    }

    /** Returns true if the given boss UUID is currently tracked. */
    public static boolean isActive(UUID bossUuid) {
        return active.containsKey(bossUuid);
    }

    // ── Forge event handlers ──────────────────────────────────────────────────

    /**
     * Listens for encounter starts. For each tracked boss in the encounter, records the
     * encounter ID and its participants in the boss context.
     */
    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        for (UUID entityId : event.getContext().getEntityIds()) {
            // Entities in the encounter that are not tracked bosses are skipped.
            ActiveBoss ab = active.get(entityId);
            if (ab != null) {
                setEncounter(entityId, event.getContext().getEncounterId());
                // Add all participants
                for (UUID pid : event.getContext().getParticipantIds()) {
                    addParticipant(entityId, pid);
                }
                // Transition from IDLE → ENGAGED if not already
                if (ab.context.getState() == BossState.IDLE) {
                    setState(entityId, BossState.ENGAGED);
                }
            }
        }
    }

    /**
     * Detects boss entity death. When a LivingEntity dies and it's tracked:
     * <ul>
     *   <li>Transitions to {@link BossState#DEFEATED}</li>
     *   <li>Unlocks the boss's Codex bestiary entry for all nearby server players</li>
     *   <li>Triggers death particles and sound at the boss's last location</li>
     *   <li>Schedules auto-removal after {@link #TERMINAL_RETENTION_TICKS} ticks</li>
     * </ul>
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        // The client side has its own death events; only the server mutates boss state.
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity entity = event.getEntity();

        ActiveBoss ab = active.get(entity.m_20148_());
        // Deaths of bosses that are not in an active state are ignored, so a DEFEATED boss is not
        // handled twice.
        if (ab == null || !ab.context.getState().isActive()) return;

        setState(entity.m_20148_(), BossState.DEFEATED);
        // The retention clock starts at the current server tick count and is checked in
        // onServerTick.
        defeatedTimestamps.put(entity.m_20148_(), (long) entity.m_20194_().m_129921_());

        if (entity.m_9236_() instanceof ServerLevel sl) {
            // Unlock Codex bestiary entry for all nearby server players
            for (Player p : sl.m_6907_()) {
                // Compared against 64 squared, which is 4096, so players within 64 blocks get the
                // entry.
                if (p.m_20280_(entity) < 64 * 64) {
                    CodexAPI.unlock(p, "bestiary." + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString().replace(':', '.'), CodexDiscoveryState.DISCOVERED,
                        "boss_kill", ab.context.getThreatTier());
                }
            }

            // Death particles at last position
            double x = entity.m_20185_(), y = entity.m_20186_(), z = entity.m_20189_();
            // Scattered burst around the body
            for (int i = 0; i < 35; i++) {
                // x and z are jittered by up to 1 block each way; y rises 0.08 per particle,
                // reaching 2.72 over 35 particles.
                sl.m_8767_(ParticleTypes.f_123745_,
                    x + (Math.random() - 0.5) * 2, y + i * 0.08, z + (Math.random() - 0.5) * 2,
                    1, 0, 0.1, 0, 0);
            }
            // Rising column
            for (int i = 0; i < 20; i++) {
                // Stacked straight up, 0.15 apart, to 2.85 over 20 particles.
                sl.m_8767_(ParticleTypes.f_123810_,
                    x, y + i * 0.15, z, 1, 0.1, 0.05, 0.1, 0);
            }

            sl.m_5594_(null, entity.m_20183_(), SoundEvents.f_12513_,
                SoundSource.PLAYERS, 0.7f, 0.7f);

            // Drop unique boss item based on entity type
            if (entity instanceof WitherBoss) {
                entity.m_19998_(ModItems.WITHERED_HEART.get());
            } else if (entity instanceof EnderDragon) {
                entity.m_19998_(ModItems.DRAGON_SOUL.get());
            } else if (entity instanceof Warden) {
                entity.m_19998_(ModItems.ECHO_CORE.get());
            }
        }
    }

    /**
     * Despawns the boss framework context when a boss entity leaves the level
     * without being defeated.
     *
     * <p>Ignored if the boss is already in a terminal state (e.g. {@link BossState#DEFEATED}).
     * If the boss manager has no record of this UUID it is a no-op.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only server-side departures matter, because the manager is written on the server thread.
        if (event.getLevel().m_5776_()) return;
        UUID id = event.getEntity().m_20148_();
        ActiveBoss ab = active.get(id);
        if (ab == null) return;
        // A defeated boss leaving is expected, so its entry stays until retention expiry removes
        // it.
        if (ab.context.getState().isTerminal()) return; // already defeated — expected removal
        despawn(id, "entity_left_level");
        Duality.LOGGER.debug("BossManager: boss {} left level \u00e2\u20ac\u201d despawned", id);
    }

    /**
     * Server tick at which each boss was defeated. Terminal entries are held briefly
     * so quest/reward systems can query them, then removed in {@link #onServerTick}.
     */
    private static final Map<UUID, Long> defeatedTimestamps = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return;

        long now = event.getServer().m_129921_();
        List<UUID> expired = new ArrayList<>();

        // Expired IDs are collected first and removed afterwards, rather than mutating the map
        // inside this loop.
        for (Map.Entry<UUID, Long> entry : defeatedTimestamps.entrySet()) {
            // 200 ticks is about 10 seconds at the standard 20 ticks per second.
            if (now - entry.getValue() >= TERMINAL_RETENTION_TICKS) {
                expired.add(entry.getKey());
            }
        }

        for (UUID id : expired) {
            defeatedTimestamps.remove(id);
            ActiveBoss ab = active.get(id);
            // Despawns only if the boss is still tracked and terminal. Otherwise the timestamp is
            // dropped without despawning.
            if (ab != null && ab.context.getState().isTerminal()) {
                despawn(id, "retention_expired");
            }
        }
    }

    /**
     * Clears all active bosses when the server stops.
     * Ensures no stale data lingers between server sessions.
     */
    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // The key set is copied because despawn removes entries while this loop runs. Each boss
        // still gets despawn events.
        for (UUID id : new ArrayList<>(active.keySet())) {
            despawn(id, "Server stopping");
        }
        // The map should already be empty here; clearing it covers anything added while the loop
        // ran. defeatedTimestamps is not cleared here.
        active.clear();
    }

    // ── Internal state holder ─────────────────────────────────────────────────

    static class ActiveBoss {
        /**
         * Replaced with a new snapshot on each write and never mutated in place, so readers always
         * see a whole context.
         */
        BossContext context;

        ActiveBoss(BossContext context) { this.context = context; }
    }
}
