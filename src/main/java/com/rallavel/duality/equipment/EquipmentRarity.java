package com.rallavel.duality.equipment;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.Rarity;

/**
 * Rarity tiers shared by Duality equipment. Each tier maps to a vanilla
 * {@link Rarity} and a colour for the "Rarity: <Tier>" tooltip line.
 */
public enum EquipmentRarity {
    COMMON("Common", ChatFormatting.WHITE, Rarity.COMMON),
    UNCOMMON("Uncommon", ChatFormatting.GREEN, Rarity.UNCOMMON),
    RARE("Rare", ChatFormatting.AQUA, Rarity.RARE),
    EPIC("Epic", ChatFormatting.LIGHT_PURPLE, Rarity.EPIC),
    /**
     * LEGENDARY and MYTHIC share vanilla EPIC; only the label and colour tell them apart.
     */
    LEGENDARY("Legendary", ChatFormatting.GOLD, Rarity.EPIC),
    MYTHIC("Mythic", ChatFormatting.RED, Rarity.EPIC);

    private final String label;
    private final ChatFormatting color;
    private final Rarity vanilla;

    EquipmentRarity(String label, ChatFormatting color, Rarity vanilla) {
        this.label = label;
        this.color = color;
        this.vanilla = vanilla;
    }

    public String label() {
        return label;
    }

    public ChatFormatting color() {
        return color;
    }

    public Rarity vanilla() {
        return vanilla;
    }

    /** Parses a case-insensitive tier name; unknown values fall back to {@link #COMMON}. */
    @Nonnull
    public static EquipmentRarity fromString(@Nullable String raw) {
        // Null and empty input both return COMMON with no error.
        if (raw == null || raw.isEmpty()) {
            return COMMON;
        }
        // Matching uses the enum constant name and not the label, so " rare " and "RARE" both give
        // RARE.
        String token = raw.trim().toUpperCase(Locale.ROOT);
        for (EquipmentRarity r : values()) {
            if (r.name().equals(token)) {
                return r;
            }
        }
        return COMMON;
    }
}
