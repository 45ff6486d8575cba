/*
 * Tracks world events from creation to a terminal state and drives them from the server tick.
 * Events enter through create() and start(), which are called by the periodic trigger check and by
 * the presence, encounter and threat hooks. Encounter and presence ids are mapped to event ids so
 * a later encounter result can find its event. Each END tick ends ACTIVE events past their profile
 * duration, spawns their due waves, completes ENDING ones, and purges terminal entries about ten
 * seconds after they ended. Reaching FINISHED hands out profile loot and codex unlocks, and every
 * transition is posted on the Forge event bus.
 */
package com.rallavel.duality.worldevent;

import com.rallavel.duality.Duality;
import com.rallavel.duality.codex.CodexAPI;
import com.rallavel.duality.codex.CodexDiscoveryState;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.loot.LootEvents;
import com.rallavel.duality.loot.LootManager;
import com.rallavel.duality.loot.LootResult;
import com.rallavel.duality.presence.PresenceEvents;
import com.rallavel.duality.threat.ThreatEvents;
import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Singleton authority for world-event lifecycle.
 *
 * <h3>Lifecycle</h3>
 * <pre>
 *   create()  → PREPARING → start() → ACTIVE → beginEnding() → ENDING → FINISHED
 *   finish()  → FINISHED (from any non-terminal state)
 *   abort()   → FAILED   (from any non-terminal state)
 * </pre>
 *
 * <h3>Registry / lookup</h3>
 * <ul>
 *   <li>{@link #events} – keyed by eventId.</li>
 *   <li>{@link #encounterEvents} – keyed by encounterId for encounter-eruption lookbacks.</li>
 *   <li>{@link #presenceEvents} – keyed by presenceId for presence-surge lookbacks.</li>
 * </ul>
 *
 * <h3>Reward emission</h3>
 * When an event reaches FINISHED the manager reads its {@link WorldEventProfile},
 * generates loot through {@link LootManager}, and unlocks the mapped codex entry
 * for all players within the event radius.
 *
 * <h3>Periodic triggers</h3>
 * Each tick the manager evaluates registered periodic profiles whose trigger
 * interval has elapsed, rolling for chance-based activation.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class WorldEventManager {

    // ── Storage ────────────────────────────────────────────────────────────

    static final Map<UUID, ActiveWorldEvent> events = new ConcurrentHashMap<>();

    /** encounterId → eventId. */
    static final Map<UUID, UUID> encounterEvents = new ConcurrentHashMap<>();

    /** presenceId → eventId. */
    static final Map<UUID, UUID> presenceEvents = new ConcurrentHashMap<>();

    /** Terminal events kept briefly for introspection. */
    static final Map<UUID, Long> terminalTimestamps = new ConcurrentHashMap<>();
    private static final long TERMINAL_RETENTION_TICKS = 200; // 10 s

    // ── Periodic trigger state ────────────────────────────────────────────

    private static int periodicTickCounter;
    /** eventTypeId → last tick number when trigger was evaluated. */
    private static final Map<ResourceLocation, Integer> lastTriggerCheck = new ConcurrentHashMap<>();

    /** Mob types that must never be spawned by world event waves. */
    private static final Set<Class<?>> WAVE_EXCLUDED_TYPES = Set.of(
            EnderDragon.class,
            WitherBoss.class,
            Warden.class
    );

    private WorldEventManager() {}

    // ── Creation / start / end ─────────────────────────────────────────────

    public static UUID create(WorldEventContext context) {
        // The event id comes from the context, so a context whose id is already in the map
        // replaces the stored event and its state. The new event stays PREPARING until start() is
        // called, and every caller in this class calls start() straight after.
        UUID id = context.getEventId();
        ActiveWorldEvent awe = new ActiveWorldEvent(context, WorldEventState.PREPARING);
        events.put(id, awe);

        // Lookup entries are only made for ids the context carries. terminate() removes them
        // again, so these maps only point at events that have not reached a terminal state.
        if (context.getEncounterId() != null) {
            encounterEvents.put(context.getEncounterId(), id);
        }
        if (context.getPresenceId() != null) {
            presenceEvents.put(context.getPresenceId(), id);
        }

        MinecraftForge.EVENT_BUS.post(new WorldEventEvents.Created(context));
        Duality.LOGGER.debug("WorldEvent created: {} type={} threat={}",
                id, context.getEventType(), context.getThreatTier());
        return id;
    }

    public static void start(UUID eventId) {
        ActiveWorldEvent awe = events.get(eventId);
        // Only a PREPARING event can start, so an unknown id or a repeated call does nothing.
        // StateChanged is posted before Started, so listeners see ACTIVE in both.
        if (awe == null || awe.state != WorldEventState.PREPARING) return;

        WorldEventState old = awe.state;
        awe.state = WorldEventState.ACTIVE;
        WorldEventContext ctx = awe.context;

        MinecraftForge.EVENT_BUS.post(new WorldEventEvents.StateChanged(ctx, old, WorldEventState.ACTIVE));
        MinecraftForge.EVENT_BUS.post(new WorldEventEvents.Started(ctx));
        Duality.LOGGER.debug("WorldEvent started: {}", eventId);
    }

    public static void beginEnding(UUID eventId) {
        ActiveWorldEvent awe = events.get(eventId);
        // Only ACTIVE events move to ENDING here. The entry stays in the map, and onServerTick
        // turns it into FINISHED on the next END tick.
        if (awe == null || awe.state != WorldEventState.ACTIVE) return;

        WorldEventState old = awe.state;
        awe.state = WorldEventState.ENDING;
        WorldEventContext ctx = awe.context;

        MinecraftForge.EVENT_BUS.post(new WorldEventEvents.StateChanged(ctx, old, WorldEventState.ENDING));
        Duality.LOGGER.debug("WorldEvent ending: {}", eventId);
    }

    public static void finish(UUID eventId) {
        ActiveWorldEvent awe = events.get(eventId);
        // Terminal events are left untouched, so a second finish, or an abort after finish, does
        // nothing while the entry is still retained.
        if (awe == null || awe.state.isTerminal()) return;

        // An ACTIVE event passes through ENDING first, so listeners get ACTIVE to ENDING and then
        // ENDING to FINISHED, the same two changes the tick path produces. A PREPARING or ENDING
        // event goes straight to FINISHED. Unlike the tick path, this completes at once instead of
        // one tick later.
        if (awe.state == WorldEventState.ACTIVE) {
            beginEnding(eventId); // commit to ending
            awe = events.get(eventId); // re-fetch after beginEnding
        }
        terminate(awe, WorldEventState.FINISHED);
    }

    public static void abort(UUID eventId, String reason) {
        ActiveWorldEvent awe = events.get(eventId);
        // FAILED goes through the same terminate path as FINISHED, including lookup cleanup and
        // retention, but never gives rewards.
        if (awe == null || awe.state.isTerminal()) return;
        Duality.LOGGER.debug("WorldEvent aborted: {} reason={}", eventId, reason);
        terminate(awe, WorldEventState.FAILED);
    }

    private static void terminate(ActiveWorldEvent awe, WorldEventState terminalState) {
        WorldEventState old = awe.state;
        // The entry is not removed from events here. It keeps its terminal state until the purge
        // in onServerTick, which is what lets finish and abort ignore repeat calls.
        awe.state = terminalState;
        WorldEventContext ctx = awe.context;
        UUID id = ctx.getEventId();

        // Clean up lookups
        if (ctx.getEncounterId() != null) encounterEvents.remove(ctx.getEncounterId());
        if (ctx.getPresenceId() != null) presenceEvents.remove(ctx.getPresenceId());

        // The value is wall-clock milliseconds, not ticks, because the purge compares it against
        // System.currentTimeMillis().
        terminalTimestamps.put(id, System.currentTimeMillis());

        // Both notifications are posted before any reward is given, so Ended listeners run before
        // loot and codex unlocks.
        MinecraftForge.EVENT_BUS.post(new WorldEventEvents.StateChanged(ctx, old, terminalState));
        MinecraftForge.EVENT_BUS.post(new WorldEventEvents.Ended(ctx, terminalState));

        // FINISHED → emit rewards
        if (terminalState == WorldEventState.FINISHED) {
            // Rewards need both the profile_id metadata and a registered profile. If either is
            // missing, the event finishes with no loot and no codex unlock.
            String profileIdStr = ctx.getMetadata("profile_id", String.class);
            if (profileIdStr != null) {
                WorldEventProfile profile = WorldEventRegistry.get(new ResourceLocation(profileIdStr));
                if (profile != null) {
                    // Loot
                    if (!profile.getLootTags().isEmpty()) {
                        // Each generated result is posted as its own LootGenerated event with a
                        // null second argument, and delivery is left to listeners.
                        List<LootResult> results = LootManager.generateFromTags(
                                profile.getLootTags(), profile.getThreatTier());
                        for (LootResult result : results) {
                            MinecraftForge.EVENT_BUS.post(new LootEvents.LootGenerated(result, null));
                        }
                    }

                    // Codex unlock
                    if (profile.getCodexEntryId() != null && !profile.getCodexEntryId().isEmpty()) {
                        // Only players in the level whose dimension id matches the event's
                        // dimension are considered, and the loop stops after that level.
                        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                        if (server != null) {
                            for (ServerLevel sl : server.m_129785_()) {
                                if (sl.m_46472_().m_135782_().equals(ctx.getDimension())) {
                                    // The squared distance is compared against the squared radius,
                                    // measured from the center block's integer coordinates. With
                                    // radius 64 a player qualifies up to 4096 squared, that is 64
                                    // blocks in a straight line.
                                    for (ServerPlayer sp : sl.m_8795_(p ->
                                            p.m_20275_(ctx.getCenter().m_123341_(), ctx.getCenter().m_123342_(), ctx.getCenter().m_123343_())
                                                    <= ctx.getRadius() * ctx.getRadius())) {
                                        CodexAPI.unlock(sp, profile.getCodexEntryId(),
                                                CodexDiscoveryState.DISCOVERED,
                                                "world_event_completed",
                                                profile.getThreatTier());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        Duality.LOGGER.debug("WorldEvent terminated: {} state={}", id, terminalState);
    }

    // ── Per-tick processing ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both START and END phases. Only END is handled, so the counter
        // and every event advance once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        // This counter is the clock for periodic triggers, and it restarts from zero after each
        // server stop.
        periodicTickCounter++;

        // Periodic triggers
        evaluatePeriodicTriggers();

        // Runtime event ticking (one per loaded level)
        tickRuntimeEvents();

        // The time is captured once, before events are processed, and is used only for the purge
        // below.
        long now = System.currentTimeMillis();

        for (Map.Entry<UUID, ActiveWorldEvent> entry : events.entrySet()) {
            ActiveWorldEvent awe = entry.getValue();
            UUID eventId = entry.getKey();

            // An ENDING event here was moved there by beginEnding, either on an earlier tick or
            // earlier in this loop, and it now completes with rewards.
            if (awe.state == WorldEventState.ENDING) {
                // Complete the ending
                terminate(awe, WorldEventState.FINISHED);
            } else if (awe.state == WorldEventState.ACTIVE) {
                // elapsedTicks only grows while the event is ACTIVE, so time spent PREPARING does
                // not count toward duration or waves.
                awe.elapsedTicks++;

                // Check duration
                String profileIdStr = awe.context.getMetadata("profile_id", String.class);
                WorldEventProfile profile = null;
                if (profileIdStr != null) {
                    profile = WorldEventRegistry.get(new ResourceLocation(profileIdStr));
                }

                // A duration of zero or less means no time limit. On the tick the duration is
                // reached, no wave is spawned. With duration 600 the event goes ENDING when
                // elapsedTicks hits 600 and FINISHED one tick later.
                if (profile != null && profile.getDurationTicks() > 0
                        && awe.elapsedTicks >= profile.getDurationTicks()) {
                    beginEnding(eventId);
                } else if (profile != null && profile.getWaveConfig().hasWaves()) {
                    tickWaves(awe, profile.getWaveConfig());
                }
            }
        }

        // Purge old terminal events
        List<UUID> toRemove = new ArrayList<>();
        // Entries are collected first and removed afterwards. Anything terminated at least 10,000
        // ms ago leaves both events and terminalTimestamps.
        for (Map.Entry<UUID, Long> entry : terminalTimestamps.entrySet()) {
            if (now - entry.getValue() >= 10_000) {
                toRemove.add(entry.getKey());
            }
        }
        for (UUID id : toRemove) {
            events.remove(id);
            terminalTimestamps.remove(id);
        }
    }

    // ── Runtime event ticking ─────────────────────────────────────────────

    /**
     * Drive the {@link WorldEventRegistry} runtime events for all loaded levels
     * so strategy-based events can update their internal state and apply
     * gameplay effects each tick.
     */
    private static void tickRuntimeEvents() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Every loaded level is ticked, whether or not this manager holds an event in it.
        for (ServerLevel sl : server.m_129785_()) {
            WorldEventRegistry.tickActiveEvents(sl);
        }
    }

    // ── Wave spawning ─────────────────────────────────────────────────────

    private static void tickWaves(ActiveWorldEvent awe, WorldEventProfile.WaveConfig waves) {
        // Once all configured waves are out, nothing more is done for this event.
        if (awe.wavesSpawned >= waves.waveCount()) return;

        int ticksPerWave = waves.intervalTicks();
        if (ticksPerWave <= 0) ticksPerWave = 200; // 10 s default

        // Waves fall due by elapsed time rather than by call count. With an interval of 200 and
        // 450 elapsed ticks, 450 / 200 gives 2 waves due. So the first wave comes one interval
        // after start, the loop catches up if several are owed, and the cap to waveCount stops
        // overshoot.
        int expectedWaves = awe.elapsedTicks / ticksPerWave;
        expectedWaves = Math.min(expectedWaves, waves.waveCount());

        while (awe.wavesSpawned < expectedWaves) {
            spawnWave(awe, waves);
            // wavesSpawned is raised after spawnWave returns even when spawnWave rejected the
            // wave, so a rejected wave still counts as spent.
            awe.wavesSpawned++;
        }
    }

    private static void spawnWave(ActiveWorldEvent awe, WorldEventProfile.WaveConfig waves) {
        String mobType = waves.mobType();
        int count = waves.mobCount();
        // A missing mob type or a count of zero or less makes the wave do nothing, without a log
        // line.
        if (mobType == null || mobType.isEmpty() || count <= 0) return;

        ResourceLocation mobRl = new ResourceLocation(mobType);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(mobRl);
        // The registry answers an unknown id with its default type, so presence is asked for.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(mobRl)) {
            Duality.LOGGER.warn("WorldEvent wave: unknown mob type {}", mobType);
            return;
        }

        // The level is found by matching the event's dimension id. If there is no server or no
        // loaded level matches, nothing spawns.
        ServerLevel level = null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerLevel sl : server.m_129785_()) {
                if (sl.m_46472_().m_135782_().equals(awe.context.getDimension())) {
                    level = sl;
                    break;
                }
            }
        }
        if (level == null) return;

        // getBaseClass answers Entity for every type, so a made instance is asked instead.
        Entity probe = type.m_20615_(level);
        // Reject excluded mob types (bosses); isInstance also catches subclasses of the excluded bosses.
        for (Class<?> excluded : WAVE_EXCLUDED_TYPES) {
            if (excluded.isInstance(probe)) {
                Duality.LOGGER.error("WorldEvent wave REJECTED: mob type {} is excluded (boss). "
                        + "Profile '{}' waveMobType config.",
                        mobType, awe.context.getEventType());
                return;
            }
        }

        // Reject non-Mob entity types (projectiles, world drops, etc.)
        if (!(probe instanceof Mob)) {
            // A null probe also ends here, since null is not an instance of Mob.
            Duality.LOGGER.error("WorldEvent wave REJECTED: mob type {} is not a Mob. "
                    + "Profile '{}' waveMobType config.",
                    mobType, awe.context.getEventType());
            return;
        }

        // The probe above is only inspected and never added to the level. Each wave mob is a fresh
        // instance.
        BlockPos center = awe.context.getCenter();
        for (int i = 0; i < count; i++) {
            // Each mob gets its own random angle and a distance between 0.3 and 1.0 of the radius.
            // With radius 40, mobs land 12 to 40 blocks out horizontally, never at the center.
            // Height is the center's y as is, with no ground search.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double dist = awe.context.getRadius() * (0.3 + level.f_46441_.m_188500_() * 0.7);
            double x = center.m_123341_() + Math.cos(angle) * dist;
            double z = center.m_123343_() + Math.sin(angle) * dist;
            double y = center.m_123342_();

            Entity created = type.m_20615_(level);
            if (created instanceof Mob mob) {
                // The mob gets a random yaw from 0 to 360 degrees and zero pitch.
                mob.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0f, 0.0f);
                // Forge's finalize-spawn hook runs with the EVENT spawn type and the difficulty at
                // the mob's block before the mob is added to the level.
                ForgeEventFactory.onFinalizeSpawn(
                        mob, level, level.m_6436_(mob.m_20183_()),
                        MobSpawnType.EVENT, null, null);
                level.m_7967_(mob);
            }
        }

        // The logged wave number adds one because tickWaves raises wavesSpawned only after this
        // method returns.
        Duality.LOGGER.debug("WorldEvent wave {} spawned: {}x {}",
                awe.wavesSpawned + 1, count, mobType);
    }

    // ── Periodic trigger evaluation ───────────────────────────────────────

    private static void evaluatePeriodicTriggers() {
        for (WorldEventProfile profile : WorldEventRegistry.getAll()) {
            // Only profiles with trigger type "periodic" and a positive interval take part.
            if (!"periodic".equals(profile.getTriggerType())) continue;
            if (profile.getTriggerIntervalTicks() <= 0) continue;

            ResourceLocation id = profile.getEventId();
            // A profile never checked counts from tick 0. With an interval of 1200, the first
            // check happens when periodicTickCounter reaches 1200, then at 2400, and so on.
            int lastCheck = lastTriggerCheck.getOrDefault(id, 0);
            if (periodicTickCounter - lastCheck < profile.getTriggerIntervalTicks()) continue;
            // The check time is stored before the active-event skip and the chance roll. So a
            // failed roll, or a type that is already running, waits a full interval before the
            // next try.
            lastTriggerCheck.put(id, periodicTickCounter);

            // Skip if an event of this type is already active
            if (WorldEventAPI.isEventTypeActive(profile.getEventId())) continue;

            // Roll chance
            double roll = ThreadLocalRandom.current().nextDouble();
            // nextDouble returns values from 0 inclusive to 1 exclusive. A chance of 0.25 fires on
            // about one check in four, 0 never fires, and 1 or more always fires.
            if (roll >= profile.getTriggerChance()) continue;

            // Resolve center
            BlockPos center = resolveCenter(profile);
            if (center == null) {
                Duality.LOGGER.warn("Periodic event {}: could not resolve center (strategy={})",
                        id, profile.getCenterStrategy());
                continue;
            }

            // Create and start
            WorldEventContext ctx = WorldEventContext.builder()
                    .eventType(profile.getEventId())
                    .threatTier(profile.getThreatTier())
                    .dimension(new ResourceLocation("overworld"))
                    .center(center)
                    .radius(profile.getRadius())
                    .startTime(System.currentTimeMillis())
                    .putMetadata("profile_id", profile.getEventId().toString())
                    .build();

            // Periodic events always use the overworld dimension id and carry profile_id, so
            // duration, waves and rewards can find their profile. They start at once.
            UUID eventId = create(ctx);
            start(eventId);
            Duality.LOGGER.info("Periodic world event triggered: {} at {}", id, center);
        }
    }

    private static BlockPos resolveCenter(WorldEventProfile profile) {
        String strategy = profile.getCenterStrategy();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;

        // "world_spawn" gives the overworld spawn position. Any other strategy value, including
        // null, takes the player path below.
        if ("world_spawn".equals(strategy)) {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld == null) return null;
            return overworld.m_220360_();
        }

        // Otherwise: a random overworld player, or the overworld spawn if nobody is online
        for (ServerLevel sl : server.m_129785_()) {
            // If no loaded level is the overworld, the loop ends without a match and the fixed
            // position 0, 64, 0 is returned.
            if (sl.m_46472_() == Level.f_46428_) {
                List<ServerPlayer> players = sl.m_6907_();
                if (players.isEmpty()) {
                    return sl.m_220360_();
                }
                // The center is the chosen player's block position at this moment.
                return players.get(
                        ThreadLocalRandom.current().nextInt(players.size()))
                        .m_20183_();
            }
        }
        return new BlockPos(0, 64, 0);
    }

    // ── Event hooks ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPresenceCreated(PresenceEvents.Created event) {
        // Only presence levels at ordinal 2 or above in their enum open a surge event, and only
        // when a profile of event type presence_surge is registered.
        if (event.getContext().getLevel().ordinal() < 2) return;

        WorldEventProfile profile = WorldEventRegistry.getByEventType("presence_surge");
        if (profile == null) return;

        // The presence id links the event so presenceEvents can find it. Dimension, center, radius
        // and threat tier are copied from the presence context.
        WorldEventContext ctx = WorldEventContext.builder()
                .eventType(profile.getEventId())
                .presenceId(event.getContext().getPresenceId())
                .threatTier(event.getContext().getThreatTier())
                .dimension(event.getContext().getDimension())
                .center(event.getContext().getOrigin())
                .radius(event.getContext().getRadius())
                .startTime(System.currentTimeMillis())
                .putMetadata("profile_id", profile.getEventId().toString())
                .putMetadata("presence_level", event.getContext().getLevel().name())
                .build();

        UUID eventId = create(ctx);
        start(eventId);
    }

    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        // Only encounters at LEGENDARY tier or higher erupt, and they use the fixed radius of 64
        // set below.
        if (!event.getContext().getThreatTier().isAtLeast(ThreatTier.LEGENDARY)) return;

        WorldEventProfile profile = WorldEventRegistry.getByEventType("encounter_eruption");
        if (profile == null) return;

        // The encounter id is stored so onEncounterEnded can map the encounter's end to this
        // event.
        WorldEventContext ctx = WorldEventContext.builder()
                .eventType(profile.getEventId())
                .encounterId(event.getContext().getEncounterId())
                .threatTier(event.getContext().getThreatTier())
                .dimension(event.getContext().getDimension())
                .center(event.getContext().getOrigin())
                .radius(64.0) // default encounter-eruption radius
                .startTime(System.currentTimeMillis())
                .putMetadata("profile_id", profile.getEventId().toString())
                .putMetadata("encounter_type", event.getContext().getEncounterType().toString())
                .build();

        UUID eventId = create(ctx);
        start(eventId);
    }

    @SubscribeEvent
    public static void onEncounterEnded(EncounterEvents.Ended event) {
        // A missing mapping means no eruption was made for this encounter, or its event has
        // already reached a terminal state, since terminate drops the entry.
        UUID worldEventId = encounterEvents.get(event.getContext().getEncounterId());
        if (worldEventId == null) return;

        // A victory finishes the event and pays out rewards. Any other end aborts it to FAILED,
        // with the final state in the reason.
        if (event.isVictory()) {
            finish(worldEventId);
        } else {
            abort(worldEventId, "Encounter ended in " + event.getFinalState());
        }
    }

    @SubscribeEvent
    public static void onThreatAssigned(ThreatEvents.Assigned event) {
        // Only a GODLIKE assignment opens an arrival event. It is centered on the entity's block
        // position in the entity's own dimension, with radius 128.
        if (event.getThreatTier() != ThreatTier.GODLIKE) return;

        WorldEventProfile profile = WorldEventRegistry.getByEventType("godlike_arrival");
        if (profile == null) return;

        WorldEventContext ctx = WorldEventContext.builder()
                .eventType(profile.getEventId())
                .threatTier(ThreatTier.GODLIKE)
                .dimension(event.getEntity().m_9236_().m_46472_().m_135782_())
                .center(event.getEntity().m_20183_())
                .radius(128.0)
                .startTime(System.currentTimeMillis())
                .putMetadata("profile_id", profile.getEventId().toString())
                .putMetadata("entity_name", event.getEntity().m_7755_().getString())
                .putMetadata("entity_uuid", event.getEntity().m_20148_().toString())
                .build();

        UUID eventId = create(ctx);
        start(eventId);
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // Keys are copied first so abort runs over a fixed list. Each event not yet terminal is
        // aborted to FAILED and posts its notifications before the maps are emptied.
        for (UUID id : new ArrayList<>(events.keySet())) {
            abort(id, "Server stopping");
        }
        // All maps and the tick counter are reset, so a later server in the same process starts
        // with no events and periodic checks counting from zero.
        events.clear();
        encounterEvents.clear();
        presenceEvents.clear();
        terminalTimestamps.clear();
        lastTriggerCheck.clear();
        periodicTickCounter = 0;
        // Clear runtime events so the next world doesn't inherit
        // stale strategy state.
        WorldEventRegistry.resetRuntimeEvents();
    }

    // ── Debug/test helpers ─────────────────────────────────────────────────

    /**
     * Debug hook that spawns a single wave of mobs using the supplied config,
     * going through the same path as regular wave spawning.
     */
    public static void debugSpawnWave(WorldEventContext ctx,
                                      WorldEventProfile.WaveConfig waves) {
        // The temporary event is never placed in events, so it gets no lifecycle. Its wavesSpawned
        // is zero, so the wave logs as number 1.
        ActiveWorldEvent awe = new ActiveWorldEvent(ctx, WorldEventState.ACTIVE);
        spawnWave(awe, waves);
    }

    /**
     * Debug hook that resolves the center position for a profile.
     */
    public static BlockPos debugResolveCenter(WorldEventProfile profile) {
        // This uses the same resolution as periodic triggers, including the null result without a
        // server and the 0, 64, 0 fallback.
        return resolveCenter(profile);
    }

    // ── Internal data ──────────────────────────────────────────────────────

    static class ActiveWorldEvent {
        /**
         * Holds one event's mutable runtime state. The lifecycle methods change state in place,
         * and only onServerTick and tickWaves change the two counters.
         */
        final WorldEventContext context;
        WorldEventState state;
        /**
         * elapsedTicks counts END ticks spent ACTIVE. wavesSpawned counts waves already handled,
         * and tickWaves keeps it at or below the profile's waveCount.
         */
        int elapsedTicks;
        int wavesSpawned;

        ActiveWorldEvent(WorldEventContext context, WorldEventState state) {
            this.context = context;
            this.state = state;
        }
    }
}
