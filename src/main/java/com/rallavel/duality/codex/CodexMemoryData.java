/*
 * Holds codex entries keyed by entry id inside a SavedData subclass. get looks the data up by
 * FILE_NAME, passing load to read it from a tag and the constructor to make an empty one. m_7176_
 * writes each entry as a compound under "Entries" with Category, State and UnlockTimestamp, and
 * load reads back those same keys, so the two must change together. All writes go through
 * updateEntryState, which calls m_77762_ only when an entry is new or its state changes.
 */
package com.rallavel.duality.codex;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * CodexMemoryData is world-level saved data holding codex entry states,
 * stored in the overworld's data storage.
 */
public class CodexMemoryData extends SavedData {
    private static final String FILE_NAME = "duality_codex_memory";
    /**
     * The map key is the entry id, which is also written as the child key under "Entries", so the
     * id is never stored inside the entry tag itself.
     */
    private final Map<String, CodexEntry> entries = new ConcurrentHashMap<>();

    public static CodexMemoryData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
            .m_164861_(CodexMemoryData::load, CodexMemoryData::new, FILE_NAME);
    }

    public static CodexMemoryData load(CompoundTag tag) {
        CodexMemoryData data = new CodexMemoryData();
        CompoundTag entriesTag = tag.m_128469_("Entries");

        // Each child key of Entries is an entry id. A State name that is not a CodexDiscoveryState
        // constant makes valueOf throw IllegalArgumentException, and load does not catch it.
        for (String id : entriesTag.m_128431_()) {
            CompoundTag entryTag = entriesTag.m_128469_(id);
            
            CodexEntry entry = CodexEntry.builder()
                .entryId(id)
                .category(new ResourceLocation(entryTag.m_128461_("Category")))
                .state(CodexDiscoveryState.valueOf(entryTag.m_128461_("State")))
                .unlockTimestamp(entryTag.m_128454_("UnlockTimestamp"))
                .build();

            data.entries.put(id, entry);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag entriesTag = new CompoundTag();
        entries.forEach((id, entry) -> {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("Category", entry.getCategory().toString());
            entryTag.m_128359_("State", entry.getState().name());
            entryTag.m_128356_("UnlockTimestamp", entry.getUnlockTimestamp());
            entriesTag.m_128365_(id, entryTag);
        });

        tag.m_128365_("Entries", entriesTag);
        return tag;
    }

    public void discoverEntry(String entryId, ResourceLocation category, long gameTime) {
        updateEntryState(entryId, category, CodexDiscoveryState.DISCOVERED, gameTime);
    }

    public void completeEntry(String entryId, ResourceLocation category) {
        // Passes 0 as gameTime, so an entry first created here gets timestamp 0, while an existing
        // entry keeps its own timestamp because only its state is set.
        updateEntryState(entryId, category, CodexDiscoveryState.MASTERED, 0L);
    }

    public void updateEntryState(String entryId, ResourceLocation category, CodexDiscoveryState state, long gameTime) {
        // A new entry is built already holding the target state, so the state comparison alone
        // would skip m_77762_ for it. For example, the first discoverEntry for "x" gives isNew
        // true while the states match, and it still reaches m_77762_.
        boolean isNew = !entries.containsKey(entryId);
        // category and gameTime are used only when the entry is created, and later calls ignore
        // them.
        CodexEntry entry = entries.computeIfAbsent(entryId, k ->
            CodexEntry.builder()
                .entryId(k)
                .category(category)
                .unlockTimestamp(gameTime)
                .state(state)
                .build()
        );

        // A newly created entry must be saved as well
        if (isNew || entry.getState() != state) {
            entry.setState(state);
            this.m_77762_();
        }
    }

    public CodexDiscoveryState getEntryState(String entryId) {
        CodexEntry entry = entries.get(entryId);
        return entry != null ? entry.getState() : CodexDiscoveryState.UNKNOWN;
    }

    public Map<String, CodexEntry> getAllEntries() {
        // Read-only view over the live map, so later updates show through it.
        return Collections.unmodifiableMap(entries);
    }
}
