/*
 * Keeps world-wide progress flags (defeated bosses, discovered structures, obtained relics,
 * recorded events and keyed player choices) plus a capped chronicle log as SavedData, which get
 * fetches or creates. load rebuilds each collection from the saved tag, and m_7176_ writes them
 * back under the same keys, so renaming a key in one means renaming it in the other. Every mutator
 * marks the data dirty so the game writes it on its next save. The set-backed markers do so only
 * when the id is new.
 */
package com.rallavel.duality.worldmemory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class WorldMemoryData extends SavedData {

    private static final String FILE_NAME = "duality_world_memory";

    /**
     * These are ConcurrentHashMap key sets. Ids match as exact, case-sensitive strings.
     */
    private final Set<String> defeatedBosses = ConcurrentHashMap.newKeySet();
    private final Set<String> discoveredStructures = ConcurrentHashMap.newKeySet();
    private final Set<String> relicsObtained = ConcurrentHashMap.newKeySet();
    private final Map<String, String> playerChoices = new ConcurrentHashMap<>();
    private final Set<String> recordedEvents = ConcurrentHashMap.newKeySet();
    // Bounded so we never grow past 200.
    private final List<ChronicleRecord> chronicleRecords = new CopyOnWriteArrayList<>();

    /**
     * One chronicle line. save and load share the keys Title, Description and Time, and load reads
     * a missing key as the tag's default.
     */
    public record ChronicleRecord(String title, String description, long gameTime) {

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Title", this.title);
            tag.m_128359_("Description", this.description);
            tag.m_128356_("Time", this.gameTime);
            return tag;
        }

        public static ChronicleRecord load(CompoundTag tag) {
            return new ChronicleRecord(
                    tag.m_128461_("Title"),
                    tag.m_128461_("Description"),
                    tag.m_128454_("Time")
            );
        }
    }

    // Access
    public static WorldMemoryData get(ServerLevel level) {
        // Always goes through the server's overworld, so a call from any dimension returns the
        // same instance. When no saved file exists, the constructor supplies an empty one.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(WorldMemoryData::load, WorldMemoryData::new, FILE_NAME);
    }

    public static WorldMemoryData load(CompoundTag tag) {
        WorldMemoryData data = new WorldMemoryData();

        // Defeated bosses
        ListTag bosses = tag.m_128437_("DefeatedBosses", 8);
        for (int i = 0; i < bosses.size(); i++) {
            data.defeatedBosses.add(bosses.m_128778_(i));
        }

        // Discovered structures
        ListTag structs = tag.m_128437_("DiscoveredStructures", 8);
        for (int i = 0; i < structs.size(); i++) {
            data.discoveredStructures.add(structs.m_128778_(i));
        }

        // Relics obtained
        ListTag relics = tag.m_128437_("RelicsObtained", 8);
        for (int i = 0; i < relics.size(); i++) {
            data.relicsObtained.add(relics.m_128778_(i));
        }

        // Player choices
        CompoundTag choices = tag.m_128469_("PlayerChoices");
        for (String key : choices.m_128431_()) {
            data.playerChoices.put(key, choices.m_128461_(key));
        }

        // Recorded events
        ListTag events = tag.m_128437_("RecordedEvents", 8);
        for (int i = 0; i < events.size(); i++) {
            data.recordedEvents.add(events.m_128778_(i));
        }

        // Chronicle records
        ListTag recordedChronicle = tag.m_128437_("ChronicleRecords", 10);
        for (int i = 0; i < recordedChronicle.size(); i++) {
            data.chronicleRecords.add(ChronicleRecord.load(recordedChronicle.m_128728_(i)));
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {

        // Defeated bosses
        ListTag bosses = new ListTag();
        // Set iteration order is unspecified, so the saved list order can change between saves.
        // Only membership is read back.
        for (String b : defeatedBosses) {
            bosses.add(StringTag.m_129297_(b));
        }
        tag.m_128365_("DefeatedBosses", bosses);

        // Discovered structures
        ListTag structs = new ListTag();
        for (String s : discoveredStructures) {
            structs.add(StringTag.m_129297_(s));
        }
        tag.m_128365_("DiscoveredStructures", structs);

        // Relics
        ListTag relics = new ListTag();
        for (String r : relicsObtained) {
            relics.add(StringTag.m_129297_(r));
        }
        tag.m_128365_("RelicsObtained", relics);

        // Choices
        CompoundTag choices = new CompoundTag();
        // Each choice becomes a string entry under its own key inside the PlayerChoices compound.
        this.playerChoices.forEach(choices::m_128359_);
        tag.m_128365_("PlayerChoices", choices);

        // Events
        ListTag events = new ListTag();
        for (String e : recordedEvents) {
            events.add(StringTag.m_129297_(e));
        }
        tag.m_128365_("RecordedEvents", events);

        // Chronicle records
        ListTag records = new ListTag();
        for (ChronicleRecord r : chronicleRecords) {
            records.add(r.save());
        }
        tag.m_128365_("ChronicleRecords", records);

        return tag;
    }

    // Encounter state
    public boolean isBossDefeated(String bossId) {
        return defeatedBosses.contains(bossId);
    }

    public void markBossDefeated(String bossId) {
        // add returns false for an id that is already present, so a repeated mark leaves the data
        // clean and causes no extra write. The structure, relic and event markers below follow the
        // same rule.
        if (defeatedBosses.add(bossId)) {
            this.m_77762_();
        }
    }

    public boolean isStructureDiscovered(String structId) {
        return discoveredStructures.contains(structId);
    }

    public void markStructureDiscovered(String structId) {
        if (discoveredStructures.add(structId)) {
            this.m_77762_();
        }
    }

    public boolean isRelicObtained(String relicId) {
        return relicsObtained.contains(relicId);
    }

    public void markRelicObtained(String relicId) {
        if (relicsObtained.add(relicId)) {
            this.m_77762_();
        }
    }

    // Choices
    public String getChoice(String key, String defaultVal) {
        return playerChoices.getOrDefault(key, defaultVal);
    }

    /**
     * Unlike the markers, this always marks dirty, even when the value is unchanged. A later put
     * for the same key replaces the earlier choice.
     */
    public void setChoice(String key, String value) {
        playerChoices.put(key, value);
        this.m_77762_();
    }

    // Events
    public boolean hasEventOccurred(String eventId) {
        return recordedEvents.contains(eventId);
    }

    public void recordEvent(String eventId) {
        if (recordedEvents.add(eventId)) {
            this.m_77762_();
        }
    }

    // Chronicle
    public void addChronicleEntry(String title, String description, long gameTime) {
        // Removes the oldest records until at most 199 remain, so the list holds at most 200 after
        // the add. For example, with 200 stored, one removal and one add keep it at 200.
        while (chronicleRecords.size() >= 200) {
            chronicleRecords.remove(0); // trim the oldest off the front
        }

        chronicleRecords.add(new ChronicleRecord(title, description, gameTime));
        this.m_77762_();
    }

    public List<ChronicleRecord> getChronicleRecords() {
        // Read-only view backed by the live list, so entries added later show through it while
        // callers cannot change it.
        return Collections.unmodifiableList(chronicleRecords);
    }
}
