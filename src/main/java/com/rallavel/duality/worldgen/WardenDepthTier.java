package com.rallavel.duality.worldgen;

import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * Descent tiers of the Warden Depths, from the entrance down to the boss.
 */
public enum WardenDepthTier {

    /**
     * Each argument pair is the min and max combat rooms; ENTRANCE and BOSS roll zero.
     */
    ENTRANCE(0, 0),
    EARLY(1, 2),
    MID(2, 3),
    /**
     * DEEP uses the same room range as MID and differs only by floor and threat.
     */
    DEEP(2, 3),
    BOSS(0, 0);

    /**
     * Vertical drop in blocks between consecutive floors.
     */
    public static final int FLOOR_DROP = 18;

    /** Content tiers in descent order. */
    public static final WardenDepthTier[] CONTENT_TIERS = {EARLY, MID, DEEP};

    private final int minCombatRooms;
    private final int maxCombatRooms;

    WardenDepthTier(int minCombatRooms, int maxCombatRooms) {
        this.minCombatRooms = minCombatRooms;
        this.maxCombatRooms = maxCombatRooms;
    }

    /**
     * Floor and threat both follow declaration order, so reordering the constants changes both.
     */
    public int floor() { return ordinal(); }
    public int threat() { return ordinal(); }

    public int rollCombatRooms(RandomSource random) {
        // Both bounds inclusive; for EARLY this gives 1 or 2.
        return random.m_216332_(minCombatRooms, maxCombatRooms);
    }

    /**
     * The six descents WardenDepthsGenerator plans (two into EARLY, two into MID, one into DEEP,
     * one to the boss arena): 6 * 18 = 108 blocks.
     */
    public static int totalDescent() { return 6 * FLOOR_DROP; }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static WardenDepthTier byName(String name) {
        for (WardenDepthTier tier : values()) {
            if (tier.getSerializedName().equals(name)) {
                return tier;
            }
        }
        // Unknown or null names fall back to ENTRANCE instead of failing.
        return ENTRANCE;
    }
}
