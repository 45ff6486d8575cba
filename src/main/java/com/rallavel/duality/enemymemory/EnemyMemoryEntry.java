/*
 * Holds one enemy type's kill history: a kill count, the game times of the first and last recorded
 * kills, and the highest max health among the enemies defeated. recordKill updates these values,
 * and save and load copy the four of them to and from a tag keyed by field name, with the id
 * supplied by the caller rather than stored in the tag.
 */
package com.rallavel.duality.enemymemory;

import net.minecraft.nbt.CompoundTag;

/**
 * Persistent kill-history record for one enemy type.
 */
public class EnemyMemoryEntry {

    private final String enemyId;
    private int timesKilled;
    private long firstEncounterTime;
    private long lastEncounterTime;
    private float strongestVersionDefeated;

    public EnemyMemoryEntry(String enemyId) {
        this.enemyId = enemyId;
        this.timesKilled = 0;
        this.firstEncounterTime = 0L;
        this.lastEncounterTime = 0L;
        this.strongestVersionDefeated = 0f;
    }

    /**
     * The id is not in the tag, so the caller passes the key it stored the tag under; the four
     * values are read back under the same names that save writes.
     */
    public static EnemyMemoryEntry load(String enemyId, CompoundTag tag) {
        EnemyMemoryEntry entry = new EnemyMemoryEntry(enemyId);
        entry.timesKilled = tag.m_128451_("TimesKilled");
        entry.firstEncounterTime = tag.m_128454_("FirstEncounterTime");
        entry.lastEncounterTime = tag.m_128454_("LastEncounterTime");
        entry.strongestVersionDefeated = tag.m_128457_("StrongestVersionDefeated");
        return entry;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("TimesKilled", timesKilled);
        tag.m_128356_("FirstEncounterTime", firstEncounterTime);
        tag.m_128356_("LastEncounterTime", lastEncounterTime);
        tag.m_128350_("StrongestVersionDefeated", strongestVersionDefeated);
        return tag;
    }

    public void recordKill(long gameTime, float enemyMaxHealth) {
        timesKilled++;
        // Zero means no kill has been recorded yet, so only the first kill sets this time.
        if (firstEncounterTime == 0L) {
            firstEncounterTime = gameTime;
        }
        lastEncounterTime = gameTime;
        // Keeps the maximum: kills of enemies with max health 20, 40 and then 30 leave 40.
        if (enemyMaxHealth > strongestVersionDefeated) {
            strongestVersionDefeated = enemyMaxHealth;
        }
    }

    public String getEnemyId() { return enemyId; }
    public int getTimesKilled() { return timesKilled; }
    public long getFirstEncounterTime() { return firstEncounterTime; }
    public long getLastEncounterTime() { return lastEncounterTime; }
    public float getStrongestVersionDefeated() { return strongestVersionDefeated; }
}
