/*
 * Holds one player's progression state: kill counts per boss ID, a set of earned milestone IDs,
 * and counters for artifacts and relics created or discovered, boss relics obtained and resonances
 * unlocked. Anyone may read the state, but only classes in this package can change it, through the
 * increment and add methods. serialize writes every field into a CompoundTag and deserialize
 * builds a new instance from such a tag, so a tag written by serialize reads back to the same
 * counts. Insertion-ordered collections keep kills and milestones in the order they were first
 * recorded, through a save and a load.
 */
package com.rallavel.duality.progression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Per-player progression data snapshot.
 *
 * <p>Tracks boss kills, duality milestones, and creation counts.
 * Serialized to NBT via {@link #serialize()}
 * and stored in the player's {@code getPersistentData()}.
 *
 * <p>Instances are stored in-memory by {@link ProgressionManager}; never mutated
 * externally outside this package.
 */
public final class PlayerProgressionData {

    /**
     * Maps boss ID to kill count; a LinkedHashMap keeps first-kill order, which serialize writes
     * out unchanged.
     */
    private final Map<String, Integer> bossKills;
    private final Set<String> milestones;

    /**
     * incrementBossKill raises this together with the map, so for data built only through that
     * method it equals the sum of the map's values; for example, two kills of one boss and one of
     * another give 3.
     */
    private int totalKills;
    private int artifactsCreated;
    private int relicsCreated;
    private int artifactsDiscovered;
    private int relicsDiscovered;
    private int bossRelicsObtained;
    private int resonancesUnlocked;

    /**
     * Starts with empty ordered collections; the int counters begin at zero by Java field
     * defaults.
     */
    public PlayerProgressionData() {
        this.bossKills = new LinkedHashMap<>();
        this.milestones = new LinkedHashSet<>();
        this.totalKills = 0;
    }

    /**
     * Stores the given collections as they are, without copying, and takes only five values, so
     * deserialize must set the other four counters after calling it.
     */
    private PlayerProgressionData(Map<String, Integer> bossKills, Set<String> milestones,
                                   int totalKills, int artifactsCreated, int relicsCreated) {
        this.bossKills       = bossKills;
        this.milestones      = milestones;
        this.totalKills      = totalKills;
        this.artifactsCreated = artifactsCreated;
        this.relicsCreated   = relicsCreated;
    }

    // ── Read accessors ────────────────────────────────────────────────────────

    /** Kill count for a specific boss ID, or 0 if never killed. */
    public int getBossKills(String bossId) {
        // An unknown ID returns 0 without adding an entry to the map.
        return bossKills.getOrDefault(bossId, 0);
    }

    /** Full unmodifiable view of all tracked boss kill counts. */
    public Map<String, Integer> getBossKills() {
        // Wraps the live map, so the view shows later kills but rejects writes.
        return Collections.unmodifiableMap(bossKills);
    }

    public int getTotalKills() { return totalKills; }
    public int getArtifactsCreated() { return artifactsCreated; }
    public int getRelicsCreated() { return relicsCreated; }
    public int getArtifactsDiscovered() { return artifactsDiscovered; }
    public int getRelicsDiscovered() { return relicsDiscovered; }
    public int getBossRelicsObtained() { return bossRelicsObtained; }
    public int getResonancesUnlocked() { return resonancesUnlocked; }

    /** Whether a specific milestone ID has been reached. */
    public boolean hasMilestone(String milestoneId) {
        return milestones.contains(milestoneId);
    }

    /** Unmodifiable view of all earned milestone IDs. */
    public Set<String> getMilestones() {
        return Collections.unmodifiableSet(milestones);
    }

    // ── Mutation (package-private) ────────────────────────────────────────────

    void incrementBossKill(String bossId) {
        // merge puts 1 for a new ID or adds 1 to an existing count, so a count of 2 becomes 3.
        bossKills.merge(bossId, 1, Integer::sum);
        totalKills++;
    }

    void addMilestone(String milestoneId) {
        // Adding an ID that is already present changes nothing, since the set holds each ID once.
        milestones.add(milestoneId);
    }

    void incrementArtifactsCreated() { artifactsCreated++; }
    void incrementRelicsCreated() { relicsCreated++; }

    void incrementArtifactsDiscovered() { artifactsDiscovered++; }

    void incrementRelicsDiscovered() { relicsDiscovered++; }

    void incrementResonancesUnlocked() { resonancesUnlocked++; }

    // ── NBT persistence ───────────────────────────────────────────────────────

    static final String NBT_KEY = "duality_progression";

    /**
     * These key strings are the saved format; renaming one stops existing saves from matching that
     * field.
     */
    private static final String TAG_KILLS     = "kills";
    private static final String TAG_KILL_ID   = "id";
    private static final String TAG_KILL_COUNT = "count";
    private static final String TAG_MILESTONES = "milestones";
    private static final String TAG_TOTAL     = "totalKills";
    private static final String TAG_ARTIFACTS = "artifactsCreated";
    private static final String TAG_RELICS    = "relicsCreated";
    private static final String TAG_DISCOVERED = "artifactsDiscovered";
    private static final String TAG_RELICS_DISCOVERED = "relicsDiscovered";
    private static final String TAG_BOSS_RELICS = "bossRelicsObtained";
    private static final String TAG_RESONANCES = "resonancesUnlocked";

    /** Write all progression state to a {@link CompoundTag}. */
    public CompoundTag serialize() {
        CompoundTag root = new CompoundTag();

        // Boss kills — ListTag of compound entries
        var killsList = new ListTag();
        // Writes one compound per boss, holding its ID and count, in map order.
        for (Map.Entry<String, Integer> entry : bossKills.entrySet()) {
            CompoundTag killTag = new CompoundTag();
            killTag.m_128359_(TAG_KILL_ID, entry.getKey());
            killTag.m_128405_(TAG_KILL_COUNT, entry.getValue());
            killsList.add(killTag);
        }
        root.m_128365_(TAG_KILLS, killsList);

        // Milestones — ListTag of StringTags
        var milestoneList = new ListTag();
        for (String m : milestones) {
            milestoneList.add(StringTag.m_129297_(m));
        }
        root.m_128365_(TAG_MILESTONES, milestoneList);

        root.m_128405_(TAG_TOTAL, totalKills);
        root.m_128405_(TAG_ARTIFACTS, artifactsCreated);
        root.m_128405_(TAG_RELICS, relicsCreated);
        root.m_128405_(TAG_DISCOVERED, artifactsDiscovered);
        root.m_128405_(TAG_RELICS_DISCOVERED, relicsDiscovered);
        root.m_128405_(TAG_BOSS_RELICS, bossRelicsObtained);
        root.m_128405_(TAG_RESONANCES, resonancesUnlocked);

        return root;
    }

    /** Reconstruct a {@link PlayerProgressionData} from a saved {@link CompoundTag}. */
    public static PlayerProgressionData deserialize(CompoundTag root) {
        Map<String, Integer> kills = new LinkedHashMap<>();
        // The type argument reads back only list elements of that tag type.
        var killsList = root.m_128437_(TAG_KILLS, 10); // 10 = CompoundTag
        for (int i = 0; i < killsList.size(); i++) {
            CompoundTag kt = killsList.m_128728_(i);
            // If the list repeats an ID, put keeps the later entry's count.
            kills.put(kt.m_128461_(TAG_KILL_ID), kt.m_128451_(TAG_KILL_COUNT));
        }

        Set<String> milestones = new LinkedHashSet<>();
        var ml = root.m_128437_(TAG_MILESTONES, 8); // 8 = StringTag
        for (int i = 0; i < ml.size(); i++) {
            milestones.add(ml.m_128778_(i));
        }

        int total      = root.m_128451_(TAG_TOTAL);
        int art        = root.m_128451_(TAG_ARTIFACTS);
        int rel        = root.m_128451_(TAG_RELICS);

        // The constructor sets five fields; the four remaining counters are filled in directly
        // afterwards, so the full state is read back.
        PlayerProgressionData data = new PlayerProgressionData(kills, milestones, total, art, rel);
        data.artifactsDiscovered = root.m_128451_(TAG_DISCOVERED);
        data.relicsDiscovered = root.m_128451_(TAG_RELICS_DISCOVERED);
        data.bossRelicsObtained = root.m_128451_(TAG_BOSS_RELICS);
        data.resonancesUnlocked = root.m_128451_(TAG_RESONANCES);
        return data;
    }
}
