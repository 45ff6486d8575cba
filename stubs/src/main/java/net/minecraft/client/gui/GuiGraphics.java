// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: text draws are recorded, other draws do nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public static final List<String> RECORDED = new ArrayList<>();

    private static int record(Font font, String text, int x) {
        // Null text gives back x here, whereas Minecraft's drawString returns 0 for it.
        if (text == null) return x;
        RECORDED.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return record(font, text, x);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return record(font, text, x);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return record(font, text == null ? null : text.getString(), x);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    public void m_280246_(float r, float g, float b, float a) {
    }
}
