/*
 * Queues short title-and-subtitle messages and draws them one at a time in a box centered near the
 * top of the screen, fading each in and out. showNotification fills a static queue, and render
 * drains it: render takes the next message when none is showing or when the current one has been
 * up for 2800 ms. Timing uses the wall clock, not game ticks. The queue, currentToast and
 * displayStartTime are static, so every caller and the single HUD instance share one sequence of
 * messages.
 */
package com.rallavel.duality.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class DiscoveryNotificationOverlay implements IGuiOverlay {

    /**
     * Shared instance. render reads only static state, so any caller of HUD.render draws the same
     * message.
     */
    public static final DiscoveryNotificationOverlay HUD = new DiscoveryNotificationOverlay();

    public record ToastMessage(String title, String subtitle, int color) {}

    /**
     * Holds the waiting messages only; the one on screen lives in currentToast.
     */
    private static final Queue<ToastMessage> TOAST_QUEUE = new ConcurrentLinkedQueue<>();
    private static ToastMessage currentToast = null;
    private static long displayStartTime = 0L;
    
    private static final long DISPLAY_DURATION_MS = 2800L;
    private static final long FADE_DURATION_MS = 400L;

    /**
     * A message with the same title and subtitle as a queued or shown one is dropped, whatever its
     * color. Otherwise the oldest waiting entries are discarded until one is left, so adding a
     * third while two wait keeps only the newest two.
     */
    public static void showNotification(String title, String subtitle, int color) {
        for (ToastMessage t : TOAST_QUEUE) {
            if (t.title().equals(title) && t.subtitle().equals(subtitle)) return;
        }
        if (currentToast != null && currentToast.title().equals(title) && currentToast.subtitle().equals(subtitle)) {
            return; 
        }
        while (TOAST_QUEUE.size() >= 2) {
            TOAST_QUEUE.poll();
        }
        TOAST_QUEUE.add(new ToastMessage(title, subtitle, color));
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        long now = System.currentTimeMillis();

        if (currentToast == null) {
            currentToast = TOAST_QUEUE.poll();
            if (currentToast == null) return; 
            displayStartTime = now;
        }

        long elapsed = now - displayStartTime;
        // After 2800 ms the next message starts at elapsed 0, which gives alpha 0, so nothing is
        // drawn on that frame.
        if (elapsed >= DISPLAY_DURATION_MS) {
            currentToast = TOAST_QUEUE.poll();
            if (currentToast == null) {
                displayStartTime = 0L;
                return;
            }
            displayStartTime = now;
            elapsed = 0L; 
        }

        float alpha = 1.0F;
        // Alpha ramps linearly over the first and last 400 ms. At 200 ms it is 0.5, from 400 to
        // 2400 ms it stays 1, and at 2600 ms it is back to 0.5. The clamp below turns a negative
        // elapsed time into 0.
        if (elapsed < FADE_DURATION_MS) {
            alpha = (float) elapsed / FADE_DURATION_MS;
        } else if (elapsed > DISPLAY_DURATION_MS - FADE_DURATION_MS) {
            long timeRemaining = DISPLAY_DURATION_MS - elapsed;
            alpha = (float) timeRemaining / FADE_DURATION_MS;
        }
        alpha = Math.max(0f, Math.min(1f, alpha));
        int alphaInt = (int) (alpha * 255);
        
        if (alphaInt <= 0) return;

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        
        String title = currentToast.title();
        String subtitle = currentToast.subtitle();
        
        int activeColor = currentToast.color(); 

        int titleWidth = font.m_92895_(title);
        int subWidth = font.m_92895_(subtitle);
        int boxWidth = Math.max(titleWidth, subWidth) + 28;
        int boxHeight = 28; 
        int x = (screenWidth - boxWidth) / 2;
        int y = 18;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Background opacity is capped at 210 so the box never becomes fully opaque. The border
        // and title keep the message color's RGB and replace its top byte with the fade alpha.
        int bgColor = (Math.min(210, alphaInt) << 24) | 0x0E0E14;
        int borderColor = alphaInt << 24 | (activeColor & 0x00FFFFFF);

        guiGraphics.m_280509_(x, y, x + boxWidth, y + boxHeight, bgColor);
        guiGraphics.m_280509_(x, y, x + boxWidth, y + 1, borderColor);
        guiGraphics.m_280509_(x, y + boxHeight - 1, x + boxWidth, y + boxHeight, borderColor);

        int titleColor = alphaInt << 24 | (activeColor & 0x00FFFFFF);
        guiGraphics.m_280056_(font, title, x + (boxWidth - titleWidth) / 2, y + 4, titleColor, false);

        int subColor = alphaInt << 24 | 0xDDDDDD;
        guiGraphics.m_280056_(font, subtitle, x + (boxWidth - subWidth) / 2, y + 15, subColor, false);

        RenderSystem.disableBlend();
    }
}
