/*
 * Runs one combat AI state machine per encounter or standalone entity, driven by the server tick.
 * Each ActiveCombat record lives in one of two concurrent maps keyed by UUID; onServerTick
 * advances every record each tick but acts only on every tenth. One state is handled per AI step:
 * OBSERVING snapshots the record's cached context into an observation and into memory, DECIDING
 * builds, scores and picks candidates, EXECUTING posts the choice and arms a cooldown, and
 * RECOVERING counts that cooldown down. Encounter start events at LEGENDARY tier or above call
 * init, while encounter end and server stop call shutdown. CombatAPI reads and changes these same
 * records through the package-private map.
 */
package com.rallavel.duality.combat;

import com.rallavel.duality.Duality;
import com.rallavel.duality.elite.EliteAPI;
import com.rallavel.duality.elite.EliteProfile;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.encounter.EncounterState;
import com.rallavel.duality.presence.PresenceLevel;
import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central lifecycle manager for all combat AI instances.
 *
 * <p>Manages initialization, tick-driven execution, decision routing,
 * and shutdown for per-encounter and per-entity combat AI.</p>
 *
 * <p><b>Server-side only.</b></p>
 *
 * <h3>Tick Pipeline (every 10 ticks / 0.5s):</h3>
 * <ol>
 *   <li>OBSERVING → snapshot combat state into CombatObservation</li>
 *   <li>EVALUATING → transition to DECIDING</li>
 *   <li>DECIDING → generate candidate decisions, score, select best</li>
 *   <li>EXECUTING → post the chosen decision event</li>
 *   <li>RECOVERING → wait cooldown, then return to OBSERVING</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class CombatManager {

    /** Tick interval between AI evaluations (every 10 ticks = 0.5s). */
    private static final int AI_TICK_INTERVAL = 10;

    /**
     * Keyed by encounter id and package-private so CombatAPI can read it. ConcurrentHashMap lets
     * init and shutdown add or remove entries while onServerTick iterates, without a
     * ConcurrentModificationException.
     */
    static final Map<UUID, ActiveCombat> active = new ConcurrentHashMap<>();
    /**
     * Kept apart from the encounter map, so CombatAPI lookups by encounter id never see these
     * entity-keyed records.
     */
    static final Map<UUID, ActiveCombat> entityCombat = new ConcurrentHashMap<>();

    private CombatManager() {}

    // ─── State ───────────────────────────────────────────────────────────────

    static class ActiveCombat {
        final UUID encounterId;
        final CombatProfile profile;
        final CombatMemory memory;
        CombatState state;
        /**
         * Counts every server tick since this record was created, so records started at different
         * ticks reach their AI steps on different ticks.
         */
        int tickCounter;
        /**
         * Held in server ticks: EXECUTING sets it from the profile, RECOVERING subtracts
         * AI_TICK_INTERVAL per AI step, and CombatAPI.requestEvaluation can zero it.
         */
        int decisionCooldown;
        CombatObservation lastObservation;
        CombatDecision lastDecision;
        /**
         * observe copies this field and the three below it into every observation, so observations
         * carry whatever values these hold at that moment.
         */
        ThreatTier lastThreatTier = ThreatTier.COMMON;
        PresenceLevel lastPresenceLevel = PresenceLevel.CALM;
        EncounterState lastEncounterState = EncounterState.INACTIVE;
        long encounterDuration;

        ActiveCombat(UUID encounterId, CombatProfile profile) {
            this.encounterId = encounterId;
            this.profile = profile;
            this.memory = new CombatMemory(profile.getMaxMemoryEntries());
            // Starting at IDLE means init's move to OBSERVING passes through canTransitionTo and
            // posts a StateChanged event like any other transition.
            this.state = CombatState.IDLE;
        }
    }

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    /**
     * Initializes combat AI for an encounter.
     */
    public static void init(UUID encounterId, CombatProfile profile) {
        ActiveCombat ac = new ActiveCombat(encounterId, profile);
        // A second init with the same id replaces the earlier record in the map, and the replaced
        // record gets no move to IDLE.
        active.put(encounterId, ac);
        // Done after the put, so a StateChanged listener that queries CombatAPI already finds the
        // new record.
        transition(ac, CombatState.OBSERVING);
        Duality.LOGGER.debug("Combat AI initialized: encounter={} profile={}",
            encounterId, profile.getProfileId());
    }

    /**
     * Initializes combat AI for a standalone entity (outside encounter context).
     */
    public static void initForEntity(UUID entityId, CombatProfile profile) {
        ActiveCombat ac = new ActiveCombat(entityId, profile);
        entityCombat.put(entityId, ac);
        transition(ac, CombatState.OBSERVING);
        Duality.LOGGER.debug("Combat AI initialized (entity): entity={} profile={}",
            entityId, profile.getProfileId());
    }

    /**
     * Shuts down combat AI for an encounter.
     */
    public static void shutdown(UUID encounterId) {
        // Removing the record first takes it out of the tick loop before the IDLE transition posts
        // its event. An unknown id does nothing.
        ActiveCombat ac = active.remove(encounterId);
        if (ac != null) {
            transition(ac, CombatState.IDLE);
            Duality.LOGGER.debug("Combat AI shutdown: encounter={}", encounterId);
        }
    }

    /**
     * Shuts down combat AI for a standalone entity.
     */
    public static void shutdownEntity(UUID entityId) {
        ActiveCombat ac = entityCombat.remove(entityId);
        if (ac != null) {
            transition(ac, CombatState.IDLE);
            Duality.LOGGER.debug("Combat AI shutdown (entity): entity={}", entityId);
        }
    }

    // ─── State Transitions ───────────────────────────────────────────────────

    private static void transition(ActiveCombat ac, CombatState newState) {
        CombatState old = ac.state;
        // A same-state transition is a silent no-op, so no StateChanged event is posted.
        if (old == newState) return;

        // A refused transition is logged and leaves the state unchanged, so processTick runs the
        // same state branch again on the next AI step.
        if (!old.canTransitionTo(newState)) {
            Duality.LOGGER.warn("Combat AI invalid transition: {} \u00e2\u2020\u2019 {} for encounter={}",
                old, newState, ac.encounterId);
            return;
        }

        ac.state = newState;
        MinecraftForge.EVENT_BUS.post(
            new CombatEvents.StateChanged(old, newState, ac.profile));
    }

    // ─── AI Pipeline ─────────────────────────────────────────────────────────

    private static CombatObservation observe(ActiveCombat ac) {
        // Builds the observation only from fields cached on the record plus the wall-clock
        // timestamp.
        return CombatObservation.builder()
            .threatTier(ac.lastThreatTier)
            .presenceLevel(ac.lastPresenceLevel)
            .encounterState(ac.lastEncounterState)
            .encounterDurationTicks(ac.encounterDuration)
            .timestamp(System.currentTimeMillis())
            .build();
    }

    /**
     * Starts from 0.5, adds profile, observation and memory bonuses by decision type, then clamps
     * to 0..1. For example, with aggression 0.8 a melee attack scores 0.5 + 0.3 * 0.4 = 0.62, and
     * 0.82 if the target's health is critical.
     */
    private static double score(CombatDecision decision, CombatObservation obs,
                               CombatMemory memory, CombatProfile profile) {
        double score = 0.5; // Base score

        // Aggression affects offensive decisions
        if (isOffensiveType(decision.getDecisionType())) {
            score += (profile.getAggressionBias() - 0.5) * 0.4;
        }

        // Defense weight affects defensive decisions
        if (isDefensiveType(decision.getDecisionType())) {
            score += (profile.getDefenseWeight() - 0.5) * 0.4;
        }

        // Observation state affects decision scoring
        if (obs.isSelfHealthCritical() && isDefensiveType(decision.getDecisionType())) {
            score += 0.2;
        }
        if (obs.isTargetHealthCritical() && isOffensiveType(decision.getDecisionType())) {
            score += 0.2;
        }
        if (obs.isTargetHealingRecently() && isOffensiveType(decision.getDecisionType())) {
            score += 0.15;
        }

        // Memory-based adaptation
        double holyRatio = memory.getHolyRatio();
        // The bonus needs a ratio above 0.8, while generateCandidates offers the holy variant
        // above 0.7. A holy ratio of 0.75 therefore yields the candidate without this bonus, and
        // the dark variant (ratio below 0.3) never earns it.
        if (holyRatio > 0.8 && decision.getDecisionType().equals(CombatDecision.ADAPT_RESISTANCE)) {
            score += profile.getAdaptationRate() * 0.3;
        }

        double switchFreq = memory.getSwitchFrequency();
        if (switchFreq < 0.05 && decision.getDecisionType().equals(CombatDecision.PUNISH_PATTERN)) {
            score += profile.getAdaptationRate() * 0.25;
        }

        // Elite abilities get a bonus scaled by aggression
        if (decision.getDecisionType().equals(CombatDecision.ABILITY)) {
            // With aggression 0.8 the bonus is 0.12, giving an ability 0.62 before priority is
            // added.
            score += profile.getAggressionBias() * 0.15;
        }

        // The clamp keeps every score at 0 or above, which chooseBest relies on when it starts
        // from -1.
        return Math.max(0.0, Math.min(1.0, score));
    }

    private static List<CombatDecision> generateCandidates(CombatObservation obs,
                                                           CombatMemory memory,
                                                           CombatProfile profile,
                                                           UUID entityId) {
        // Order matters: chooseBest keeps the earliest candidate when effective scores tie.
        List<CombatDecision> candidates = new ArrayList<>();

        // Always-available candidates
        candidates.add(CombatDecision.builder()
            .decisionType(CombatDecision.MELEE_ATTACK)
            .priority(1)
            .cooldownTicks(20)
            .reason("Standard engagement")
            .build());

        candidates.add(CombatDecision.builder()
            .decisionType(CombatDecision.RANGED_ATTACK)
            .priority(1)
            .cooldownTicks(30)
            .reason("Ranged option")
            .build());

        // Conditional candidates
        if (obs.isSelfHealthCritical() || profile.getDefenseWeight() > 0.5) {
            candidates.add(CombatDecision.builder()
                .decisionType(CombatDecision.DEFEND)
                .priority(2)
                .cooldownTicks(40)
                .reason("Self-preservation")
                .build());
            candidates.add(CombatDecision.builder()
                .decisionType(CombatDecision.RETREAT)
                .priority(2)
                .cooldownTicks(60)
                .reason("Create breathing room")
                .build());
        }

        if (profile.getAggressionBias() > 0.5 || obs.isTargetHealthCritical()) {
            candidates.add(CombatDecision.builder()
                .decisionType(CombatDecision.AOE_ATTACK)
                .priority(2)
                .cooldownTicks(50)
                .reason("Pressure the target")
                .build());
            candidates.add(CombatDecision.builder()
                .decisionType(CombatDecision.GAP_CLOSE)
                .priority(1)
                .cooldownTicks(30)
                .reason("Close the distance")
                .build());
        }

        // Memory-based candidates
        if (memory.hasSufficientHistory(5)) {
            double holyRatio = memory.getHolyRatio();
            // Holy ratios from 0.3 to 0.7 inclusive produce no adaptation candidate.
            if (holyRatio > 0.7) {
                candidates.add(CombatDecision.builder()
                    .decisionType(CombatDecision.ADAPT_RESISTANCE)
                    .priority(2)
                    .cooldownTicks(80)
                    .reason("Adapt to Holy over-reliance (ratio=" + String.format("%.2f", holyRatio) + ")")
                    .putParameter("resist_type", "holy")
                    .build());
            } else if (holyRatio < 0.3) {
                candidates.add(CombatDecision.builder()
                    .decisionType(CombatDecision.ADAPT_RESISTANCE)
                    .priority(2)
                    .cooldownTicks(80)
                    .reason("Adapt to Dark over-reliance (ratio=" + String.format("%.2f", holyRatio) + ")")
                    .putParameter("resist_type", "dark")
                    .build());
            }

            // Requires both a low switch frequency and more than ten recorded observations.
            if (memory.getSwitchFrequency() < 0.05 && memory.observationCount() > 10) {
                candidates.add(CombatDecision.builder()
                    .decisionType(CombatDecision.PUNISH_PATTERN)
                    .priority(3)
                    .cooldownTicks(100)
                    .reason("Player is not switching states \u00e2\u20ac\u201d punish predictability")
                    .putParameter("pattern", "static_state")
                    .build());
            }
        }

        // Elite ability candidates — if entity has a linked elite with ready abilities
        if (entityId != null) {
            // Abilities come from an elite id stored in the profile's config, and a profile
            // without one gets no ABILITY candidates.
            String eliteIdStr = profile.getConfig("elite_id", String.class);
            if (eliteIdStr != null) {
                EliteProfile eliteProfile = EliteAPI.getProfile(new ResourceLocation(eliteIdStr));
                if (eliteProfile != null) {
                    for (EliteProfile.AbilityRef ability : eliteProfile.getAbilities()) {
                        // Each ability that EliteAPI reports ready adds its own candidate, using
                        // that ability's own cooldown.
                        if (EliteAPI.isAbilityReady(entityId, ability.abilityId(), ability.cooldownTicks())) {
                            // Ability id and entity UUID ride along as parameters so EXECUTING can
                            // read them back and record the use.
                            candidates.add(CombatDecision.builder()
                                .decisionType(CombatDecision.ABILITY)
                                .priority(2)
                                .cooldownTicks(ability.cooldownTicks())
                                .reason("Ability: " + ability.abilityId())
                                .putParameter("ability_id", ability.abilityId())
                                .putParameter("entity_uuid", entityId.toString())
                                .build());
                        }
                    }
                }
            }
        }

        return candidates;
    }

    /**
     * Ranks candidates by score plus 0.05 per priority point but returns the decision carrying
     * only its raw score. For example, PUNISH_PATTERN at 0.5 with priority 3 reaches 0.65 and
     * beats melee at 0.62 with priority 1, which reaches 0.67 only if melee scored 0.62.
     */
    private static CombatDecision chooseBest(List<CombatDecision> candidates,
                                             CombatObservation obs,
                                             CombatMemory memory,
                                             CombatProfile profile) {
        CombatDecision best = null;
        // Starting below zero means the first candidate always wins the first comparison, since
        // clamped scores are never negative.
        double bestScore = -1.0;

        for (CombatDecision candidate : candidates) {
            double s = score(candidate, obs, memory, profile);
            // withScore copies the decision id, so the chosen decision keeps the id it was built
            // with.
            candidate = candidate.withScore(s);

            // Apply priority as weighted bonus
            double effective = s + (candidate.getPriority() * 0.05);

            // The strict comparison keeps the earlier candidate on a tie.
            if (effective > bestScore) {
                bestScore = effective;
                best = candidate;
            }
        }

        return best;
    }

    // ─── Events ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to the END phase makes each record advance once per server tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;

        for (Map.Entry<UUID, ActiveCombat> entry : active.entrySet()) {
            processTick(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<UUID, ActiveCombat> entry : entityCombat.entrySet()) {
            processTick(entry.getKey(), entry.getValue());
        }
    }

    private static void processTick(UUID id, ActiveCombat ac) {
        ac.tickCounter++;
        // AI steps happen on ticks 10, 20, 30 and so on of each record's own counter.
        if (ac.tickCounter % AI_TICK_INTERVAL != 0) return;

        // Each AI step handles one state, so a full cycle takes at least five steps (50 server
        // ticks) plus the recovery cooldown.
        switch (ac.state) {
            case OBSERVING -> {
                CombatObservation obs = observe(ac);
                // Memory is updated before the event is posted, so listeners see memory that
                // already includes this observation.
                ac.memory.record(obs);
                ac.lastObservation = obs;
                MinecraftForge.EVENT_BUS.post(
                    new CombatEvents.ObservationCreated(obs, ac.memory));
                transition(ac, CombatState.EVALUATING);
            }
            case EVALUATING -> {
                // No separate evaluation work; move on to DECIDING
                transition(ac, CombatState.DECIDING);
            }
            case DECIDING -> {
                CombatObservation obs = ac.lastObservation;
                // Without an observation there is nothing to score, so the machine goes back to
                // OBSERVING.
                if (obs == null) {
                    transition(ac, CombatState.OBSERVING);
                    return;
                }
                // The map key is passed as the entity id, so for encounter records the encounter
                // UUID is used for ability readiness checks and stored as entity_uuid.
                List<CombatDecision> candidates = generateCandidates(obs, ac.memory, ac.profile, id);
                CombatDecision chosen = chooseBest(candidates, obs, ac.memory, ac.profile);
                if (chosen != null) {
                    ac.lastDecision = chosen;
                    MinecraftForge.EVENT_BUS.post(
                        new CombatEvents.DecisionGenerated(obs, ac.profile, chosen, candidates.size()));
                    // DecisionGenerated is posted here, and DecisionChosen follows one AI step
                    // later in EXECUTING.
                    transition(ac, CombatState.EXECUTING);
                } else {
                    transition(ac, CombatState.RECOVERING);
                }
            }
            case EXECUTING -> {
                // Emit decision event and enforce cooldown
                if (ac.lastDecision != null) {
                    MinecraftForge.EVENT_BUS.post(
                        new CombatEvents.DecisionChosen(ac.lastDecision, ac.profile));

                    // If this is an ability decision, track usage for cooldown
                    if (ac.lastDecision.getDecisionType().equals(CombatDecision.ABILITY)) {
                        // getParameter returns null for a missing key or a non-String value, and
                        // the check below then skips tracking.
                        String abilityId = ac.lastDecision.getParameter("ability_id", String.class);
                        String entityUuidStr = ac.lastDecision.getParameter("entity_uuid", String.class);
                        if (abilityId != null && entityUuidStr != null) {
                            try {
                                // UUID.fromString throws IllegalArgumentException on a malformed
                                // string, which the catch absorbs.
                                UUID eid = UUID.fromString(entityUuidStr);
                                EliteAPI.useAbility(
                                    eid, abilityId, ac.lastDecision.getCooldownTicks());
                            } catch (IllegalArgumentException ignored) {
                                // Invalid UUID — skip ability tracking
                            }
                        }
                    }
                }
                // The cooldown is armed even when there is no last decision.
                ac.decisionCooldown = ac.profile.getDecisionCooldownTicks();
                transition(ac, CombatState.RECOVERING);
            }
            case RECOVERING -> {
                // For example, a cooldown of 35 becomes 25, 15, 5 and then -5, so RECOVERING
                // returns to OBSERVING on its fourth AI step.
                ac.decisionCooldown -= AI_TICK_INTERVAL;
                if (ac.decisionCooldown <= 0) {
                    transition(ac, CombatState.OBSERVING);
                }
            }
            // IDLE and any other state do nothing here, so an IDLE record still in a map only
            // advances its counter.
            default -> { /* Other states — no processing */ }
        }
    }

    // ─── Forge Event Wiring ──────────────────────────────────────────────────

    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        // Lower tiers never start combat AI; their end events reach shutdown, which ignores
        // unknown ids.
        if (!event.getContext().getThreatTier().isAtLeast(ThreatTier.LEGENDARY)) return;

        CombatProfile profile = selectProfile(event.getContext().getThreatTier());
        init(event.getContext().getEncounterId(), profile);
    }

    @SubscribeEvent
    public static void onEncounterEnded(EncounterEvents.Ended event) {
        shutdown(event.getContext().getEncounterId());
    }

    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // Iterates over a copy of the keys because shutdown removes each entry while the loop
        // runs.
        for (UUID id : new ArrayList<>(active.keySet())) {
            shutdown(id);
        }
        for (UUID id : new ArrayList<>(entityCombat.keySet())) {
            shutdownEntity(id);
        }
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private static CombatProfile selectProfile(ThreatTier tier) {
        // LEGENDARY and GODLIKE get their own profiles, and any other tier falls back to the
        // aggressive one.
        return switch (tier) {
            case LEGENDARY -> CombatProfile.judge();
            case GODLIKE -> CombatProfile.patient();
            default -> CombatProfile.aggressive();
        };
    }

    /**
     * PUNISH_PATTERN counts as offensive, so it also gains the aggression and target-health
     * bonuses. ABILITY, ADAPT_RESISTANCE and the buff, debuff, summon and phase types fall in
     * neither group.
     */
    private static boolean isOffensiveType(ResourceLocation type) {
        return type.equals(CombatDecision.MELEE_ATTACK)
            || type.equals(CombatDecision.RANGED_ATTACK)
            || type.equals(CombatDecision.AOE_ATTACK)
            || type.equals(CombatDecision.GAP_CLOSE)
            || type.equals(CombatDecision.PUNISH_PATTERN);
    }

    /**
     * CREATE_DISTANCE and HEAL would get the defensive bonuses, but generateCandidates never
     * produces them.
     */
    private static boolean isDefensiveType(ResourceLocation type) {
        return type.equals(CombatDecision.DEFEND)
            || type.equals(CombatDecision.RETREAT)
            || type.equals(CombatDecision.CREATE_DISTANCE)
            || type.equals(CombatDecision.HEAL);
    }
}
