package com.rallavel.duality.codex;

/**
 * Represents how deeply a player has studied a codex subject.
 * States are ordered - higher depths represent deeper knowledge.
 * <p>
 * Progression: UNKNOWN -> DISCOVERED -> UNDERSTOOD -> MASTERED -> LEGENDARY
 */
public enum CodexDiscoveryState {

    /** Not yet discovered. */
    UNKNOWN(0),

    /** Name revealed. */
    DISCOVERED(1),

    /** Health and drops revealed. */
    UNDERSTOOD(2),

    /** Behavior and weakness revealed. */
    MASTERED(3),

    /** Abilities and lore revealed. */
    LEGENDARY(4);

    /**
     * Ordering uses this depth rather than ordinal(). Keep the values rising in the same order as
     * the constants.
     */
    private final int depth;

    CodexDiscoveryState(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isAtLeast(CodexDiscoveryState other) {
        return this.depth >= other.depth;
    }

    /** Returns the next deeper state, or LEGENDARY if already maxed. */
    public CodexDiscoveryState next() {
        return switch (this) {
            case UNKNOWN     -> DISCOVERED;
            case DISCOVERED  -> UNDERSTOOD;
            case UNDERSTOOD  -> MASTERED;
            case MASTERED    -> LEGENDARY;
            case LEGENDARY   -> LEGENDARY;
        };
    }

    public boolean isDiscovered() {
        return this != UNKNOWN;
    }

    public boolean isMastered() {
        // True for both MASTERED and LEGENDARY.
        return this.depth >= MASTERED.depth;
    }
}
