package com.rallavel.duality.combat;

import com.rallavel.duality.balance.BalanceZone;
import com.rallavel.duality.encounter.EncounterState;
import com.rallavel.duality.presence.PresenceLevel;
import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * CombatObservation captures a snapshot of combat state for AI Judge analysis.
 *
 * <p>Each observation represents the state of the player's combat behavior
 * at a specific point in time during an encounter. The AI Judge collects
 * these observations to build behavioral patterns and make informed decisions.</p>
 *
 * <p>Observations are immutable.</p>
 */
public class CombatObservation {

    /**
     * Every field is final and set once from the builder.
     */
    private final double distanceToTarget;
    private final boolean targetInMeleeRange;
    private final boolean targetInRangedRange;

    private final float selfHealthPercent;
    private final float targetHealthPercent;
    private final boolean selfHealthCritical;
    private final boolean targetHealthCritical;
    private final boolean targetHealingRecently;

    private final String targetActiveState;
    private final int targetCorruptionPercent;
    private final BalanceZone targetBalanceZone;

    private final double holyUsageRatio;
    private final double darkUsageRatio;

    private final EncounterState encounterState;
    private final long encounterDurationTicks;
    private final ThreatTier threatTier;
    private final PresenceLevel presenceLevel;

    private final boolean targetSwitchedRecently;
    private final int recentSwitchCount;

    private final boolean perfectBalanceActive;
    private final boolean balanceBreakActive;
    private final boolean equinoxSlashUsed;

    private final double recentDamageDealt;
    private final double recentDamageTaken;
    private final double damageEfficiency;

    private final long timestamp;

    /**
     * Holds a copy of the builder's map wrapped read-only, so later builder.putExtra calls do not
     * reach built observations. The values themselves are not copied.
     */
    private final Map<String, Object> extra;

    private CombatObservation(Builder builder) {
        this.distanceToTarget = builder.distanceToTarget;
        this.targetInMeleeRange = builder.targetInMeleeRange;
        this.targetInRangedRange = builder.targetInRangedRange;
        this.selfHealthPercent = builder.selfHealthPercent;
        this.targetHealthPercent = builder.targetHealthPercent;
        this.selfHealthCritical = builder.selfHealthCritical;
        this.targetHealthCritical = builder.targetHealthCritical;
        this.targetHealingRecently = builder.targetHealingRecently;
        this.targetActiveState = builder.targetActiveState;
        this.targetCorruptionPercent = builder.targetCorruptionPercent;
        this.targetBalanceZone = builder.targetBalanceZone;
        this.holyUsageRatio = builder.holyUsageRatio;
        this.darkUsageRatio = builder.darkUsageRatio;
        this.encounterState = builder.encounterState;
        this.encounterDurationTicks = builder.encounterDurationTicks;
        this.threatTier = builder.threatTier;
        this.presenceLevel = builder.presenceLevel;
        this.targetSwitchedRecently = builder.targetSwitchedRecently;
        this.recentSwitchCount = builder.recentSwitchCount;
        this.perfectBalanceActive = builder.perfectBalanceActive;
        this.balanceBreakActive = builder.balanceBreakActive;
        this.equinoxSlashUsed = builder.equinoxSlashUsed;
        this.recentDamageDealt = builder.recentDamageDealt;
        this.recentDamageTaken = builder.recentDamageTaken;
        this.damageEfficiency = builder.damageEfficiency;
        this.timestamp = builder.timestamp;
        // Copying first means reusing one builder for several builds gives each observation its
        // own extras snapshot.
        this.extra = Collections.unmodifiableMap(new HashMap<>(builder.extra));
    }

    /**
     * Gets the distance to the target.
     *
     * @return distance in blocks
     */
    public double getDistanceToTarget() {
        return distanceToTarget;
    }

    /**
     * Checks if the target is in melee attack range.
     *
     * @return true if in melee range
     */
    public boolean isTargetInMeleeRange() {
        return targetInMeleeRange;
    }

    /**
     * Checks if the target is in ranged attack range.
     *
     * @return true if in ranged range
     */
    public boolean isTargetInRangedRange() {
        return targetInRangedRange;
    }

    /**
     * Gets the player's health percentage.
     *
     * @return health percentage (0-1)
     */
    public float getSelfHealthPercent() {
        return selfHealthPercent;
    }

    /**
     * Gets the target's health percentage.
     *
     * @return health percentage (0-1)
     */
    public float getTargetHealthPercent() {
        return targetHealthPercent;
    }

    /**
     * Checks if the player's health is critical.
     *
     * @return true if health is critical
     */
    public boolean isSelfHealthCritical() {
        return selfHealthCritical;
    }

    /**
     * Checks if the target's health is critical.
     *
     * @return true if target health is critical
     */
    public boolean isTargetHealthCritical() {
        return targetHealthCritical;
    }

    /**
     * Checks if the target was recently healing.
     *
     * @return true if healing was detected recently
     */
    public boolean isTargetHealingRecently() {
        return targetHealingRecently;
    }

    /**
     * Gets the target's active spirit state.
     *
     * @return active state identifier, or null if none
     */
    public String getTargetActiveState() {
        return targetActiveState;
    }

    /**
     * Gets the target's equilibrium meter corruption percent.
     *
     * @return corruption percentage
     */
    public int getTargetCorruptionPercent() {
        return targetCorruptionPercent;
    }

    /**
     * Gets the target's balance zone.
     *
     * @return current balance zone
     */
    public BalanceZone getTargetBalanceZone() {
        return targetBalanceZone;
    }

    /**
     * Gets the ratio of Holy patch usage in recent history.
     *
     * @return Holy usage ratio (0-1)
     */
    public double getHolyUsageRatio() {
        return holyUsageRatio;
    }

    /**
     * Gets the ratio of Dark patch usage in recent history.
     *
     * @return Dark usage ratio (0-1)
     */
    public double getDarkUsageRatio() {
        return darkUsageRatio;
    }

    /**
     * Gets the current encounter state.
     *
     * @return encounter state
     */
    public EncounterState getEncounterState() {
        return encounterState;
    }

    /**
     * Gets the encounter duration in ticks.
     *
     * @return duration in ticks
     */
    public long getEncounterDurationTicks() {
        return encounterDurationTicks;
    }

    /**
     * Gets the current threat tier.
     *
     * @return threat tier
     */
    public ThreatTier getThreatTier() {
        return threatTier;
    }

    /**
     * Gets the current presence level.
     *
     * @return presence level
     */
    public PresenceLevel getPresenceLevel() {
        return presenceLevel;
    }

    /**
     * Checks if target switching occurred in recent history.
     *
     * @return true if switching detected
     */
    public boolean isTargetSwitchedRecently() {
        return targetSwitchedRecently;
    }

    /**
     * Gets the recent target switch count.
     *
     * @return switch count
     */
    public int getRecentSwitchCount() {
        return recentSwitchCount;
    }

    /**
     * Checks if Perfect Balance is currently active.
     *
     * @return true if Perfect Balance active
     */
    public boolean isPerfectBalanceActive() {
        return perfectBalanceActive;
    }

    /**
     * Checks if Balance Break is currently active.
     *
     * @return true if Balance Break active
     */
    public boolean isBalanceBreakActive() {
        return balanceBreakActive;
    }

    /**
     * Checks if Equinox Slash was used recently.
     *
     * @return true if Equinox Slash detected
     */
    public boolean isEquinoxSlashUsed() {
        return equinoxSlashUsed;
    }

    /**
     * Gets the recent damage dealt by the player.
     *
     * @return damage dealt
     */
    public double getRecentDamageDealt() {
        return recentDamageDealt;
    }

    /**
     * Gets the recent damage taken by the player.
     *
     * @return damage taken
     */
    public double getRecentDamageTaken() {
        return recentDamageTaken;
    }

    /**
     * Gets the damage efficiency ratio (damage dealt vs received).
     *
     * @return efficiency ratio
     */
    public double getDamageEfficiency() {
        return damageEfficiency;
    }

    /**
     * Gets the timestamp when this observation was captured.
     *
     * @return timestamp in milliseconds
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets an extra value by key.
     *
     * @param key the extra key
     * @param type the expected type
     * @param <T> the type parameter
     * @return the value, or null if not present or wrong type
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key, Class<T> type) {
        Object value = extra.get(key);
        // A missing key and a value of another type both yield null. isInstance is false for null,
        // so a null stored under the key also returns null.
        return type.isInstance(value) ? (T) value : null;
    }

    /**
     * Creates a new builder for constructing observations.
     *
     * @return a new builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for CombatObservation.
     */
    public static class Builder {
        /**
         * Without a set distance the target counts as infinitely far; both range flags default to
         * false to match.
         */
        private double distanceToTarget = Double.MAX_VALUE;
        private boolean targetInMeleeRange = false;
        private boolean targetInRangedRange = false;
        /**
         * Health values default to full (1.0), so an unset observation never reads as low health.
         */
        private float selfHealthPercent = 1.0f;
        private float targetHealthPercent = 1.0f;
        private boolean selfHealthCritical = false;
        private boolean targetHealthCritical = false;
        private boolean targetHealingRecently = false;
        /**
         * Null means no active state; callers of getTargetActiveState must handle it.
         */
        private String targetActiveState = null;
        private int targetCorruptionPercent = 0;
        private BalanceZone targetBalanceZone = BalanceZone.PERFECT_BALANCE;
        /**
         * Both usage ratios default to 0, not 0.5, so an unset observation shows no patch usage on
         * either side.
         */
        private double holyUsageRatio = 0;
        private double darkUsageRatio = 0;
        private EncounterState encounterState = EncounterState.INACTIVE;
        private long encounterDurationTicks = 0;
        private ThreatTier threatTier = ThreatTier.COMMON;
        private PresenceLevel presenceLevel = PresenceLevel.CALM;
        private boolean targetSwitchedRecently = false;
        private int recentSwitchCount = 0;
        private boolean perfectBalanceActive = false;
        private boolean balanceBreakActive = false;
        private boolean equinoxSlashUsed = false;
        private double recentDamageDealt = 0;
        private double recentDamageTaken = 0;
        /**
         * Default of 0.5 matches the neutral value CombatMemory.getDamageEfficiency returns when
         * it has no data.
         */
        private double damageEfficiency = 0.5;
        /**
         * Captured when the builder is created, not at build(); a builder held for a while stamps
         * the earlier time unless timestamp() is called.
         */
        private long timestamp = System.currentTimeMillis();
        private final Map<String, Object> extra = new HashMap<>();

        public Builder distanceToTarget(double distance) {
            this.distanceToTarget = distance;
            return this;
        }

        public Builder targetInMeleeRange(boolean inRange) {
            this.targetInMeleeRange = inRange;
            return this;
        }

        public Builder targetInRangedRange(boolean inRange) {
            this.targetInRangedRange = inRange;
            return this;
        }

        public Builder selfHealthPercent(float percent) {
            this.selfHealthPercent = percent;
            return this;
        }

        public Builder targetHealthPercent(float percent) {
            this.targetHealthPercent = percent;
            return this;
        }

        public Builder selfHealthCritical(boolean critical) {
            this.selfHealthCritical = critical;
            return this;
        }

        public Builder targetHealthCritical(boolean critical) {
            this.targetHealthCritical = critical;
            return this;
        }

        public Builder targetHealingRecently(boolean healing) {
            this.targetHealingRecently = healing;
            return this;
        }

        public Builder targetActiveState(String state) {
            this.targetActiveState = state;
            return this;
        }

        public Builder targetCorruptionPercent(int percent) {
            this.targetCorruptionPercent = percent;
            return this;
        }

        public Builder targetBalanceZone(BalanceZone zone) {
            this.targetBalanceZone = zone;
            return this;
        }

        public Builder holyUsageRatio(double ratio) {
            this.holyUsageRatio = ratio;
            return this;
        }

        public Builder darkUsageRatio(double ratio) {
            this.darkUsageRatio = ratio;
            return this;
        }

        public Builder encounterState(EncounterState state) {
            this.encounterState = state;
            return this;
        }

        public Builder encounterDurationTicks(long ticks) {
            this.encounterDurationTicks = ticks;
            return this;
        }

        public Builder threatTier(ThreatTier tier) {
            this.threatTier = tier;
            return this;
        }

        public Builder presenceLevel(PresenceLevel level) {
            this.presenceLevel = level;
            return this;
        }

        public Builder targetSwitchedRecently(boolean switched) {
            this.targetSwitchedRecently = switched;
            return this;
        }

        public Builder recentSwitchCount(int count) {
            this.recentSwitchCount = count;
            return this;
        }

        public Builder perfectBalanceActive(boolean active) {
            this.perfectBalanceActive = active;
            return this;
        }

        public Builder balanceBreakActive(boolean active) {
            this.balanceBreakActive = active;
            return this;
        }

        public Builder equinoxSlashUsed(boolean used) {
            this.equinoxSlashUsed = used;
            return this;
        }

        public Builder recentDamageDealt(double amount) {
            this.recentDamageDealt = amount;
            return this;
        }

        public Builder recentDamageTaken(double amount) {
            this.recentDamageTaken = amount;
            return this;
        }

        public Builder damageEfficiency(double efficiency) {
            this.damageEfficiency = efficiency;
            return this;
        }

        public Builder timestamp(long time) {
            this.timestamp = time;
            return this;
        }

        /**
         * Adding a key that already exists replaces the earlier value.
         */
        public Builder putExtra(String key, Object value) {
            this.extra.put(key, value);
            return this;
        }

        public CombatObservation build() {
            return new CombatObservation(this);
        }
    }
}
