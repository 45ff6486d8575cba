/*
 * Keeps a list of at most eight recent loot entries, merging repeat pickups of the same loot id
 * into one line. show adds or refreshes entries. Each END-phase client tick ages them, sets their
 * fade value and drops the expired ones. The hotbar post-overlay stacks them in a fixed column
 * near the bottom-right, coloured by tier level. All three share the static entries list, whose
 * index order is also the drawing order.
 */
package com.rallavel.duality.client.ui;

import com.rallavel.duality.loot.LootResult;

import java.util.ArrayList;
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
 * Shows recently obtained loot near the bottom-right of the screen.
 * Entries of the same loot are merged, fade in and out, are colored by tier
 * and expire automatically.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class LootFeedRenderer {

    private static final List<LootEntry> entries = new ArrayList<>();
    private static final int MAX_VISIBLE = 8;
    private static final int ENTRY_HEIGHT = 18;
    /**
     * 120 ticks is six seconds at 20 ticks per second, and a merge resets the entry to this full
     * value.
     */
    private static final int DISPLAY_DURATION_TICKS = 120;
    private static final int FADE_TICKS = 15;

    private LootFeedRenderer() {}

    // ── API ──

    public static void show(LootResult result) {
        String id = result.getDefinition().getLootId().toString();

        for (LootEntry e : entries) {
            if (e.lootId.equals(id)) {
                // A merge keeps the entry's slot and its elapsed count, so the entry does not fade
                // in again.
                e.count += result.getQuantity();
                e.remainingTicks = DISPLAY_DURATION_TICKS;
                return;
            }
        }

        if (entries.size() >= MAX_VISIBLE) {
            // Eviction removes index 0, which is the entry added earliest and drawn topmost.
            entries.remove(0);
        }

        entries.add(new LootEntry(
                id,
                result.getDefinition().getDisplayName(),
                result.getQuantity(),
                result.getDefinition().getTier().getLevel(),
                DISPLAY_DURATION_TICKS,
                System.currentTimeMillis()
        ));
    }

    // ── Tick ──

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        List<LootEntry> expired = new ArrayList<>();
        for (LootEntry e : entries) {
            e.remainingTicks--;
            e.elapsed++;

            // Fade-out takes precedence over fade-in. With 6 ticks left the value is 0.4, while 5
            // ticks after creation it is about 0.33.
            if (e.remainingTicks < FADE_TICKS) {
                e.fadeAlpha = (float) e.remainingTicks / FADE_TICKS;
            } else if (e.elapsed < FADE_TICKS) {
                e.fadeAlpha = (float) e.elapsed / FADE_TICKS;
            } else {
                e.fadeAlpha = 1.0f;
            }

            // Expired entries are collected and removed after the loop, because removing them
            // inside the for-each would throw ConcurrentModificationException.
            if (e.remainingTicks <= 0) expired.add(e);
        }
        entries.removeAll(expired);
    }

    // ── Rendering ──

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (entries.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        // Feed grows downward by 20 pixels per entry and starts high enough that all 8 entries
        // end 40 pixels above the bottom.
        int startY = mc.m_91268_().m_85446_() - 40 - MAX_VISIBLE * (ENTRY_HEIGHT + 2);
        // Entries start 180 px from the right edge and are 170 px wide, leaving a 10 px margin. At
        // a screen height of 240 the column starts at 240 - 40 - 160 = 40.
        int x = w - 180;

        for (int i = 0; i < entries.size(); i++) {
            LootEntry e = entries.get(i);
            int y = startY + i * (ENTRY_HEIGHT + 2);
            int alpha = (int) (e.fadeAlpha * 255);
            int color = resolveRarityColor(e.tierLevel);

            String text = e.count > 1 ? e.count + "x " + e.displayName : e.displayName;

            // The backdrop uses a third of the text alpha, which is 85 when the entry is fully
            // visible.
            g.m_280509_(x, y, x + 170, y + ENTRY_HEIGHT, (alpha / 3) << 24);
            g.m_280488_(mc.f_91062_, text, x + 4, y + 5, (alpha << 24) | color);
        }
    }

    private static int resolveRarityColor(int tier) {
        return switch (tier) {
            case 1 -> 0x44AAFF;
            case 2 -> 0xAA44FF;
            case 3 -> 0xFFCC00;
            case 4 -> 0xFF8800;
            case 5 -> 0xFF4400;
            // Tiers outside 1 to 5 are drawn grey.
            default -> 0xAAAAAA;
        };
    }

    // ── Data ──

    private static class LootEntry {
        final String lootId;
        final String displayName;
        final int tierLevel;
        final long createdAt;
        int count;
        int remainingTicks;
        int elapsed;
        /**
         * This stays 0 until the first tick sets it, so an entry added since the last tick is
         * drawn fully transparent.
         */
        float fadeAlpha;

        LootEntry(String id, String n, int c, int t, int r, long ct) {
            this.lootId = id;
            this.displayName = n;
            this.count = c;
            this.tierLevel = t;
            this.remainingTicks = r;
            this.createdAt = ct;
        }
    }
}
