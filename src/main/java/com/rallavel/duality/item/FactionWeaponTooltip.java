/*
 * Builds the shared header that item tooltips open with, as seen where the Everguard and
 * Godslayer's Pride tooltips call it before adding their own lines. The public overloads turn an
 * affinity, or the fixed light-plus-dark pair, into an alignment label, glyph and colour. They
 * then delegate to one private method that writes the Type, Tier and Alignment lines, a cosmetic
 * note and a blank line.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.equipment.EquipmentRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class FactionWeaponTooltip {

    /**
     * The label is printed in bold white after the "Type: " prefix.
     */
    public enum ItemType {
        WEAPON("Weapon"),
        SHIELDING("Shielding");

        private final String label;

        ItemType(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    private FactionWeaponTooltip() {}

    /**
     * Callers that give no item type get WEAPON.
     */
    public static void appendIdentity(List<Component> tooltip, Affinity affinity, EquipmentRarity rarity) {
        appendIdentity(tooltip, affinity, rarity, ItemType.WEAPON);
    }

    public static void appendIdentity(
            List<Component> tooltip, Affinity affinity, EquipmentRarity rarity, ItemType type) {
        String alignment;
        String glyph;
        ChatFormatting color;
        // Each affinity maps to a label, glyph and colour. Any value other than LIGHT, DARK or
        // BALANCED falls to the default branch and shows as gray NEUTRAL.
        switch (affinity) {
            case LIGHT -> {
                alignment = "LIGHT";
                glyph = "☀";
                color = ChatFormatting.YELLOW;
            }
            case DARK -> {
                alignment = "DARKNESS";
                glyph = "☾";
                color = ChatFormatting.DARK_PURPLE;
            }
            case BALANCED -> {
                alignment = "BALANCE";
                glyph = "⚖";
                color = ChatFormatting.AQUA;
            }
            default -> {
                alignment = "NEUTRAL";
                glyph = "•";
                color = ChatFormatting.GRAY;
            }
        }
        appendIdentity(tooltip, alignment, glyph, color, rarity, type);
    }

    /**
     * Used for weapons carrying both alignments. It always uses WEAPON and light purple, and
     * bypasses the affinity switch.
     */
    public static void appendDualIdentity(List<Component> tooltip, EquipmentRarity rarity) {
        appendIdentity(tooltip, "LIGHT + DARKNESS", "☀ + ☾", ChatFormatting.LIGHT_PURPLE, rarity,
                ItemType.WEAPON);
    }

    /**
     * Appends exactly five lines in a fixed order. Callers add their own lines after these.
     */
    private static void appendIdentity(List<Component> tooltip, String alignment, String glyph,
                                       ChatFormatting alignmentColor, EquipmentRarity rarity,
                                       ItemType type) {
        tooltip.add(Component.m_237113_("Type: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(type.label())
                        .m_130944_(new ChatFormatting[]{ChatFormatting.WHITE, ChatFormatting.BOLD})));
        tooltip.add(Component.m_237113_("Tier: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(rarity.label())
                        .m_130944_(new ChatFormatting[]{rarity.color(), ChatFormatting.BOLD})));
        tooltip.add(Component.m_237113_("Alignment: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(glyph + " " + alignment)
                        .m_130944_(new ChatFormatting[]{alignmentColor, ChatFormatting.BOLD})));
        tooltip.add(Component.m_237113_("Cosmetic affinity • usable by all alignments")
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}));
        // A trailing blank line separates this header from the item-specific text that follows.
        tooltip.add(Component.m_237119_());
    }
}
