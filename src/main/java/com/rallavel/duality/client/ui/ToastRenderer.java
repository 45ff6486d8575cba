/*
 * Runs toast notifications through two static stages. show deduplicates by text and appends to a
 * queue of at most 16. Each END-phase client tick promotes queued toasts until five are visible,
 * counts them down and sets their fade. Rendering draws the visible toasts in a priority-sorted
 * column at the top-right. The queue is first-in first-out, while on-screen order follows
 * priority, with ties kept in visible-list order.
 */
package com.rallavel.duality.client.ui;

import com.rallavel.duality.ui.UIContext;
import com.rallavel.duality.ui.UIProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders toast notifications on the HUD.
 * Manages a queue with priority sorting and limited visible count.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ToastRenderer {

    private static final Deque<ToastEntry> queue = new ArrayDeque<>();
    private static final List<ToastEntry> visible = new ArrayList<>();
    private static final int MAX_VISIBLE = 5;
    private static final int MAX_QUEUE = 16;
    private static final int TOAST_HEIGHT = 24;
    private static final int FADE_TICKS = 8;

    private ToastRenderer() {}

    // ── API ──

    /**
     * Show a toast notification.
     *
     * @param profile the UI profile
     * @param context the UI context
     * @param text    the display text
     */
    public static void show(UIProfile profile, UIContext context, String text) {
        // Text that is already waiting is dropped outright. Text that is already on screen only
        // has its remaining time raised to the new profile's duration, and only if that is longer.
        for (ToastEntry t : queue) {
            if (t.message.equals(text)) return; // Deduplicate
        }
        for (ToastEntry t : visible) {
            if (t.message.equals(text)) {
                t.remainingTicks = Math.max(t.remainingTicks, profile.getDurationTicks());
                return;
            }
        }

        if (queue.size() >= MAX_QUEUE) {
            // A full queue loses its oldest waiting toast.
            queue.pollFirst();
        }

        ToastEntry entry = new ToastEntry(
                profile, context, text,
                profile.getDurationTicks(),
                profile.getPriority().getLevel(),
                System.currentTimeMillis()
        );

        queue.addLast(entry);
    }

    // ── Tick ──

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Move from queue to visible
        while (visible.size() < MAX_VISIBLE && !queue.isEmpty()) {
            ToastEntry next = queue.pollFirst();
            if (next != null) visible.add(next);
        }

        // Update visible toasts
        List<ToastEntry> expired = new ArrayList<>();
        for (ToastEntry t : visible) {
            t.remainingTicks--;
            // A toast with a duration of 1 tick expires on the same tick it becomes visible.
            if (t.remainingTicks <= 0) expired.add(t);

            // Fade alpha
            if (t.remainingTicks < FADE_TICKS) {
                t.fadeAlpha = (float) t.remainingTicks / FADE_TICKS;
            } else if (t.elapsed < FADE_TICKS) {
                t.fadeAlpha = (float) t.elapsed / FADE_TICKS;
            } else {
                t.fadeAlpha = 1.0f;
            }
            t.elapsed++;
        }

        visible.removeAll(expired);
    }

    // ── Rendering ──

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (visible.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int startY = 40;
        int x = w - 200;

        // Sort by priority descending
        List<ToastEntry> sorted = new ArrayList<>(visible);
        // Sorting a copy leaves the visible list's order untouched. List.sort is stable, so equal
        // priorities keep that order.
        sorted.sort((a, b) -> Integer.compare(b.priority, a.priority));

        for (int i = 0; i < sorted.size(); i++) {
            ToastEntry t = sorted.get(i);
            // Rows step by 28 px, so the fifth toast sits at y 152.
            int y = startY + i * (TOAST_HEIGHT + 4);

            // Background
            int bgColor = resolveBgColor(t.priority);
            // Background opacity tops out at 0.85, so a full fade gives 216.
            int alpha = (int) (t.fadeAlpha * 0.85f * 255);
            g.m_280509_(x, y, x + 190, y + TOAST_HEIGHT, (alpha << 24) | bgColor);

            // Text
            int textAlpha = (int) (t.fadeAlpha * 255);
            g.m_280488_(mc.f_91062_, t.message, x + 6, y + 8,
                    (textAlpha << 24) | 0xFFFFFF);
        }
    }

    private static int resolveBgColor(int priority) {
        return switch (priority) {
            case 1 -> 0x334433; // gentle green
            case 2 -> 0x443322; // muted brown
            case 3 -> 0x442222; // dark red
            // Priorities outside 1 to 3 fall back here.
            default -> 0x333344;
        };
    }

    // ── Data ──

    private static class ToastEntry {
        final UIProfile profile;
        final UIContext context;
        final String message;
        final int priority;
        final long createdAt;
        int remainingTicks;
        int elapsed;
        float fadeAlpha = 0.0f;

        ToastEntry(UIProfile p, UIContext c, String m, int d, int pr, long ct) {
            this.profile = p;
            this.context = c;
            this.message = m;
            this.remainingTicks = d;
            this.priority = pr;
            this.createdAt = ct;
        }
    }
}
