package com.rallavel.duality.codex;

/**
 * Utility helper for checking what a player knows at a given discovery state.
 */
public final class CodexKnowledgeHelper {

    private CodexKnowledgeHelper() {}

    /** Returns {@code true} if the player knows the name of this subject. */
    public static boolean revealsName(CodexDiscoveryState state) {
        return state.isAtLeast(CodexDiscoveryState.DISCOVERED);
    }

    /** Returns {@code true} if the player knows health and drop information. */
    public static boolean revealsHealthAndDrops(CodexDiscoveryState state) {
        return state.isAtLeast(CodexDiscoveryState.UNDERSTOOD);
    }

    /** Returns {@code true} if the player knows this subject's behavior and weaknesses. */
    public static boolean revealsBehaviorAndWeakness(CodexDiscoveryState state) {
        return state.isAtLeast(CodexDiscoveryState.MASTERED);
    }

    /** Returns {@code true} if the player knows this subject's abilities and lore. */
    public static boolean revealsAbilitiesAndLore(CodexDiscoveryState state) {
        return state.isAtLeast(CodexDiscoveryState.LEGENDARY);
    }

    /**
     * Returns the highest {@link CodexDiscoveryState} unlockable based on total kill count.
     */
    public static CodexDiscoveryState getStateFromKills(int totalKills) {
        if (totalKills >= 200) return CodexDiscoveryState.LEGENDARY;
        if (totalKills >= 50)  return CodexDiscoveryState.MASTERED;
        if (totalKills >= 10)  return CodexDiscoveryState.UNDERSTOOD;
        if (totalKills >= 1)   return CodexDiscoveryState.DISCOVERED;
        return CodexDiscoveryState.UNKNOWN;
    }
}
