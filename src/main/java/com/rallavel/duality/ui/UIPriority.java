package com.rallavel.duality.ui;

/**
 * Priority level for UI elements, determining which can interrupt others.
 * <p>
 * Higher priority elements override lower priority ones.
 */

public enum UIPriority {

    /**
     * Background ambient elements; lowest priority.
     */
    LOW(0),


    NORMAL(1),


    HIGH(2),


    CRITICAL(3);

    /**
     * Numeric rank compared by the methods below. Declaration order and level values agree, from 0
     * up to 3.
     */
    private final int level;

    UIPriority(int level) {
        this.level = level;
    }

    /**
     * Gets the numeric priority level for comparison.
     */

    public int getLevel() {
        return level;
    }

    /**
     * Whether this priority is at least as high as another.
     */

    public boolean isAtLeast(UIPriority other) {
        return this.level >= other.level;
    }

    /**
     * Whether this priority is higher than another.
     */

    public boolean isHigherThan(UIPriority other) {
        return this.level > other.level;
    }

    /**
     * Whether this priority can override (interrupt) another.
     */

    public boolean overrides(UIPriority other) {
        // Strict comparison. An element never overrides another of equal priority; for example,
        // HIGH over HIGH is false.
        return this.level > other.level;
    }
}
