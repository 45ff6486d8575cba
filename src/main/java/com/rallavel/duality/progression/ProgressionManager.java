package com.rallavel.duality.progression;

import com.rallavel.duality.Duality;
import com.rallavel.duality.artifact.ArtifactEvents;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.elite.EliteEvents;
import com.rallavel.duality.resonance.ResonanceEvents;
import com.rallavel.duality.resonance.ResonanceManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central progression authority.
 *
 * <p>Listens to {@link BossEvents.BossDefeated} to credit kills, and to artifact, relic and
 * resonance events to count them, checks milestone thresholds after each update, and posts
 * {@link ProgressionEvents} to the Forge event bus.
 *
 * <p>Per-player data is stored in-memory and persisted to NBT on logout.
 *
 * <h3>Milestone registry</h3>
 * The {@link #MILESTONES} map defines all named milestones and their predicates.
 * Add entries here to extend progression gates for new content.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ProgressionManager {

    private ProgressionManager() {}

    // ── Per-player data store ─────────────────────────────────────────────

    /** In-memory store: player UUID → progression data. Cleared on server stop. */
    private static final Map<UUID, PlayerProgressionData> playerData =
            new ConcurrentHashMap<>();

    // ── Milestone registry ────────────────────────────────────────────────

    /**
     * Functional interface for a milestone predicate.
     * Receives the player's data and returns {@code true} if the milestone is met.
     */
    @FunctionalInterface
    private interface MilestoneChecker {
        boolean isMet(PlayerProgressionData data);
    }

    /**
     * Registry of all milestones.
     * Key: milestone ID.
     * Value: predicate that returns {@code true} when the milestone is earned.
     *
     * <p>LinkedHashMap preserves insertion order for deterministic iteration.
     */
    private static final Map<String, MilestoneChecker> MILESTONES = new LinkedHashMap<>();

    static {
        // ── Boss-based milestones ─────────────────────────────────────────
        MILESTONES.put("first_boss_defeat",
                d -> d.getTotalKills() >= 1);

        MILESTONES.put("first_warden_kill",
                d -> d.getBossKills("duality:warden") >= 1);

        MILESTONES.put("first_wither_kill",
                d -> d.getBossKills("duality:wither") >= 1);

        MILESTONES.put("first_dragon_kill",
                d -> d.getBossKills("duality:ender_dragon") >= 1);

        // ── Artifact milestones ───────────────────────────────────────────
        MILESTONES.put("first_artifact",
                d -> d.getArtifactsCreated() >= 1);

        MILESTONES.put("first_relic",
                d -> d.getRelicsCreated() >= 1);

        // ── Artifact discovery milestones ─────────────────────────────────
        MILESTONES.put("first_artifact_found",
                d -> d.getArtifactsDiscovered() >= 1);

        MILESTONES.put("artifact_collector",
                d -> d.getArtifactsDiscovered() >= 10);

        // ── Relic discovery milestones ────────────────────────────────────
        MILESTONES.put("first_relic_found",
                d -> d.getRelicsDiscovered() >= 1);

        MILESTONES.put("relic_collector",
                d -> d.getRelicsDiscovered() >= 5);

        // ── Resonance milestones ──────────────────────────────────────────
        MILESTONES.put("first_resonance",
                d -> d.getResonancesUnlocked() >= 1);

        MILESTONES.put("resonance_master",
                d -> d.getResonancesUnlocked() >= 5);
    }

    // ── Event subscriptions ───────────────────────────────────────────────

    /**
     * Credit kill progression to all participants when any boss is defeated.
     */
    @SubscribeEvent
    public static void onBossDefeated(BossEvents.BossDefeated event) {
        String bossId = event.getContext().getProfile().getBossId().toString();
        Set<UUID> participants = event.getContext().getParticipants();
        creditKills(bossId, participants);
    }

    /**
     * Log an elite defeat; elites grant no per-player credit.
     */
    @SubscribeEvent
    public static void onEliteDefeated(EliteEvents.EliteDefeated event) {
        String eliteId = event.getProfile().getEliteId().toString();
        Duality.LOGGER.debug("Progression: elite {} defeated \u2014 tracked globally", eliteId);
    }

    /** Count an artifact the player created. */
    @SubscribeEvent
    public static void onArtifactCreated(ArtifactEvents.ArtifactCreated event) {
        record(event.getPlayerId(), PlayerProgressionData::incrementArtifactsCreated);
    }

    /** Count a relic the player created. */
    @SubscribeEvent
    public static void onRelicCreated(ArtifactEvents.RelicCreated event) {
        record(event.getPlayerId(), PlayerProgressionData::incrementRelicsCreated);
    }

    /** Count an artifact the player found. */
    @SubscribeEvent
    public static void onArtifactDiscovered(ArtifactEvents.ArtifactDiscovered event) {
        record(event.getPlayerId(), PlayerProgressionData::incrementArtifactsDiscovered);
    }

    /**
     * Count a resonance the first time it activates. ResonanceManager records the unlock after
     * posting this event, so it is still missing from the unlocked set on that first activation.
     */
    @SubscribeEvent
    public static void onResonanceActivated(ResonanceEvents.ResonanceActivated event) {
        if (!ResonanceManager.hasUnlocked(event.getPlayerId(), event.getProfile().getResonanceId())) {
            record(event.getPlayerId(), PlayerProgressionData::incrementResonancesUnlocked);
        }
    }

    // ── Core logic ────────────────────────────────────────────────────────

    private static void creditKills(String id, Set<UUID> participants) {
        if (participants.isEmpty()) {
            Duality.LOGGER.debug("Progression: {} defeated \u2014 no participants to credit", id);
            return;
        }

        for (UUID pid : participants) {
            PlayerProgressionData data = playerData.computeIfAbsent(pid,
                    k -> new PlayerProgressionData());

            data.incrementBossKill(id);
            int newCount = data.getBossKills(id);

            // Post progression updated event
            MinecraftForge.EVENT_BUS.post(
                    new ProgressionEvents.ProgressionUpdated(pid, data, id, newCount));

            // Check milestones after each update
            checkMilestones(pid, data);
        }
    }

    /** Apply one count update to a player's data, then check milestones as a kill does. */
    private static void record(UUID playerId, Consumer<PlayerProgressionData> update) {
        PlayerProgressionData data = playerData.computeIfAbsent(playerId,
                k -> new PlayerProgressionData());
        update.accept(data);
        checkMilestones(playerId, data);
    }

    /**
     * Evaluate all registered milestones for the given player and unlock any
     * that are newly met. Posts {@link ProgressionEvents.MilestoneUnlocked} for each.
     */
    private static void checkMilestones(UUID playerId, PlayerProgressionData data) {
        for (Map.Entry<String, MilestoneChecker> entry : MILESTONES.entrySet()) {
            String milestoneId = entry.getKey();
            if (data.hasMilestone(milestoneId)) {
                continue; // already unlocked
            }
            if (entry.getValue().isMet(data)) {
                data.addMilestone(milestoneId);
                MinecraftForge.EVENT_BUS.post(
                        new ProgressionEvents.MilestoneUnlocked(playerId, data, milestoneId));
                Duality.LOGGER.info("Progression: player {} unlocked milestone '{}'",
                        playerId.toString().substring(0, 8), milestoneId);
            }
        }
    }

    // ── Public API ────────────────────────────────────────────────────────

    /**
     * Get (or lazily create) the progression data for a player.
     *
     * @param player the target player
     * @return the player's {@link PlayerProgressionData} (never null)
     */
    public static PlayerProgressionData get(Player player) {
        return playerData.computeIfAbsent(player.m_20148_(),
                k -> new PlayerProgressionData());
    }

    /**
     * Whether a player has earned a specific named milestone.
     */
    public static boolean hasMilestone(Player player, String milestoneId) {
        PlayerProgressionData data = playerData.get(player.m_20148_());
        return data != null && data.hasMilestone(milestoneId);
    }

    /**
     * Kill count for a specific boss ID for a player.
     * Returns 0 if the player has no kills recorded.
     */
    public static int getBossKills(Player player, String bossId) {
        PlayerProgressionData data = playerData.get(player.m_20148_());
        return data != null ? data.getBossKills(bossId) : 0;
    }

    // ── Persistence ───────────────────────────────────────────────────────

    /**
     * Persist a player's progression data to NBT on logout.
     * Uses {@link Player#getPersistentData()} as the storage carrier.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        PlayerProgressionData data = playerData.get(player.m_20148_());
        if (data != null) {
            player.getPersistentData().m_128365_(
                    PlayerProgressionData.NBT_KEY, data.serialize());
        }
    }

    /**
     * Load a player's progression data from NBT on login.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        CompoundTag persisted = player.getPersistentData().m_128469_(
                PlayerProgressionData.NBT_KEY);
        if (!persisted.m_128456_()) {
            playerData.put(player.m_20148_(),
                    PlayerProgressionData.deserialize(persisted));
        }
    }

    /**
     * After a death, carry progression over to the respawned player entity.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()) {
            return;
        }
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();
        PlayerProgressionData oldData = playerData.get(oldPlayer.m_20148_());
        if (oldData != null) {
            // Transfer reference directly — same object, new key
            playerData.put(newPlayer.m_20148_(), oldData);
        }
    }

    /**
     * Flush all in-memory data on server stop.
     * Data was already persisted to NBT on player logout.
     */
    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        playerData.clear();
        Duality.LOGGER.debug("Progression: cleared all in-memory data on server stop");
    }
}
