/*
 * Orders effect priorities by level, from LOW at 0 to EXECUTION at 4, for CombatFeelManager's
 * interrupt checks.
 */
package com.rallavel.duality.combatfeel;

/** Priority determines which effect wins in conflicts. */
public enum CombatFeelPriority {
    LOW(0),
    NORMAL(1),
    HIGH(2),
    CRITICAL(3),
    EXECUTION(4);

    private final int level;

    CombatFeelPriority(int level) { this.level = level; }

    public int getLevel() { return level; }
    public boolean isAtLeast(CombatFeelPriority other) { return this.level >= other.level; }
    public boolean isHigherThan(CombatFeelPriority other) { return this.level > other.level; }
    /**
     * Same strict test as isHigherThan: NORMAL overrides LOW but not NORMAL.
     */
    public boolean overrides(CombatFeelPriority other) { return this.level > other.level; }
}
