package com.rallavel.duality.sound;

/**
 * Priority levels for sound playback.
 * Higher priority sounds duck lower-priority sounds.
 */
public enum SoundPriority {

    /** Lowest priority. */
    LOW(0),

    /** Normal priority. */
    NORMAL(1),

    /** High priority. */
    HIGH(2),

    /** Highest priority; no other level ducks it. */
    CRITICAL(3);

    private final int level;

    SoundPriority(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public boolean isAtLeast(SoundPriority other) {
        // True when the levels are equal, unlike ducks.
        return this.level >= other.level;
    }

    public boolean ducks(SoundPriority other) {
        // Strictly greater, so CRITICAL is never ducked and LOW ducks nothing.
        return this.level > other.level;
    }
}
