/*
 * Fixed set of armor alignments, each pairing a lowercase token with a chat color that label()
 * uses to build a colored, translated name.
 */
package com.rallavel.duality.armor;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum ArmorAlignment {
    NONE("none", ChatFormatting.GRAY),
    LIGHT("light", ChatFormatting.YELLOW),
    NEUTRAL("neutral", ChatFormatting.AQUA),
    DARK("dark", ChatFormatting.DARK_PURPLE),
    RESONANT("resonant", ChatFormatting.LIGHT_PURPLE);

    private final String token;
    private final ChatFormatting color;

    ArmorAlignment(String token, ChatFormatting color) {
        this.token = token;
        this.color = color;
    }

    public String token() {
        return token;
    }

    public ChatFormatting color() {
        return color;
    }

    /**
     * Every constant except NONE counts as aligned; DualityArmorItem checks this before adding the
     * alignment and equippable tooltip lines.
     */
    public boolean isDualityAligned() {
        return this != NONE;
    }

    public Component label() {
        return Component.m_237115_("armor.duality.alignment." + token).m_130940_(color);
    }
}
