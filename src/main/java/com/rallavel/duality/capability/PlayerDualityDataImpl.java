/*
 * Holds one player's relic data as plain fields and enforces the value rules. Corruption stays in
 * 0..100 and balance in -100..100, the holy hit counter wraps after three, and unequipping clears
 * the relic's combat state. Clamping lives only in setSoulCorruption and setBalance, and the add
 * methods route through them, so every write to those two fields is bounded. All other setters
 * store their argument unchecked.
 */
package com.rallavel.duality.capability;

import com.rallavel.duality.state.DualityState;

public class PlayerDualityDataImpl implements PlayerDualityData {

    private boolean relicEquipped;
    /**
     * Null until the first cycleState or setActiveState, and null again after unequipping.
     */
    private DualityState activeState;
    private int soulCorruption;
    private int holyHitCount;
    private int standStillTicks;
    private long lastCombatTime;
    private long lastDamageTime;
    private boolean receivedEquipMessage;
    private boolean receivedGuideBook;
    private int balance;
    private int balanceBreakTimer;
    private boolean balanceBreakActive;
    private long equinoxCooldownEnd;
    private int relicDeathCount;
    private int relicBossKills;
    private int relicTotalKills;
    private int relicPerfectCount;
    private int relicBreakCount;
    private boolean lifeStealEnabled;
    private boolean burstReady;

    @Override public boolean hasRelicEquipped() { return relicEquipped; }

    @Override
    public void setRelicEquipped(boolean equipped) {
        // The flag is stored first and the reset runs only on false. Re-equipping with true
        // therefore keeps whatever values are already present.
        this.relicEquipped = equipped;
        if (!equipped) {
            activeState = null; // null = no state active
            soulCorruption = 0;
            holyHitCount = 0;
            balance = 0;
            balanceBreakTimer = 0;
            balanceBreakActive = false;
            equinoxCooldownEnd = 0;
            lifeStealEnabled = false;
            burstReady = false;
        }
    }

    @Override public DualityState getActiveState() { return activeState; }
    @Override public void setActiveState(DualityState state) { this.activeState = state; }

    @Override
    public void cycleState() {
        // Null means no state chosen yet and starts at HOLY. The else branch sends UNHOLY, or any
        // other non-HOLY value, to HOLY.
        if (activeState == null) {
            activeState = DualityState.HOLY;
        } else if (activeState == DualityState.HOLY) {
            activeState = DualityState.UNHOLY;
        } else {
            activeState = DualityState.HOLY;
        }
    }

    @Override public int getSoulCorruption() { return soulCorruption; }
    @Override public void setSoulCorruption(int corruption) {
        // Clamps into 0..100: -5 stores 0 and 140 stores 100.
        this.soulCorruption = Math.max(0, Math.min(corruption, 100));
    }
    @Override public void addSoulCorruption(int amount) {
        // The sum is computed in int before clamping, so an amount near Integer.MAX_VALUE wraps
        // negative and stores 0.
        setSoulCorruption(this.soulCorruption + amount);
    }

    @Override public int getHolyHitCount() { return holyHitCount; }
    /**
     * Stores any value unchecked. A value set to 10 becomes 11 on the next incrementHolyHit, meets
     * the >= 3 test, and resets to 0.
     */
    @Override public void setHolyHitCount(int count) { this.holyHitCount = count; }
    @Override
    public void incrementHolyHit() {
        // Trace: 0 becomes 1, 1 becomes 2, and 2 becomes 3, which the check below resets to 0.
        holyHitCount++;
        if (holyHitCount >= 3) {
            holyHitCount = 0;
        }
    }

    @Override public int getStandStillTicks() { return standStillTicks; }
    @Override public void setStandStillTicks(int ticks) { this.standStillTicks = ticks; }

    @Override public long getLastCombatTime() { return lastCombatTime; }
    @Override public void setLastCombatTime(long time) { this.lastCombatTime = time; }

    @Override public long getLastDamageTime() { return lastDamageTime; }
    @Override public void setLastDamageTime(long time) { this.lastDamageTime = time; }

    @Override public boolean hasReceivedEquipMessage() { return receivedEquipMessage; }
    @Override public void markEquipMessageReceived() { this.receivedEquipMessage = true; }

    @Override public boolean hasReceivedGuideBook() { return receivedGuideBook; }
    @Override public void markGuideBookReceived() { this.receivedGuideBook = true; }

    @Override public int getBalance() { return balance; }
    @Override
    public void setBalance(int balance) {
        // Clamps into -100..100: 150 stores 100 and -250 stores -100.
        this.balance = Math.max(-100, Math.min(100, balance));
    }
    /**
     * The sum is computed in int before clamping, so a delta near the int limits can wrap to the
     * opposite sign before the clamp applies.
     */
    @Override public void addBalance(int delta) { setBalance(this.balance + delta); }

    @Override public int getBalanceBreakTimer() { return balanceBreakTimer; }
    /**
     * Unlike balance, the timer is stored without a range check; negative values are kept as
     * given.
     */
    @Override public void setBalanceBreakTimer(int ticks) { this.balanceBreakTimer = ticks; }

    @Override public boolean isBalanceBreakActive() { return balanceBreakActive; }
    @Override public void setBalanceBreakActive(boolean active) { this.balanceBreakActive = active; }

    @Override public long getEquinoxCooldownEnd() { return equinoxCooldownEnd; }
    @Override public void setEquinoxCooldownEnd(long time) { this.equinoxCooldownEnd = time; }

    @Override public int getRelicDeathCount() { return relicDeathCount; }
    @Override public void setRelicDeathCount(int count) { this.relicDeathCount = count; }

    @Override public int getRelicBossKills() { return relicBossKills; }
    @Override public void setRelicBossKills(int count) { this.relicBossKills = count; }

    @Override public int getRelicTotalKills() { return relicTotalKills; }
    @Override public void setRelicTotalKills(int count) { this.relicTotalKills = count; }

    @Override public int getRelicPerfectCount() { return relicPerfectCount; }
    @Override public void setRelicPerfectCount(int count) { this.relicPerfectCount = count; }

    @Override public int getRelicBreakCount() { return relicBreakCount; }
    @Override public void setRelicBreakCount(int count) { this.relicBreakCount = count; }

    @Override public boolean isLifeStealEnabled() { return lifeStealEnabled; }
    @Override public void setLifeStealEnabled(boolean enabled) { this.lifeStealEnabled = enabled; }

    @Override public boolean isBurstReady() { return burstReady; }
    @Override public void setBurstReady(boolean ready) { this.burstReady = ready; }
}
