// Stand-in for Minecraft's net.minecraft.network.chat.Style: immutable colour and bold/italic flags.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    static final Style EMPTY = new Style(null, false, false);

    private final TextColor color;
    private final boolean bold;
    private final boolean italic;

    private Style(TextColor color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor color) {
        return new Style(color, bold, italic);
    }

    /** applyFormat(ChatFormatting) */
    public Style m_131157_(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return new Style(color, true, italic);
        if (format == ChatFormatting.ITALIC) return new Style(color, bold, true);
        // Unlike Minecraft, every other format here just sets colour.
        return new Style(TextColor.m_131266_(format.color()), bold, italic);
    }
}
