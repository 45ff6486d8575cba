package com.rallavel.duality.combat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * An immutable decision output from the Combat AI engine.
 *
 * <p>Represents a tactical action the combat AI recommends.
 * Decisions are produced by scoring candidates against the
 * current observation, memory, and profile.</p>
 *
 * <h3>Decision Types:</h3>
 * <ul>
 *   <li>{@link #MELEE_ATTACK} — Engage in close-range combat</li>
 *   <li>{@link #RANGED_ATTACK} — Attack from distance</li>
 *   <li>{@link #AOE_ATTACK} — Area of effect attack</li>
 *   <li>{@link #DEFEND} — Defensive posture</li>
 *   <li>{@link #RETREAT} — Create distance</li>
 *   <li>{@link #GAP_CLOSE} — Close distance to player</li>
 *   <li>{@link #CREATE_DISTANCE} — Strategic retreat</li>
 *   <li>{@link #HEAL} — Self-heal ability</li>
 *   <li>{@link #BUFF} — Apply buffs</li>
 *   <li>{@link #DEBUFF} — Apply debuffs to player</li>
 *   <li>{@link #SUMMON} — Summon minions</li>
 *   <li>{@link #PHASE_TRANSITION} — Transition combat phase</li>
 *   <li>{@link #ADAPT_RESISTANCE} — Adapt defenses based on player behavior</li>
 *   <li>{@link #PUNISH_PATTERN} — Counter detected predictable pattern</li>
 *   <li>{@link #ABILITY} — Use an elite ability</li>
 * </ul>
 */
public class CombatDecision {

    // ─── Decision Type Constants ─────────────────────────────────────────────

    public static final ResourceLocation MELEE_ATTACK =
        new ResourceLocation("duality", "melee_attack");
    public static final ResourceLocation RANGED_ATTACK =
        new ResourceLocation("duality", "ranged_attack");
    public static final ResourceLocation AOE_ATTACK =
        new ResourceLocation("duality", "aoe_attack");
    public static final ResourceLocation DEFEND =
        new ResourceLocation("duality", "defend");
    public static final ResourceLocation RETREAT =
        new ResourceLocation("duality", "retreat");
    public static final ResourceLocation GAP_CLOSE =
        new ResourceLocation("duality", "gap_close");
    public static final ResourceLocation CREATE_DISTANCE =
        new ResourceLocation("duality", "create_distance");
    public static final ResourceLocation HEAL =
        new ResourceLocation("duality", "heal");
    public static final ResourceLocation BUFF =
        new ResourceLocation("duality", "buff");
    public static final ResourceLocation DEBUFF =
        new ResourceLocation("duality", "debuff");
    public static final ResourceLocation SUMMON =
        new ResourceLocation("duality", "summon");
    public static final ResourceLocation PHASE_TRANSITION =
        new ResourceLocation("duality", "phase_transition");
    public static final ResourceLocation ADAPT_RESISTANCE =
        new ResourceLocation("duality", "adapt_resistance");
    public static final ResourceLocation PUNISH_PATTERN =
        new ResourceLocation("duality", "punish_pattern");
    public static final ResourceLocation ABILITY =
        new ResourceLocation("duality", "ability");

    // ─── Fields ──────────────────────────────────────────────────────────────

    private final String decisionId;
    private final ResourceLocation decisionType;
    private final int priority;
    private final double score;
    private final int cooldownTicks;
    private final String reason;
    private final Map<String, Object> parameters;

    private CombatDecision(Builder builder) {
        this.decisionId = builder.decisionId;
        this.decisionType = builder.decisionType;
        this.priority = builder.priority;
        this.score = builder.score;
        this.cooldownTicks = builder.cooldownTicks;
        this.reason = builder.reason;
        // Copies the builder's map, so later builder edits cannot leak into this decision; the
        // wrapper makes the stored map read-only.
        this.parameters = Collections.unmodifiableMap(new HashMap<>(builder.parameters));
    }

    public String getDecisionId() { return decisionId; }
    public ResourceLocation getDecisionType() { return decisionType; }
    public int getPriority() { return priority; }
    public double getScore() { return score; }
    public int getCooldownTicks() { return cooldownTicks; }
    public String getReason() { return reason; }

    /** Returns a typed parameter, or null if not present or wrong type. */
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String key, Class<T> type) {
        Object v = parameters.get(key);
        // A wrong type gives null just like a missing key, so callers cannot tell the two cases
        // apart.
        return type.isInstance(v) ? (T) v : null;
    }

    /**
     * The returned map rejects modification; its entry values themselves are not copied.
     */
    public Map<String, Object> getParameters() { return parameters; }

    /**
     * Returns a copy of this decision with an updated score.
     */
    public CombatDecision withScore(double newScore) {
        // Keeps the same decision id, so the rescored copy stays identifiable as the same
        // decision.
        return new Builder()
            .decisionId(this.decisionId)
            .decisionType(this.decisionType)
            .priority(this.priority)
            .score(newScore)
            .cooldownTicks(this.cooldownTicks)
            .reason(this.reason)
            .putAllParameters(this.parameters)
            .build();
    }

    public static Builder builder() { return new Builder(); }

    // ─── Builder ─────────────────────────────────────────────────────────────

    public static class Builder {
        /**
         * Each builder gets a fresh random id, so two candidates built separately never share one
         * unless set explicitly.
         */
        private String decisionId = UUID.randomUUID().toString();
        /**
         * An unset type defaults to melee, so a builder that forgets decisionType still yields a
         * valid offensive decision.
         */
        private ResourceLocation decisionType = MELEE_ATTACK;
        private int priority = 0;
        private double score = 0;
        private int cooldownTicks = 0;
        private String reason = "";
        private final Map<String, Object> parameters = new HashMap<>();

        public Builder decisionId(String id) { this.decisionId = id; return this; }
        public Builder decisionType(ResourceLocation t) { this.decisionType = t; return this; }
        public Builder priority(int p) { this.priority = p; return this; }
        public Builder score(double s) { this.score = s; return this; }
        public Builder cooldownTicks(int t) { this.cooldownTicks = t; return this; }
        public Builder reason(String r) { this.reason = r; return this; }
        public Builder putParameter(String k, Object v) { this.parameters.put(k, v); return this; }
        /**
         * Copies entries over current ones; keys already put are overwritten by the map's values.
         */
        public Builder putAllParameters(Map<String, Object> m) { this.parameters.putAll(m); return this; }
        public CombatDecision build() { return new CombatDecision(this); }
    }
}
