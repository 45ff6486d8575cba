package com.rallavel.duality.threat;

import com.rallavel.duality.mob.rarity.MobRarity;

import net.minecraft.ChatFormatting;

/**
 * Fixed threat tiers covering the full danger spectrum of a living entity.
 *
 * Distinct from {@link com.rallavel.duality.mob.rarity.MobRarity}:
 *   MobRarity  — random spawn-time upgrade to an existing mob (gameplay stats)
 *   ThreatTier — authored or context-assigned danger level (detection, dialogue, feedback)
 *
 * GODLIKE is the maximum tier.
 */
public enum ThreatTier {

    /* ============================================================
     * >>> TIERS (ordinal = danger level)
     * ============================================================ */

    /** Standard mob — no known danger beyond nature. No detection notification. */
    COMMON(
            "Common",
            ChatFormatting.GRAY,
            0xAAAAAA,
            MobRarity.COMMON
    ),
    /** Slightly above-average threat — moderately stronger variant. */
    UNCOMMON(
            "Uncommon",
            ChatFormatting.GREEN,
            0x55FF55,
            MobRarity.UNCOMMON
    ),
    /** Notable threat — warrants player attention. */
    RARE(
            "Rare",
            ChatFormatting.BLUE,
            0x5555FF,
            MobRarity.RARE
    ),
    /** Significant threat — relic may offer advice. */
    EPIC(
            "Epic",
            ChatFormatting.DARK_PURPLE,
            0xAA00AA,
            MobRarity.EPIC
    ),
    /** Extreme threat — explicit player notification, relic dialogue flagged. */
    LEGENDARY(
            "Legendary",
            ChatFormatting.GOLD,
            0xFFAA00,
            MobRarity.LEGENDARY
    ),
    /** Maximum threat. Maps to MobRarity.GODLIKE internally. */
    GODLIKE(
            "Godlike",
            ChatFormatting.DARK_RED,
            0xFF0000,
            MobRarity.GODLIKE
    );

    /**
     * Constants must stay in the same order as MobRarity: fromMobRarity and isAtLeast both compare
     * ordinals.
     */
    private final String displayName;
    private final ChatFormatting color;
    /**
     * RGB value for rendering that needs an int colour rather than a ChatFormatting code.
     */
    private final int colorHex;
    private final MobRarity backingRarity;

    ThreatTier(String displayName, ChatFormatting color, int colorHex, MobRarity backingRarity) {
        this.displayName = displayName;
        this.color = color;
        this.colorHex = colorHex;
        this.backingRarity = backingRarity;
    }

    /* ============================================================
     * >>> ACCESSORS
     * ============================================================ */

    public String getDisplayName() { return displayName; }
    public ChatFormatting getColor() { return color; }
    public int getColorHex() { return colorHex; }

    /** The MobRarity tier that corresponds to this threat level. */
    public MobRarity getBackingRarity() { return backingRarity; }

    // Stat multiplier accessors — delegate to backing MobRarity for consistency.

    public double getWeight() { return backingRarity.getWeight(); }
    /**
     * All stat getters read the backing rarity, so changing a MobRarity value changes the matching
     * tier as well.
     */
    public double getHpMultiplier() { return backingRarity.getHpMult(); }
    public double getDamageMultiplier() { return backingRarity.getDmgMult(); }
    public double getSpeedMultiplier() { return backingRarity.getSpeedMult(); }
    public double getScale() { return backingRarity.getScale(); }
    public double getKnockbackResist() { return backingRarity.getKbResist(); }
    public int getSoulValue() { return backingRarity.getSoulValue(); }
    public int getVisualLevel() { return backingRarity.getVisualLevel(); }

    /** Returns true if this threat is at or above the given tier. */
    public boolean isAtLeast(ThreatTier other) {
        // Uses declaration order: GODLIKE.isAtLeast(EPIC) is true, COMMON.isAtLeast(UNCOMMON) is
        // false.
        return this.ordinal() >= other.ordinal();
    }

    /** Converts a MobRarity to the ThreatTier with the same ordinal. */
    public static ThreatTier fromMobRarity(MobRarity rarity) {
        // Throws ArrayIndexOutOfBoundsException if MobRarity ever gains more constants than this
        // enum.
        return values()[rarity.ordinal()];  // ordinal-compatible by design
    }

    /**
     * Picks the tier whose cumulative weight range contains the given roll.
     * Falls back to COMMON if the roll exceeds all weights.
     */
    public static ThreatTier roll(double roll) {
        // Weights are summed in declaration order. With weights 60, 25, 10, 4, 1, 0 a roll of 70
        // is below 85 and returns UNCOMMON.
        double cumulative = 0.0;
        for (ThreatTier t : values()) {
            cumulative += t.getWeight();
            // Strict comparison: a roll exactly equal to a running total goes to the next tier.
            if (roll < cumulative) return t;
        }
        // A roll at or past the total weight, or any NaN roll, ends up as COMMON instead of the
        // top tier.
        return COMMON;
    }
}
