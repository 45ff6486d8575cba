package com.rallavel.duality.combat;

import java.util.UUID;

/**
 * Public, structured API for the Duality Combat AI system.
 *
 * <p>Queries return defaults if no combat is active for the encounter.</p>
 *
 * <h3>Usage Example:</h3>
 * <pre>{@code
 * // Check combat state
 * CombatState state = CombatAPI.getCurrentState(encounterId);
 *
 * // Get latest observation
 * CombatObservation obs = CombatAPI.getObservation(encounterId);
 *
 * // Get memory
 * CombatMemory memory = CombatAPI.getMemory(encounterId);
 *
 * // Force re-evaluation
 * CombatAPI.requestEvaluation(encounterId);
 * }</pre>
 */
public final class CombatAPI {

    private CombatAPI() {}

    // ─── State Queries ───────────────────────────────────────────────────────

    /**
     * Returns the current combat state for an encounter,
     * or {@link CombatState#IDLE} if no combat is active.
     */
    public static CombatState getCurrentState(UUID encounterId) {
        // Only encounter-keyed combats are looked up here; AI started through initForEntity is
        // stored in a separate map and is never visible to this API.
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        return ac != null ? ac.state : CombatState.IDLE;
    }

    /**
     * Returns the latest observation for an encounter, or {@code null}.
     */
    public static CombatObservation getObservation(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        // Null both when no combat exists and when the combat has not yet completed its first
        // OBSERVING step.
        return ac != null ? ac.lastObservation : null;
    }

    /**
     * Returns the behavioral memory for an encounter, or {@code null}.
     */
    public static CombatMemory getMemory(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        return ac != null ? ac.memory : null;
    }

    /**
     * Returns the latest decision for an encounter, or {@code null}.
     */
    public static CombatDecision getDecision(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        // Null until the first DECIDING step picks a candidate; it keeps the previous decision
        // through EXECUTING and RECOVERING.
        return ac != null ? ac.lastDecision : null;
    }

    /**
     * Returns the combat profile being used for an encounter, or {@code null}.
     */
    public static CombatProfile getProfile(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        return ac != null ? ac.profile : null;
    }

    /**
     * Returns true if combat AI is active for this encounter.
     */
    public static boolean isActive(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        // Requires an entry and an active state, so an entry that exists but sits in a non-active
        // state still reports false.
        return ac != null && ac.state.isActive();
    }

    // ─── Control ─────────────────────────────────────────────────────────────

    /**
     * Skips the remaining recovery cooldown if the AI is currently recovering,
     * so it returns to observing on its next AI tick.
     */
    public static void requestEvaluation(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null && ac.state == CombatState.RECOVERING) {
            // Only a recovering AI is affected; in any other state this call does nothing. Zero
            // lets the next RECOVERING step subtract the interval, reach zero or below, and move
            // to OBSERVING.
            ac.decisionCooldown = 0; // Skip cooldown, re-evaluate on next AI tick
        }
    }

    /**
     * Initializes combat AI for an encounter with a specific profile.
     */
    public static void init(UUID encounterId, CombatProfile profile) {
        // Replaces any existing AI for the same encounter without shutting it down first, so the
        // old instance gets no transition to IDLE.
        CombatManager.init(encounterId, profile);
    }

    /**
     * Shuts down combat AI for an encounter and cleans up resources.
     */
    public static void shutdown(UUID encounterId) {
        // A no-op if the encounter has no active combat.
        CombatManager.shutdown(encounterId);
    }

    // ─── Memory Recording (External Integration) ─────────────────────────────

    /** Records a melee attack in the encounter memory. */
    public static void recordMeleeAttack(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        // Recording calls for unknown or shut-down encounters are silently dropped; nothing is
        // queued for a later init.
        if (ac != null) ac.memory.incrementMelee();
    }

    /** Records a ranged attack in the encounter memory. */
    public static void recordRangedAttack(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null) ac.memory.incrementRanged();
    }

    /** Records Holy combat state usage in the encounter memory. */
    public static void recordHolyUsage(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null) ac.memory.incrementHoly();
    }

    /** Records Dark combat state usage in the encounter memory. */
    public static void recordDarkUsage(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null) ac.memory.incrementDark();
    }

    /** Records a combat state switch in the encounter memory. */
    public static void recordSwitch(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null) ac.memory.incrementSwitch();
    }

    /** Records a heal usage in the encounter memory. */
    public static void recordHeal(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null) ac.memory.incrementHeal();
    }

    /** Records a dodge in the encounter memory. */
    public static void recordDodge(UUID encounterId) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null) ac.memory.incrementDodge();
    }

    /** Records damage dealt in the encounter memory. */
    public static void recordDamageDealt(UUID encounterId, double amount) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        // The amount is passed through unchecked; how negative or non-finite values are treated is
        // up to the memory.
        if (ac != null) ac.memory.recordDamageDealt(amount);
    }

    /** Records damage taken in the encounter memory. */
    public static void recordDamageTaken(UUID encounterId, double amount) {
        CombatManager.ActiveCombat ac = CombatManager.active.get(encounterId);
        if (ac != null) ac.memory.recordDamageTaken(amount);
    }
}
