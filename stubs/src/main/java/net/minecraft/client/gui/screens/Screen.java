// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: size, font and widgets; setScreen calls init.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public class Screen {
    /** Launcher: whether shift is held. */
    public static boolean shiftDown;

    public final Component title;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public static boolean m_96638_() {
        return shiftDown;
    }

    /** Called by Minecraft.m_91152_: sizes the screen and rebuilds its widgets. */
    public void init(Minecraft mc, int width, int height) {
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.f_96547_ = mc.f_91062_;
        renderables.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        return widget;
    }

    /**
     * Draws nothing; Minecraft's Screen fills a background.
     */
    public void m_280273_(GuiGraphics g) {
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) {
            r.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Ignores clicks; Minecraft's Screen passes them to its child widgets.
        return false;
    }

    /** charTyped: the character goes to the screen's text field (the first one, as if focused). */
    public boolean m_5534_(char c, int modifiers) {
        for (Renderable r : renderables) {
            if (r instanceof net.minecraft.client.gui.components.EditBox box) return box.m_5534_(c, modifiers);
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** onClose (the Esc key): the screen closes. */
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }

    public boolean m_7043_() {
        return true;
    }
}
