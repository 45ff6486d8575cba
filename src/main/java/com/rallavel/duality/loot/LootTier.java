package com.rallavel.duality.loot;

/**
 * Tier classification for loot rarity.
 */
public enum LootTier {
    ORDINARY(0),
    EXCEPTIONAL(1),
    RELIC(2),
    ANCIENT(3),
    MYTHIC(4),
    TRANSCENDENT(5);

    private final int level;

    LootTier(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public boolean isAtLeast(LootTier other) {
        return this.level >= other.level;
    }

    /** Whether this tier counts as a guaranteed tier (ANCIENT and above). */
    public boolean isGuaranteed() {
        return this.level >= ANCIENT.level;
    }
}
