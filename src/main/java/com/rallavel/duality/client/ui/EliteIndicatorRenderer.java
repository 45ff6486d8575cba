/*
 * Keeps a record of elite mobs reported by EliteEvents and draws a small coloured label for each
 * one in the top-right of the HUD. Spawn events add an entry keyed by entity UUID and defeat
 * events remove it. The map keeps insertion order, so the oldest entry is evicted once 16 are
 * tracked. The overlay handler copies the entries under the map's lock, draws one row per entity
 * that passes m_6084_(), and removes the rest. Label colour comes from the profile's authored hex
 * string when it parses, otherwise from its threat tier.
 */
package com.rallavel.duality.client.ui;

import com.rallavel.duality.elite.EliteEvents;
import com.rallavel.duality.elite.EliteProfile;
import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders small HUD labels for tracked elite mobs.
 * Uses the profile's UI hint indicator color if available, otherwise tier color.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class EliteIndicatorRenderer {

    private EliteIndicatorRenderer() {}

    // Tracked elite entities for indicator rendering
    private static final Map<UUID, EliteIndicator> indicators =
            Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * At this size, adding an entry first drops the earliest-inserted key.
     */
    private static final int MAX_INDICATORS = 16;

    @SubscribeEvent
    public static void onEliteSpawned(EliteEvents.EliteSpawned event) {
        track(event.getEntity(), event.getProfile());
    }

    @SubscribeEvent
    public static void onEliteDefeated(EliteEvents.EliteDefeated event) {
        untrack(event.getEntity().m_20148_());
    }

    public static void track(LivingEntity entity, EliteProfile profile) {
        // The size check, eviction and put share one lock so overlapping calls keep the cap;
        // re-tracking a known UUID replaces its value in its old position, but still evicts if the
        // map is full.
        synchronized (indicators) {
            if (indicators.size() >= MAX_INDICATORS) {
                // Remove oldest
                var oldest = indicators.keySet().iterator().next();
                indicators.remove(oldest);
            }
            indicators.put(entity.m_20148_(), new EliteIndicator(entity, profile));
        }
    }

    public static void untrack(UUID entityId) {
        // Removing a UUID that is not tracked has no effect.
        indicators.remove(entityId);
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (indicators.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();

        // Render small colored labels in the top-right corner for tracked elites
        List<Map.Entry<UUID, EliteIndicator>> visible;
        synchronized (indicators) {
            // Iterating a synchronized map's views requires manual locking, so the entries are
            // copied under the lock and the loop then runs without holding it.
            visible = new ArrayList<>(indicators.entrySet());
        }
        List<UUID> dead = new ArrayList<>();

        int row = 0;
        for (var entry : visible) {
            var ind = entry.getValue();
            // Missing or dead entities take no row, so the rows below move up; they are removed
            // after the loop, not during it.
            if (ind.entity == null || !ind.entity.m_6084_()) {
                dead.add(entry.getKey());
                continue;
            }

            int color = resolveColor(ind.profile);
            String label = ind.profile.getDisplayName();

            // Rows start at y 50 and are 16 pixels apart; each is a 70-pixel translucent strip
            // with a 2-pixel opaque colour bar on its left edge.
            int y = 50 + row * 16;
            row++;

            // Simple colored dot + text
            g.m_280509_(w - 80, y, w - 10, y + 12, 0x44000000);
            g.m_280509_(w - 80, y, w - 78, y + 12, 0xFF000000 | color);
            g.m_280488_(mc.f_91062_, label, w - 74, y + 2, color);
        }

        for (var id : dead) {
            indicators.remove(id);
        }
    }

    private static int resolveColor(EliteProfile profile) {
        EliteProfile.UiHints hints = profile.getUiHints();
        if (hints != null) {
            // Only a non-negative result counts as authored, so the -1 from parseColor falls back
            // to the tier colour.
            int authored = parseColor(hints.indicatorColor());
            if (authored >= 0) {
                return authored;
            }
        }
        return resolveTierColor(profile.getThreatTier());
    }

    private static int parseColor(String hex) {
        if (hex == null || hex.isEmpty()) {
            return -1;
        }

        try {
            // Every '#' is removed and the value is masked to 24 bits, so "#33CCFF" gives
            // 0x33CCFF; text that is not hex gives -1.
            return Integer.parseInt(hex.replace("#", ""), 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int resolveTierColor(ThreatTier tier) {
        // Any tier not listed falls back to grey.
        return switch (tier) {
            case UNCOMMON -> 0x44FF44;
            case RARE -> 0x4488FF;
            case EPIC -> 0xAA44FF;
            case LEGENDARY -> 0xFFAA00;
            case GODLIKE -> 0xFF4400;
            default -> 0xAAAAAA;
        };
    }

    private static class EliteIndicator {
        /**
         * Holds the entity object itself so its liveness can be checked at render time.
         */
        final LivingEntity entity;
        final EliteProfile profile;

        EliteIndicator(LivingEntity e, EliteProfile p) {
            this.entity = e;
            this.profile = p;
        }
    }
}
