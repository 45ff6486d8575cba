package com.rallavel.duality.vfx;

/** Priority levels for VFX playback. Higher priority suppresses lower-priority effects. */
public enum VFXPriority {
    LOW(0),
    NORMAL(1),
    HIGH(2),
    CRITICAL(3);

    private final int level;

    VFXPriority(int level) { this.level = level; }

    public int getLevel() { return level; }

    public boolean isAtLeast(VFXPriority other) { return this.level >= other.level; }

    /**
     * Identical to ducks; equal priorities never duck each other.
     */
    public boolean isHigherThan(VFXPriority other) { return this.level > other.level; }

    /** Returns true if this priority should duck (suppress) the other. */
    public boolean ducks(VFXPriority other) { return this.level > other.level; }
}
