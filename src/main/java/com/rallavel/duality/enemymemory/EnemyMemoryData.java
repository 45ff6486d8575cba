package com.rallavel.duality.enemymemory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent world-saved collection of {@link EnemyMemoryEntry} records, keyed by enemy
 * type id. Accessed via {@link #get(ServerLevel)} from the overworld's data storage, so it
 * survives across player logins/logouts and server restarts for the lifetime of the world
 * save.
 */
public class EnemyMemoryData extends SavedData {

    /**
     * Storage key under which this data is saved; changing it orphans every existing save of this
     * data.
     */
    private static final String FILE_NAME = "duality_enemy_memory";

    /**
     * Concurrent map so reads from other threads during recordKill or save don't fail
     * mid-iteration; keys are enemy type ids.
     */
    private final Map<String, EnemyMemoryEntry> entries = new ConcurrentHashMap<>();

    /**
     * Always resolves the overworld's storage, whatever level is passed, so every dimension shares
     * one record set.
     */
    public static EnemyMemoryData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
            .m_164861_(EnemyMemoryData::load, EnemyMemoryData::new, FILE_NAME);
    }

    /**
     * Each child key of "Entries" becomes an enemy id; a missing "Entries" tag yields an empty
     * compound and so an empty data set.
     */
    public static EnemyMemoryData load(CompoundTag tag) {
        EnemyMemoryData data = new EnemyMemoryData();
        CompoundTag entriesTag = tag.m_128469_("Entries");
        for (String key : entriesTag.m_128431_()) {
            data.entries.put(key, EnemyMemoryEntry.load(key, entriesTag.m_128469_(key)));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag entriesTag = new CompoundTag();
        // Each entry is written under its enemy id, which load reads back as the entry's key.
        entries.forEach((key, entry) -> entriesTag.m_128365_(key, entry.save()));
        tag.m_128365_("Entries", entriesTag);
        return tag;
    }

    /** Records one kill of {@code enemyId}, creating its entry if this is the first time. */
    public void recordKill(String enemyId, long gameTime, float maxHealth) {
        // The first kill creates the entry with zeroed counters before recording, so the count
        // starts at 1.
        entries.computeIfAbsent(enemyId, EnemyMemoryEntry::new).recordKill(gameTime, maxHealth);
        // Marks the data dirty so the new kill is written on the next save.
        m_77762_();
    }

    /** May be null if {@code enemyId} has never been killed yet. */
    public EnemyMemoryEntry getEntry(String enemyId) {
        // Returns null for an id that has never been recorded.
        return entries.get(enemyId);
    }

    /** Unmodifiable view of every recorded enemy type, keyed by enemy type id. */
    public Map<String, EnemyMemoryEntry> getAllEntries() {
        // Read-only view backed by the live map, so later kills appear in it.
        return Collections.unmodifiableMap(entries);
    }
}
