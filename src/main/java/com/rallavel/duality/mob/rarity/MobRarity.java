/*
 * Defines six mob rarity tiers, each bundling a label, chat color, hex color, spawn weight,
 * multipliers for health, damage, speed, scale and knockback, a soul value and a visual level.
 * Declaration order matters: isAtLeast compares ordinals and roll walks the constants top to
 * bottom, so inserting or reordering tiers changes both.
 */
package com.rallavel.duality.mob.rarity;

import net.minecraft.ChatFormatting;

public enum MobRarity {

    /**
     * Columns follow the constructor order; the six weights add up to 100 (59.68 + 24 + 10 + 5 +
     * 1.2 + 0.12), so they read as percentages.
     */
    COMMON("Common",       ChatFormatting.GRAY,        0xAAAAAA, 59.68,  1.0,  1.0,  1.0,  1.00, 1.0,  1,  0),
    UNCOMMON("Uncommon",   ChatFormatting.GREEN,       0x55FF55, 24.00,  1.2,  1.15, 1.05, 1.02, 1.0,  2,  1),
    RARE("Rare",           ChatFormatting.BLUE,        0x5555FF, 10.00,  1.5,  1.35, 1.08, 1.05, 1.05, 5,  2),
    EPIC("Epic",           ChatFormatting.DARK_PURPLE, 0xAA00AA,  5.00,  2.5,  1.75, 1.10, 1.10, 1.10, 10, 3),
    LEGENDARY("Legendary", ChatFormatting.GOLD,        0xFFAA00,  1.20,  5.0,  2.50, 1.15, 1.18, 1.15, 25, 4),
    GODLIKE("Godlike",     ChatFormatting.DARK_RED,    0xFF0000,  0.12, 15.0,  6.00, 1.35, 1.40, 1.50, 200, 5);

    private final String displayName;
    private final ChatFormatting color;
    private final int colorHex;
    private final double weight;

    private final double hpMult;
    private final double dmgMult;
    private final double speedMult;
    private final double scale;
    private final double kbResist;

    private final int soulValue;
    private final int visualLevel;

    MobRarity(String displayName, ChatFormatting color, int colorHex, double weight, double hpMult, double dmgMult, double speedMult, double scale, double kbResist, int soulValue, int visualLevel) {
        this.displayName = displayName;
        this.color = color;
        this.colorHex = colorHex;
        this.weight = weight;
        this.hpMult = hpMult;
        this.dmgMult = dmgMult;
        this.speedMult = speedMult;
        this.scale = scale;
        this.kbResist = kbResist;
        this.soulValue = soulValue;
        this.visualLevel = visualLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public int getColorHex() {
        return colorHex;
    }

    public double getWeight() {
        return weight;
    }

    public double getHpMult() {
        return hpMult;
    }

    public double getDmgMult() {
        return dmgMult;
    }

    public double getSpeedMult() {
        return speedMult;
    }

    public double getScale() {
        return scale;
    }

    public double getKbResist() {
        return kbResist;
    }

    public int getSoulValue() {
        return soulValue;
    }

    public int getVisualLevel() {
        return visualLevel;
    }

    /**
     * Compares ordinals, e.g. EPIC.isAtLeast(RARE) is true and RARE.isAtLeast(EPIC) is false;
     * every tier is at least itself.
     */
    public boolean isAtLeast(MobRarity other) {
        return this.ordinal() >= other.ordinal();
    }

    /**
     * Expects a value in [0, 100). It adds weights in declaration order and returns the first tier
     * whose running sum exceeds the value, e.g. 90 passes 59.68 and 83.68 and stops at 93.68,
     * giving RARE.
     */
    public static MobRarity roll(double roll) {
        double cumulative = 0.0;
        for (MobRarity r : values()) {
            cumulative += r.weight;
            if (roll < cumulative) {
                return r;
            }
        }
        // Values at or above the full sum, such as 100 or more, fall back to COMMON rather than
        // the last tier.
        return COMMON;
    }
}
