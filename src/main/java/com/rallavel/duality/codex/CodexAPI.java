package com.rallavel.duality.codex;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Public API for interacting with the Duality Codex system.
 * <p>
 * All entry IDs use {@code String}.
 */
public final class CodexAPI {

    private CodexAPI() {}

    // ── Discovery ──────────────────────────────────────────────────────────────

    /**
     * Unlocks a codex entry to the specified discovery state.
     *
     * @return The entry returned by the codex manager
     */
    public static CodexEntry unlock(Player player, String entryId,
                                     CodexDiscoveryState state, String sourceEvent,
                                     ThreatTier threatTier) {
        // Passes a null encounter id.
        return CodexManager.unlock(player, entryId, state, sourceEvent, threatTier, null);
    }

    /**
     * Unlocks a codex entry with an associated encounter ID.
     */
    public static CodexEntry unlock(Player player, String entryId,
                                     CodexDiscoveryState state, String sourceEvent,
                                     ThreatTier threatTier, UUID encounterId) {
        return CodexManager.unlock(player, entryId, state, sourceEvent, threatTier, encounterId);
    }

    /**
     * Advances a codex entry through the codex manager.
     *
     * @return The entry returned by the codex manager
     */
    public static CodexEntry progress(Player player, String entryId, String sourceEvent) {
        return CodexManager.progress(player, entryId, sourceEvent);
    }

    // ── Queries ────────────────────────────────────────────────────────────────

    public static boolean hasDiscovered(Player player, String entryId) {
        return CodexManager.hasDiscovered(player, entryId);
    }

    public static CodexDiscoveryState getDiscoveryState(Player player, String entryId) {
        return CodexManager.getState(player, entryId);
    }

    public static CodexEntry getEntry(Player player, String entryId) {
        return CodexManager.getEntry(player, entryId);
    }

    public static Collection<CodexEntry> getEntries(Player player) {
        return CodexManager.getAllEntries(player);
    }

    public static List<CodexEntry> getEntriesByCategory(Player player, ResourceLocation category) {
        // Uses category.equals, so a null category throws here.
        return CodexManager.getAllEntries(player).stream()
            .filter(e -> category.equals(e.getCategory()))
            .toList();
    }

    /**
     * Counts every entry CodexManager returns, whatever its state.
     */
    public static int getDiscoveredCount(Player player) {
        return CodexManager.getAllEntries(player).size();
    }

    /**
     * Counts entries whose depth is greater than or equal to that of the given state.
     */
    public static int getCountAtOrAbove(Player player, CodexDiscoveryState state) {
        return (int) CodexManager.getAllEntries(player).stream()
            .filter(e -> e.getState().isAtLeast(state))
            .count();
    }
}
