/*
 * Declares the per-player relic data that other code reads and writes through the capability. The
 * data covers equipment and holy/unholy state, corruption and balance values with their timers,
 * one-time hint flags, and lifetime relic counters. PlayerDualityDataImpl holds the values and
 * applies their ranges, and PlayerDualityDataProvider exposes and saves one instance per player.
 * Only getBalanceZone has a body; it derives its zone from getBalance.
 */
package com.rallavel.duality.capability;

import com.rallavel.duality.balance.BalanceZone;
import com.rallavel.duality.state.DualityState;

/**
 * Capability interface for tracking Duality relic state on players.
 */
public interface PlayerDualityData {

    // ========================================================================
    // RELIC POSSESSION
    // ========================================================================

    boolean hasRelicEquipped();

    /**
     * In PlayerDualityDataImpl, passing false also clears the state, corruption, hit count,
     * balance, break, cooldown, life steal and burst fields. Stand-still ticks, combat times, hint
     * flags and statistics are kept.
     */
    void setRelicEquipped(boolean equipped);

    // ========================================================================
    // DUALITY STATE
    // ========================================================================

    DualityState getActiveState();

    /**
     * A null state means no state is active, and both cycleState and serialization treat null that
     * way.
     */
    void setActiveState(DualityState state);

    /**
     * The implementation moves null or any non-HOLY state to HOLY and HOLY to UNHOLY, so cycling
     * never returns to null.
     */
    void cycleState();

    // ========================================================================
    // SOUL CORRUPTION
    // ========================================================================

    int getSoulCorruption();

    void setSoulCorruption(int corruption);

    /**
     * The implementation clamps the sum to 0..100, so adding 30 at 90 stores 100.
     */
    void addSoulCorruption(int amount);

    // ========================================================================
    // HOLY HIT TRACKING
    // ========================================================================

    int getHolyHitCount();

    void setHolyHitCount(int count);

    /**
     * The implementation wraps after the third hit (1, 2, then 0), so callers never read 3 back
     * after this call.
     */
    void incrementHolyHit();

    // ========================================================================
    // STAND STILL TRACKING
    // ========================================================================

    int getStandStillTicks();

    void setStandStillTicks(int ticks);

    // ========================================================================
    // COMBAT TRACKING
    // ========================================================================

    long getLastCombatTime();

    void setLastCombatTime(long time);

    long getLastDamageTime();

    void setLastDamageTime(long time);

    // ========================================================================
    // FIRST EQUIP HINTS
    // ========================================================================

    boolean hasReceivedEquipMessage();

    void markEquipMessageReceived();

    boolean hasReceivedGuideBook();

    void markGuideBookReceived();

    // ========================================================================
    // BALANCE SYSTEM
    // ========================================================================

    int getBalance();

    void setBalance(int balance);

    /**
     * The implementation clamps the sum to -100..100, so adding 50 at 80 stores 100.
     */
    void addBalance(int delta);

    int getBalanceBreakTimer();

    void setBalanceBreakTimer(int ticks);

    boolean isBalanceBreakActive();

    void setBalanceBreakActive(boolean active);

    long getEquinoxCooldownEnd();

    void setEquinoxCooldownEnd(long time);

    /**
     * Computed from the current balance on every call, so the zone is never stored or saved on its
     * own.
     */
    default BalanceZone getBalanceZone() {
        return BalanceZone.fromValue(getBalance());
    }

    // ========================================================================
    // RELIC STATISTICS AND TOGGLES
    // ========================================================================

    int getRelicDeathCount();
    void setRelicDeathCount(int count);
    int getRelicBossKills();
    void setRelicBossKills(int count);
    int getRelicTotalKills();
    void setRelicTotalKills(int count);
    int getRelicPerfectCount();
    void setRelicPerfectCount(int count);
    int getRelicBreakCount();
    void setRelicBreakCount(int count);
    boolean isLifeStealEnabled();
    void setLifeStealEnabled(boolean enabled);
    boolean isBurstReady();
    void setBurstReady(boolean ready);
}
