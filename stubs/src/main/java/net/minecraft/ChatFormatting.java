// Stand-in for Minecraft's net.minecraft.ChatFormatting: the colour/format codes the mod uses.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only some of Minecraft's codes; BLACK, DARK_BLUE and others are absent.
     */
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    BOLD('l', -1),
    ITALIC('o', -1);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    /** RGB colour of a colour code; -1 for BOLD/ITALIC. */
    public int color() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
