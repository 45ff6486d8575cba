package com.rallavel.duality.combat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * CombatMemory stores observations and patterns from recent combat.
 *
 * <p>This is the core memory system for the AI Judge, maintaining:</p>
 * <ul>
 *   <li>Recent observations within a sliding window</li>
 *   <li>Damage tracking (dealt and received)</li>
 *   <li>Behavioral pattern tracking</li>
 *   <li>Preference tracking</li>
 * </ul>
 *
 * <p>The memory automatically trims old entries to maintain the configured
 * window size, ensuring only recent behavior influences decisions.</p>
 */
public class CombatMemory {

    /**
     * Capacity shared by the observation deque and both damage histories; each is trimmed
     * independently to this size. With zero or negative, the trim loops empty the deque and then
     * add one entry, so at most one item is kept.
     */
    private final int maxEntries;
    private final Deque<CombatObservation> observations;
    private final Deque<Double> damageDealtHistory;
    private final Deque<Double> damageTakenHistory;

    /**
     * Counters grow without bound until resetCounters or reset; they are not tied to the
     * observation window.
     */
    private int recentMeleeAttacks;
    private int recentRangedAttacks;
    private int recentHolyUsage;
    private int recentDarkUsage;
    private int recentSwitches;
    private int recentHeals;
    private int recentDodges;

    /**
     * Running totals across the whole encounter; unlike the histories they are never trimmed, only
     * zeroed by reset.
     */
    private double totalDamageDealt;
    private double totalDamageTaken;

    private long encounterStartTime;

    /**
     * Constructs a CombatMemory with the specified capacity.
     *
     * @param maxEntries maximum number of observations to retain
     */
    public CombatMemory(int maxEntries) {
        this.maxEntries = maxEntries;
        // Initial capacity hint only; ArrayDeque grows on demand, so the bound is enforced by the
        // trim loops, not here.
        this.observations = new ArrayDeque<>(maxEntries);
        this.damageDealtHistory = new ArrayDeque<>(maxEntries);
        this.damageTakenHistory = new ArrayDeque<>(maxEntries);
        this.encounterStartTime = System.currentTimeMillis();
    }

    /**
     * Records a new observation to memory.
     *
     * @param obs the observation to record
     */
    public void record(CombatObservation obs) {
        // Loop rather than single poll so the size drops below maxEntries before the add. Example:
        // maxEntries 3 holding [a,b,c], recording d evicts a, giving [b,c,d].
        while (!observations.isEmpty() && observations.size() >= maxEntries) {
            observations.pollFirst();
        }
        observations.addLast(obs);
    }

    /**
     * Returns all recent observations (newest last).
     *
     * @return list of observations
     */
    public List<CombatObservation> getRecentObservations() {
        // Returns a copy, so callers can modify the list without touching the deque.
        return new ArrayList<>(observations);
    }

    /**
     * Returns the most recent observation, if any.
     *
     * @return latest observation, or null if none
     */
    public CombatObservation getLatestObservation() {
        return observations.peekLast();
    }

    /**
     * Returns the number of stored observations.
     *
     * @return observation count
     */
    public int observationCount() {
        return observations.size();
    }

    /**
     * Records damage dealt.
     *
     * @param amount damage amount
     */
    public void recordDamageDealt(double amount) {
        // The total is updated before trimming, so evicted amounts still count toward
        // getTotalDamageDealt.
        totalDamageDealt += amount;
        while (!damageDealtHistory.isEmpty() && damageDealtHistory.size() >= maxEntries) {
            damageDealtHistory.pollFirst();
        }
        damageDealtHistory.addLast(amount);
    }

    /**
     * Records damage taken.
     *
     * @param amount damage amount
     */
    public void recordDamageTaken(double amount) {
        // The total is updated before trimming, so evicted amounts still count toward
        // getTotalDamageTaken.
        totalDamageTaken += amount;
        while (!damageTakenHistory.isEmpty() && damageTakenHistory.size() >= maxEntries) {
            damageTakenHistory.pollFirst();
        }
        damageTakenHistory.addLast(amount);
    }

    /**
     * Gets average damage dealt over recent history.
     *
     * @return average damage, or 0 if no data
     */
    public double getAverageDamageDealt() {
        // Averages only the retained window. Example: window [4, 6, 8] gives 6.0 even if older
        // hits were larger.
        return damageDealtHistory.isEmpty() ? 0 :
                damageDealtHistory.stream().mapToDouble(Double::doubleValue).average().orElse(0);
    }

    /**
     * Gets average damage taken over recent history.
     *
     * @return average damage, or 0 if no data
     */
    public double getAverageDamageTaken() {
        return damageTakenHistory.isEmpty() ? 0 :
                damageTakenHistory.stream().mapToDouble(Double::doubleValue).average().orElse(0);
    }

    /**
     * Gets total damage dealt this encounter.
     *
     * @return total damage
     */
    public double getTotalDamageDealt() {
        return totalDamageDealt;
    }

    /**
     * Gets total damage taken this encounter.
     *
     * @return total damage
     */
    public double getTotalDamageTaken() {
        return totalDamageTaken;
    }

    /**
     * Gets the player's damage efficiency (damage dealt / (damage dealt + damage taken)).
     *
     * @return efficiency ratio, 0.5 if no data
     */
    public double getDamageEfficiency() {
        // Uses encounter totals, not the windowed histories. Example: dealt 30, taken 10 gives
        // 0.75; both zero gives the neutral 0.5.
        double total = totalDamageDealt + totalDamageTaken;
        return total > 0 ? totalDamageDealt / total : 0.5;
    }

    /**
     * Increments a counter for melee attack.
     */
    public void incrementMelee() {
        recentMeleeAttacks++;
    }

    /**
     * Increments a counter for ranged attack.
     */
    public void incrementRanged() {
        recentRangedAttacks++;
    }

    /**
     * Gets the ratio of melee vs ranged attacks.
     *
     * @return melee ratio (0-1), 0.5 if no data
     */
    public double getMeleeRatio() {
        int total = recentMeleeAttacks + recentRangedAttacks;
        // Example: 3 melee and 1 ranged give 0.75; no attacks give 0.5.
        return total > 0 ? (double) recentMeleeAttacks / total : 0.5;
    }

    /**
     * Increments Holy patch usage counter.
     */
    public void incrementHoly() {
        recentHolyUsage++;
    }

    /**
     * Increments Dark patch usage counter.
     */
    public void incrementDark() {
        recentDarkUsage++;
    }

    /**
     * Increments weapon/target switch counter.
     */
    public void incrementSwitch() {
        recentSwitches++;
    }

    /**
     * Increments heal counter.
     */
    public void incrementHeal() {
        recentHeals++;
    }

    /**
     * Increments dodge counter.
     */
    public void incrementDodge() {
        recentDodges++;
    }

    /**
     * Gets the ratio of Holy vs Dark patch usage.
     *
     * @return Holy ratio (0-1), 0.5 if no data
     */
    public double getHolyRatio() {
        int total = recentHolyUsage + recentDarkUsage;
        // Example: 2 Holy and 6 Dark give 0.25; no usage gives 0.5.
        return total > 0 ? (double) recentHolyUsage / total : 0.5;
    }

    /**
     * Gets recent switch count.
     *
     * @return switch count
     */
    public int getRecentSwitches() {
        return recentSwitches;
    }

    /**
     * Gets recent heal count.
     *
     * @return heal count
     */
    public int getRecentHeals() {
        return recentHeals;
    }

    /**
     * Gets recent dodge count.
     *
     * @return dodge count
     */
    public int getRecentDodges() {
        return recentDodges;
    }

    /**
     * Gets the switch frequency (switches per observation).
     *
     * @return switch frequency
     */
    public double getSwitchFrequency() {
        int count = observations.size();
        // Counter and denominator have different lifetimes: switches accumulate since the last
        // reset while observations are capped at maxEntries, so the result can exceed 1. Example:
        // 12 switches over 10 retained observations give 1.2.
        return count > 0 ? (double) recentSwitches / count : 0;
    }

    /**
     * Resets all behavior counters.
     */
    public void resetCounters() {
        recentMeleeAttacks = 0;
        recentRangedAttacks = 0;
        recentHolyUsage = 0;
        recentDarkUsage = 0;
        recentSwitches = 0;
        recentHeals = 0;
        recentDodges = 0;
    }

    /**
     * Clears all memory and restarts the encounter timer.
     */
    public void reset() {
        observations.clear();
        damageDealtHistory.clear();
        damageTakenHistory.clear();
        // Counters are cleared here too, so a full reset leaves no stale ratios.
        resetCounters();
        totalDamageDealt = 0;
        totalDamageTaken = 0;
        encounterStartTime = System.currentTimeMillis();
    }

    /**
     * Gets the encounter start time.
     *
     * @return timestamp in milliseconds
     */
    public long getEncounterStartTime() {
        return encounterStartTime;
    }

    /**
     * Gets the maximum memory capacity.
     *
     * @return max entries
     */
    public int getMaxEntries() {
        return maxEntries;
    }

    /**
     * Checks if memory has sufficient data for pattern detection.
     *
     * @param minObservations minimum required
     * @return true if sufficient data
     */
    public boolean hasSufficientHistory(int minObservations) {
        // A minObservations of zero or less is always satisfied, even when memory is empty.
        return observations.size() >= minObservations;
    }
}
