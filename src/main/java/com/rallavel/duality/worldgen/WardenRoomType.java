/*
 * Gives each room kind its size. Every constant carries a cross-section range, a length range and
 * a fixed height, and rollCross and rollLength draw a size from the caller's RandomSource, so a
 * seeded source gives repeatable rooms. Kinds are turned into lowercase names and back through
 * getSerializedName and byName.
 */
package com.rallavel.duality.worldgen;

import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * Room kinds of the dungeon, each with its cross-section and length ranges
 * and its height.
 */
public enum WardenRoomType {
    START(31, 35, 31, 35, 16),
    SURFACE_KEEP(31, 35, 31, 35, 16),
    SURFACE_WEST_WING(25, 25, 17, 17, 10),
    SURFACE_EAST_WING(25, 25, 17, 17, 10),
    SURFACE_TOWER(13, 13, 13, 13, 24),
    SURFACE_GATEHOUSE(21, 21, 15, 15, 12),
    SURFACE_COURTYARD(31, 31, 31, 31, 10),
    BASEMENT_HALL(17, 17, 17, 17, 8),
    CRYPT_HALL(19, 19, 19, 19, 9),
    FORTRESS_HALL(25, 25, 25, 25, 14),
    CAVERN_CHASM(29, 29, 29, 29, 16),
    WARDEN_COMPLEX(25, 25, 25, 25, 12),
    ABYSSAL_ARENA(39, 39, 39, 39, 18),
    CORRIDOR(7, 7, 9, 13, 6),
    DESCENT(9, 9, 19, 19, 18),
    COMBAT(17, 17, 17, 17, 9),
    TREASURE(11, 11, 11, 11, 7),
    BOSS(39, 39, 39, 39, 18);

    private final int minCross;
    private final int maxCross;
    private final int minLength;
    private final int maxLength;
    private final int height;

    WardenRoomType(int minCross, int maxCross, int minLength, int maxLength, int height) {
        this.minCross = minCross;
        this.maxCross = maxCross;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.height = height;
    }

    /** The rolled cross-section, always forced odd. */
    public int rollCross(RandomSource random) {
        // Rolls between minCross and maxCross inclusive, then | 1 raises any even roll by one: a
        // START roll of 32 gives 33. Every constant's maxCross is odd, so the result never leaves
        // its range.
        return random.m_216332_(minCross, maxCross) | 1;
    }

    public int rollLength(RandomSource random) {
        // Unlike rollCross, this is not forced odd: a CORRIDOR can be 9 to 13 long, even lengths
        // included.
        return random.m_216332_(minLength, maxLength);
    }

    public int height() {
        return height;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches against the lowercase names that getSerializedName gives, such as surface_keep. An
     * unknown name, null included, falls back to CORRIDOR instead of failing.
     */
    public static WardenRoomType byName(String name) {
        for (WardenRoomType value : values()) {
            if (value.getSerializedName().equals(name)) {
                return value;
            }
        }
        return CORRIDOR;
    }
}
