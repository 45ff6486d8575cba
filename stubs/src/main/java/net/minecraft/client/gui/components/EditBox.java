// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a text value with a change listener.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox implements Renderable {
    private final Font font;
    private final int x;
    private final int y;
    private String value = "";
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public String m_94155_() {
        return value;
    }

    /** Launcher: types a new value, as the player would. */
    public void setValue(String value) {
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    /** charTyped: appends the character. */
    public boolean m_5534_(char c, int modifiers) {
        // Any character is appended at the end, with no length limit; Minecraft inserts at the
        // cursor, only when focused, within 32 characters by default.
        setValue(value + c);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty()) g.m_280056_(font, value, x + 4, y + 3, 0xE0E0E0, true);
    }
}
