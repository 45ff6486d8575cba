package com.rallavel.duality.relic.voice;

/**
 * Priority determines whether a voice can interrupt another.
 *
 * Higher priority voices can interrupt lower ones.
 * Equal or lower priority voices are queued.
 */
public enum VoicePriority {
    /** Critical moments -- can interrupt any lower priority */
    CRITICAL(4),

    /** Important moments */
    HIGH(3),

    /** Normal whispers -- queued if busy */
    MEDIUM(2),

    /** Low priority ambient (idle, AFK) -- queued if busy */
    LOW(1);

    /**
     * Only the relative order of levels matters; canInterrupt compares them directly.
     */
    private final int level;

    VoicePriority(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns true if this priority can interrupt the given active priority.
     *
     * @param other the currently active priority
     * @return true if this priority is strictly higher
     */
    public boolean canInterrupt(VoicePriority other) {
        // Strictly greater: CRITICAL never interrupts CRITICAL, and LOW can interrupt nothing.
        return this.level > other.level;
    }
}
