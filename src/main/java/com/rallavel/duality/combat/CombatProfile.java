package com.rallavel.duality.combat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * CombatProfile defines the combat personality and behavior parameters for the AI Judge.
 *
 * <p>Profiles configure how the Judge responds to player behavior, including
 * thresholds for ability counters, aggression levels, and adaptation rates.</p>
 *
 * <p>The AI Judge uses profile settings to determine:</p>
 * <ul>
 *   <li>How quickly to adapt to player behavior</li>
 *   <li>Minimum behavior patterns required to trigger counters</li>
 *   <li>Weight given to different combat aspects</li>
 * </ul>
 */
public class CombatProfile {

    private final ResourceLocation profileId;
    private final String displayName;

    /**
     * Both tick values are stored as given, with no clamping or sign check.
     */
    private final int observationWindowTicks;
    private final int decisionCooldownTicks;

    /**
     * The four weights below are clamped by the builder into 0 to 1.
     */
    private final double aggressionBias;
    private final double defenseWeight;

    private final double adaptationRate;

    private final double patternThreshold;

    private final int maxMemoryEntries;

    /**
     * Copy of the builder map wrapped read-only; the entries themselves are not copied.
     */
    private final Map<String, Object> config;

    private CombatProfile(Builder builder) {
        this.profileId = builder.profileId;
        this.displayName = builder.displayName;
        this.observationWindowTicks = builder.observationWindowTicks;
        this.decisionCooldownTicks = builder.decisionCooldownTicks;
        this.aggressionBias = builder.aggressionBias;
        this.defenseWeight = builder.defenseWeight;
        this.adaptationRate = builder.adaptationRate;
        this.patternThreshold = builder.patternThreshold;
        this.maxMemoryEntries = builder.maxMemoryEntries;
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    /**
     * Gets the profile identifier.
     *
     * @return profile ResourceLocation
     */
    public ResourceLocation getProfileId() {
        return profileId;
    }

    /**
     * Gets the profile display name.
     *
     * @return display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the observation window in ticks.
     *
     * <p>The Judge observes player behavior over this window
     * before making decisions.</p>
     *
     * @return window duration in ticks
     */
    public int getObservationWindowTicks() {
        return observationWindowTicks;
    }

    /**
     * Gets the decision cooldown in ticks.
     *
     * <p>Minimum time between Judge counter decisions.</p>
     *
     * @return cooldown in ticks
     */
    public int getDecisionCooldownTicks() {
        return decisionCooldownTicks;
    }

    /**
     * Gets the aggression bias.
     *
     * <p>Higher values make the Judge more aggressive
     * in countering player behavior.</p>
     *
     * @return aggression bias (0-1)
     */
    public double getAggressionBias() {
        return aggressionBias;
    }

    /**
     * Gets the defense weight.
     *
     * <p>Higher values prioritize defensive counters over offensive.</p>
     *
     * @return defense weight (0-1)
     */
    public double getDefenseWeight() {
        return defenseWeight;
    }

    /**
     * Gets the adaptation rate.
     *
     * <p>Higher values cause faster adaptation to new player behaviors.</p>
     *
     * @return adaptation rate (0-1)
     */
    public double getAdaptationRate() {
        return adaptationRate;
    }

    /**
     * Gets the pattern detection threshold.
     *
     * <p>Minimum pattern strength required before Judge acts.</p>
     *
     * @return threshold (0-1)
     */
    public double getPatternThreshold() {
        return patternThreshold;
    }

    /**
     * Gets the maximum memory entries.
     *
     * @return max observations to remember
     */
    public int getMaxMemoryEntries() {
        return maxMemoryEntries;
    }

    /**
     * Gets a custom config value.
     *
     * @param key the config key
     * @param type expected type
     * @param <T> type parameter
     * @return the value, or null
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfig(String key, Class<T> type) {
        Object value = config.get(key);
        // Null for a missing key, a stored null, or a value of another type.
        return type.isInstance(value) ? (T) value : null;
    }

    /**
     * Creates a new builder.
     *
     * @return new builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Default profile: aggressive attacker.
     */
    public static final ResourceLocation AGGRESSIVE = new ResourceLocation("duality", "aggressive");

    /**
     * Default profile: patient.
     */
    public static final ResourceLocation PATIENT = new ResourceLocation("duality", "patient");

    /**
     * Default profile: hunter.
     */
    public static final ResourceLocation HUNTER = new ResourceLocation("duality", "hunter");

    /**
     * Default profile: defender.
     */
    public static final ResourceLocation DEFENSIVE = new ResourceLocation("duality", "defensive");

    /**
     * Default profile: balanced judge.
     */
    public static final ResourceLocation JUDGE = new ResourceLocation("duality", "judge");

    /**
     * Default profile: berserker (high aggression, low defense).
     */
    public static final ResourceLocation BERSERKER = new ResourceLocation("duality", "berserker");

    /**
     * Creates the aggressive default profile.
     *
     * @return aggressive profile
     */
    public static CombatProfile aggressive() {
        // Short window and cooldown with high aggression; keeps the fewest entries after
        // berserker.
        return builder()
                .profileId(AGGRESSIVE)
                .displayName("Aggressive")
                .observationWindowTicks(100)
                .decisionCooldownTicks(40)
                .aggressionBias(0.8)
                .defenseWeight(0.1)
                .adaptationRate(0.3)
                .patternThreshold(0.4)
                .maxMemoryEntries(30)
                .build();
    }

    /**
     * Creates the patient default profile.
     *
     * @return patient profile
     */
    public static CombatProfile patient() {
        // Longest window of the presets with a high pattern threshold, so it needs more evidence
        // before acting.
        return builder()
                .profileId(PATIENT)
                .displayName("Patient")
                .observationWindowTicks(200)
                .decisionCooldownTicks(60)
                .aggressionBias(0.3)
                .defenseWeight(0.5)
                .adaptationRate(0.5)
                .patternThreshold(0.6)
                .maxMemoryEntries(50)
                .build();
    }

    /**
     * Creates the hunter default profile.
     *
     * @return hunter profile
     */
    public static CombatProfile hunter() {
        return builder()
                .profileId(HUNTER)
                .displayName("Hunter")
                .observationWindowTicks(160)
                .decisionCooldownTicks(50)
                .aggressionBias(0.5)
                .defenseWeight(0.3)
                .adaptationRate(0.4)
                .patternThreshold(0.5)
                .maxMemoryEntries(40)
                .build();
    }

    /**
     * Creates the defensive default profile.
     *
     * @return defensive profile
     */
    public static CombatProfile defensive() {
        // Shortest cooldown of the calmer presets, paired with the highest defense weight.
        return builder()
                .profileId(DEFENSIVE)
                .displayName("Defensive")
                .observationWindowTicks(180)
                .decisionCooldownTicks(30)
                .aggressionBias(0.2)
                .defenseWeight(0.8)
                .adaptationRate(0.5)
                .patternThreshold(0.5)
                .maxMemoryEntries(40)
                .build();
    }

    /**
     * Creates the judge default profile.
     *
     * @return judge profile
     */
    public static CombatProfile judge() {
        return builder()
                .profileId(JUDGE)
                .displayName("Judge")
                .observationWindowTicks(140)
                .decisionCooldownTicks(60)
                .aggressionBias(0.5)
                .defenseWeight(0.5)
                .adaptationRate(0.6)
                .patternThreshold(0.6)
                .maxMemoryEntries(60)
                .build();
    }

    /**
     * Creates the berserker default profile.
     *
     * @return berserker profile
     */
    public static CombatProfile berserker() {
        // Extremes: aggression 1.0 and defense 0.0 sit on the clamp limits, and it has the
        // smallest window, cooldown and memory.
        return builder()
                .profileId(BERSERKER)
                .displayName("Berserker")
                .observationWindowTicks(60)
                .decisionCooldownTicks(20)
                .aggressionBias(1.0)
                .defenseWeight(0.0)
                .adaptationRate(0.2)
                .patternThreshold(0.3)
                .maxMemoryEntries(20)
                .build();
    }

    /**
     * Builder for CombatProfile.
     */
    public static class Builder {
        /**
         * Builder defaults match the judge preset for window, aggression and defense, but differ
         * in cooldown, adaptation, threshold and memory size.
         */
        private ResourceLocation profileId = new ResourceLocation("duality", "custom");
        private String displayName = "Custom";
        private int observationWindowTicks = 140;
        private int decisionCooldownTicks = 40;
        private double aggressionBias = 0.5;
        private double defenseWeight = 0.5;
        private double adaptationRate = 0.5;
        private double patternThreshold = 0.5;
        /**
         * Not clamped; CombatMemory takes it as its capacity, and zero or less there still keeps
         * one entry per deque.
         */
        private int maxMemoryEntries = 40;
        private final Map<String, Object> config = new HashMap<>();

        public Builder profileId(ResourceLocation id) {
            this.profileId = id;
            return this;
        }

        public Builder displayName(String name) {
            this.displayName = name;
            return this;
        }

        public Builder observationWindowTicks(int ticks) {
            this.observationWindowTicks = ticks;
            return this;
        }

        public Builder decisionCooldownTicks(int ticks) {
            this.decisionCooldownTicks = ticks;
            return this;
        }

        public Builder aggressionBias(double bias) {
            // Out of range input is clamped, not rejected. Example: 1.5 becomes 1.0 and -0.2
            // becomes 0.0.
            this.aggressionBias = clamp(bias);
            return this;
        }

        public Builder defenseWeight(double weight) {
            this.defenseWeight = clamp(weight);
            return this;
        }

        public Builder adaptationRate(double rate) {
            this.adaptationRate = clamp(rate);
            return this;
        }

        public Builder patternThreshold(double threshold) {
            this.patternThreshold = clamp(threshold);
            return this;
        }

        public Builder maxMemoryEntries(int entries) {
            this.maxMemoryEntries = entries;
            return this;
        }

        public Builder putConfig(String key, Object value) {
            this.config.put(key, value);
            return this;
        }

        private static double clamp(double value) {
            // A NaN input passes through Math.min and Math.max as NaN rather than being pulled
            // into range.
            return Math.max(0, Math.min(1, value));
        }

        public CombatProfile build() {
            return new CombatProfile(this);
        }
    }
}
