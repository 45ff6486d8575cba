package com.rallavel.duality.codex;

import com.rallavel.duality.Duality;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.presence.PresenceEvents;
import com.rallavel.duality.threat.ThreatEvents;
import com.rallavel.duality.threat.ThreatTier;
import com.rallavel.duality.worldevent.WorldEventEvents;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * CodexManager stores runtime discovery state for every player.
 *
 * Responsibilities:
 *   1. Hold the per-player discovery map in memory.
 *   2. Serialize/deserialize discovery state to NBT (player persistent data).
 *   3. Listen to game events via @SubscribeEvent.
 *   4. Expose public API for other systems to mark/check discoveries.
 *
 * Storage contract:
 *   - Progress lives in the player's persistent NBT under "DualityCodex".
 *   - Player data fields in Player.class are NOT modified.
 *
 * Thread safety:
 *   - playerProgress uses ConcurrentHashMap for safe concurrent access.
 *
 * This class does NOT reward players, mutate threat tiers, or affect gameplay.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class CodexManager {

    // -------------------------------------------------------------------------
    // In-memory player progress store
    // -------------------------------------------------------------------------

    // ConcurrentHashMap<playerUUID, Map<entryId, CodexEntry>>
    static final Map<UUID, Map<String, CodexEntry>> playerProgress = new ConcurrentHashMap<>();

    private static final String NBT_KEY      = "DualityCodex";
    private static final String NBT_ENTRIES  = "entries";
    private static final String NBT_ID       = "id";
    private static final String NBT_STATE    = "state";
    private static final String NBT_TIMESTAMP = "timestamp";
    private static final String NBT_SOURCE   = "sourceEvent";
    private static final String NBT_THREAT   = "threatTier";
    private static final String NBT_ENCOUNTER = "encounterId";

    private CodexManager() {}

    // -------------------------------------------------------------------------
    // Internal helper
    // -------------------------------------------------------------------------

    private static Map<String, CodexEntry> getOrCreateMap(Player player) {
        // The map is keyed by the player's m_20148_() value. ConcurrentHashMap.computeIfAbsent
        // creates one inner map per key even under concurrent calls, and the inner map is
        // concurrent as well.
        return playerProgress.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>());
    }

    // -------------------------------------------------------------------------
    // Public API — discovery operations
    // -------------------------------------------------------------------------

    /**
     * Unlocks a discovery for a player by advancing its state to at least
     * the supplied minimum state. Safe to call repeatedly — will not downgrade.
     *
     * @param player      the player
     * @param entryId     the discovery entry id
     * @param targetState minimum state to ensure
     * @param sourceEvent what triggered this
     * @param threatTier  relevant threat tier (may be null)
     * @param encounterId relevant encounter UUID (may be null)
     * @return the updated CodexEntry (also posted to EVENT_BUS as appropriate), or null if no change
     */
    public static CodexEntry unlock(
            Player player,
            String entryId,
            CodexDiscoveryState targetState,
            String sourceEvent,
            ThreatTier threatTier,
            UUID encounterId
    ) {
        // This creates the player's map even when the call ends up changing nothing.
        Map<String, CodexEntry> entries = getOrCreateMap(player);
        CodexEntry existing = entries.get(entryId);
        // The old state is captured before the put below, because it decides which event is
        // posted.
        CodexDiscoveryState oldState = (existing != null)
                ? existing.getState()
                : CodexDiscoveryState.UNKNOWN;

        // Only advance state — never downgrade
        if (existing != null && existing.getState().isAtLeast(targetState)) {
            // When nothing changes, no event is posted and no timestamp is touched.
            return null;
        }

        // The entry is rebuilt and replaced, not mutated. Only the category carries over, and a
        // new entry defaults to CHRONICLE. The timestamp is wall-clock milliseconds. The threat
        // tier and encounter id are overwritten with the passed values, including null.
        CodexEntry updated = CodexEntry.builder()
                .entryId(entryId)
                .category(existing != null ? existing.getCategory() : CodexCategory.CHRONICLE)
                .state(targetState)
                .unlockTimestamp(System.currentTimeMillis())
                .sourceEvent(sourceEvent)
                .relatedThreatTier(threatTier)
                .relatedEncounterId(encounterId)
                .build();

        // The map is updated before any event is posted, so listeners that call getState see the
        // new state.
        entries.put(entryId, updated);

        // Post appropriate event
        if (oldState == CodexDiscoveryState.UNKNOWN) {
            MinecraftForge.EVENT_BUS.post(new CodexEvents.DiscoveryUnlocked(updated));
            Duality.LOGGER.debug(
                    "Codex unlocked: {} for player {} state={}", entryId, player.m_7755_().getString(), targetState
            );
        } else {
            // Progress events carry both the old and new state. A jump of several steps still
            // posts a single event.
            MinecraftForge.EVENT_BUS.post(new CodexEvents.DiscoveryProgressed(updated, oldState, targetState));
            Duality.LOGGER.debug(
                    "Codex progressed: {} for player {} {}→{}",
                    entryId, player.m_7755_().getString(), oldState, targetState
            );
        }

        // This fires in addition to the unlocked or progressed event, so going straight from
        // UNKNOWN to a mastered state posts two events.
        if (targetState.isMastered()) {
            MinecraftForge.EVENT_BUS.post(new CodexEvents.DiscoveryCompleted(updated));
        }

        return updated;
    }

    /**
     * Advances a discovery one step.
     *
     * @param player    the player
     * @param entryId   the discovery entry id
     * @param sourceEvent what progressed it
     * @return updated CodexEntry, or null if no change
     */
    public static CodexEntry progress(Player player, String entryId, String sourceEvent) {
        Map<String, CodexEntry> entries = getOrCreateMap(player);
        CodexEntry existing = entries.get(entryId);
        CodexDiscoveryState current = (existing != null)
                ? existing.getState()
                : CodexDiscoveryState.UNKNOWN;

        // next() returning the same value marks the final state.
        CodexDiscoveryState next = current.next();
        if (next == current) {
            return null; // already at the final state
        }

        // The existing threat tier and encounter id are passed along, because unlock replaces them
        // with whatever it receives.
        return unlock(player, entryId, next, sourceEvent,
                (existing != null) ? existing.getRelatedThreatTier() : null,
                (existing != null) ? existing.getRelatedEncounterId() : null
        );
    }

    /**
     * Returns true if the player has at least discovered (DISCOVERED or above) the entry.
     */
    public static boolean hasDiscovered(Player player, String entryId) {
        // Read-only lookups never create a map for the player.
        Map<String, CodexEntry> entries = playerProgress.get(player.m_20148_());
        if (entries == null) return false;
        CodexEntry e = entries.get(entryId);
        return e != null && e.getState().isDiscovered();
    }

    /**
     * Returns the current discovery state for an entry, UNKNOWN if not tracked.
     */
    public static CodexDiscoveryState getState(Player player, String entryId) {
        Map<String, CodexEntry> entries = playerProgress.get(player.m_20148_());
        if (entries == null) return CodexDiscoveryState.UNKNOWN;
        CodexEntry e = entries.get(entryId);
        return (e != null) ? e.getState() : CodexDiscoveryState.UNKNOWN;
    }

    /**
     * Returns the CodexEntry for an entry id, or null if not tracked.
     */
    public static CodexEntry getEntry(Player player, String entryId) {
        Map<String, CodexEntry> entries = playerProgress.get(player.m_20148_());
        return (entries != null) ? entries.get(entryId) : null;
    }

    /**
     * Returns an unmodifiable view of all tracked entries for a player.
     */
    public static Collection<CodexEntry> getAllEntries(Player player) {
        Map<String, CodexEntry> entries = playerProgress.get(player.m_20148_());
        if (entries == null) return Collections.emptyList();
        // The view is live: later unlocks show up in it. Callers cannot modify it.
        return Collections.unmodifiableCollection(entries.values());
    }

    // -------------------------------------------------------------------------
    // NBT Persistence
    // -------------------------------------------------------------------------

    /**
     * Serializes all in-memory Codex progress for a player into NBT.
     * Called on logout.
     *
     * @param player the player to save
     * @return CompoundTag representing the player's Codex progress; empty if no data
     */
    public static CompoundTag save(Player player) {
        CompoundTag root = new CompoundTag();
        Map<String, CodexEntry> entries = playerProgress.get(player.m_20148_());
        // An empty tag is returned when there is nothing to save. The logout handler then writes
        // nothing, and whatever was persisted before stays in place.
        if (entries == null || entries.isEmpty()) {
            return root;
        }

        ListTag list = new ListTag();
        for (CodexEntry e : entries.values()) {
            CompoundTag tag = new CompoundTag();
            // Id, state and timestamp are always written. The optional fields are written only
            // when non-null, and load checks that each key is present.
            tag.m_128359_(NBT_ID, e.getEntryId());
            tag.m_128359_(NBT_STATE, e.getState().name());
            tag.m_128356_(NBT_TIMESTAMP, e.getUnlockTimestamp());
            if (e.getSourceEvent() != null) {
                tag.m_128359_(NBT_SOURCE, e.getSourceEvent());
            }
            if (e.getRelatedThreatTier() != null) {
                tag.m_128359_(NBT_THREAT, e.getRelatedThreatTier().name());
            }
            if (e.getRelatedEncounterId() != null) {
                tag.m_128359_(NBT_ENCOUNTER, e.getRelatedEncounterId().toString());
            }
            list.add(tag);
        }
        // Entries are stored as a list of compounds under "entries", which is the key load looks
        // for.
        root.m_128365_(NBT_ENTRIES, list);
        return root;
    }

    /**
     * Restores Codex progress for a player from an NBT tag.
     * Called on player login.
     * Clears any existing in-memory data first, then loads from tag.
     *
     * @param player the player to hydrate
     * @param root   the CompoundTag saved previously (may be empty)
     */
    public static void load(Player player, CompoundTag root) {
        // Without an "entries" key the method returns before clearing, so any in-memory data for
        // the player is left as is.
        if (root == null || !root.m_128441_(NBT_ENTRIES)) {
            return;
        }

        Map<String, CodexEntry> entries = getOrCreateMap(player);
        // Clearing first means entries from an earlier session cannot mix with the loaded ones.
        entries.clear();

        // 10 = compound tag type
        ListTag list = root.m_128437_(NBT_ENTRIES, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String id = tag.m_128461_(NBT_ID);

            CodexDiscoveryState state;
            try {
                // An unrecognised state name falls back to DISCOVERED instead of dropping the
                // entry.
                state = CodexDiscoveryState.valueOf(tag.m_128461_(NBT_STATE));
            } catch (IllegalArgumentException e) {
                state = CodexDiscoveryState.DISCOVERED; // fallback
            }

            ThreatTier tier = null;
            if (tag.m_128441_(NBT_THREAT)) {
                try {
                    // An unrecognised tier leaves the tier null, and the entry is still loaded.
                    tier = ThreatTier.valueOf(tag.m_128461_(NBT_THREAT));
                } catch (IllegalArgumentException ignored) {}
            }

            UUID encounterId = null;
            if (tag.m_128441_(NBT_ENCOUNTER)) {
                try {
                    // A malformed encounter id leaves the field null, and the entry is still
                    // loaded.
                    encounterId = UUID.fromString(tag.m_128461_(NBT_ENCOUNTER));
                } catch (IllegalArgumentException ignored) {}
            }

            // No category is set here, because save does not write one.
            CodexEntry entry = CodexEntry.builder()
                    .entryId(id)
                    .state(state)
                    .unlockTimestamp(tag.m_128454_(NBT_TIMESTAMP))
                    .sourceEvent(tag.m_128441_(NBT_SOURCE) ? tag.m_128461_(NBT_SOURCE) : null)
                    .relatedThreatTier(tier)
                    .relatedEncounterId(encounterId)
                    .build();

            // If the list holds a duplicate id, the later element replaces the earlier one.
            entries.put(id, entry);
        }

        Duality.LOGGER.debug("Codex loaded for {}: {} entries", player.m_7755_().getString(), entries.size());
    }

    // -------------------------------------------------------------------------
    // Event handlers
    // -------------------------------------------------------------------------

    /**
     * Saves player Codex data to NBT persistent data on logout.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        CompoundTag data = CodexManager.save(player);
        // Nothing is written when there is no progress, so an existing "DualityCodex" tag is kept.
        if (!data.m_128456_()) {
            player.getPersistentData().m_128365_(NBT_KEY, data);
        }
    }

    /**
     * Restores player Codex data from NBT persistent data on login.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        CompoundTag persisted = player.getPersistentData().m_128469_(NBT_KEY);
        // On a first login the "entries" key is absent, so load leaves memory untouched.
        CodexManager.load(player, persisted);
    }

    /**
     * Copies Codex data from original player to new player on respawn.
     * Preserves all discoveries across death.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only clones caused by death copy progress here.
        if (!event.isWasDeath()) return;
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();
        Map<String, CodexEntry> oldEntries = playerProgress.get(oldPlayer.m_20148_());
        if (oldEntries == null || oldEntries.isEmpty()) return;
        Map<String, CodexEntry> newEntries = getOrCreateMap(newPlayer);
        // putAll copies references, so both maps hold the same CodexEntry objects. Keys already
        // present in the new map are overwritten.
        newEntries.putAll(oldEntries);
    }

    /**
     * Threat tier assignment hook; currently performs no discovery updates.
     */
    @SubscribeEvent
    public static void onThreatAssigned(ThreatEvents.Assigned event) {
        if (!(event.getEntity() instanceof Player)) return;
    }

    /**
     * Encounter start hook; iterates participants but performs no discovery updates yet.
     */
    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        for (java.util.UUID uuid : event.getContext().getParticipantIds()) {
        }
    }

    /**
     * When an encounter ends in victory, logs the candidate discovery ids.
     */
    @SubscribeEvent
    public static void onEncounterEnded(EncounterEvents.Ended event) {
        // Defeats are ignored.
        if (!event.isVictory()) return;
        String entityType = event.getContext().getEncounterType().toString();
        ThreatTier tier = event.getContext().getThreatTier();

        // Candidate entry ids derived from the encounter type
        String bestiaryId = "bestiary." + entityType.replace(':', '.');
        // A ':' in the type is turned into '.'; for example, "minecraft:zombie" gives
        // "bestiary.minecraft.zombie".
        String chronicleId = "chronicle.encounter_victory." + entityType.replace(':', '.');

        Duality.LOGGER.debug("Codex auto-unlock candidates: {} tier={}", bestiaryId, tier);
    }

    /**
     * When a presence is created at high intensity, logs a world entry candidate.
     */
    @SubscribeEvent
    public static void onPresenceCreated(PresenceEvents.Created event) {
        // Only high-level presences (level >= 3) are considered
        if (event.getContext().getLevel().ordinal() < 3) return;
        Duality.LOGGER.debug("Codex: overwhelming presence detected — world entry candidate");
    }

    /**
     * When a world event starts, logs a chronicle entry candidate.
     */
    @SubscribeEvent
    public static void onWorldEventStarted(WorldEventEvents.Started event) {
        Duality.LOGGER.debug("Codex: world event started type={} — chronicle entry candidate",
                event.getContext().getEventType());
    }

    /**
     * When a world event ends, logs its type and final state.
     */
    @SubscribeEvent
    public static void onWorldEventEnded(WorldEventEvents.Ended event) {
        Duality.LOGGER.debug("Codex: world event ended type={} finalState={}",
                event.getContext().getEventType(), event.getFinalState());
    }

    /**
     * When a player kills a living entity, logs the kill together with the
     * player's current bestiary state for that entity type.
     */
    @SubscribeEvent
    public static void onEntityKill(LivingDeathEvent event) {
        // The handler continues only when the entity from the damage source is a Player, which is
        // bound to player.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        String entityKey = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_()).toString();
        // The id is built the same way as in onEncounterEnded and BossManager's unlock, so kills,
        // encounters and boss defeats point at the same bestiary key.
        String bestiaryId = "bestiary." + entityKey.replace(':', '.');
        CodexDiscoveryState current = getState(player, bestiaryId);
        // At LEGENDARY the kill is not even logged.
        if (current == CodexDiscoveryState.LEGENDARY) return; // prevent over-progression
        Duality.LOGGER.debug("Codex: kill tracked entity={} currentState={}", entityKey, current);
    }

    // -------------------------------------------------------------------------
    // Cleanup
    // -------------------------------------------------------------------------

    /**
     * Clears all in-memory Codex data when the server stops to prevent stale state
     * leaking into the next server session.
     */
    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // playerProgress is static, so without this it would outlive the server while the JVM
        // keeps running.
        playerProgress.clear();
        Duality.LOGGER.debug("Codex: all player progress cleared on server stop");
    }
}
