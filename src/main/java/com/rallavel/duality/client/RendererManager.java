package com.rallavel.duality.client;

import com.rallavel.duality.Duality;
import com.rallavel.duality.client.combatfeel.CombatFeelCache;
import com.rallavel.duality.client.combatfeel.CombatFeelRenderer;
import com.rallavel.duality.client.hud.BalanceClientData;
import com.rallavel.duality.client.hud.LegendaryStacksClientData;
import com.rallavel.duality.client.sound.SoundCache;
import com.rallavel.duality.client.sound.SoundRenderer;
import com.rallavel.duality.client.vfx.VFXCache;
import com.rallavel.duality.client.vfx.VFXRenderer;
import com.rallavel.duality.sound.SoundCategory;
import com.rallavel.duality.vfx.VFXCategory;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only initialization and lifecycle management for all Duality renderers.
 *
 * <p>Renderers in Duality are passive listeners that watch for trigger signals
 * and produce visual/audio feedback. This class handles:
 * <ul>
 *   <li>Initializing all renderer subsystems on client start</li>
 *   <li>Grouped shutdown of all renderers on client logout</li>
 *   <li>Profile cache clearing when server data changes</li>
 * </ul>
 *
 * <p>Individual renderers are already @Mod.EventBusSubscriber(Dist.CLIENT) with
 * their own tick/render handlers. This manager ensures proper ordering and
 * cleanup of the overall lifecycle.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class RendererManager {

    /**
     * Guards both lifecycle methods so repeated init or logout events run each path only once
     * until the state flips again.
     */
    private static boolean renderersActive = false;

    private RendererManager() {}

    // ═════════════════════════════════════════════════════════════════
    //  LIFECYCLE
    // ═════════════════════════════════════════════════════════════════

    /**
     * Initializes all renderer subsystems.
     */
    public static void initRenderers() {
        // Idempotent: a second call while active logs nothing and changes nothing.
        if (renderersActive) return;
        renderersActive = true;

        Duality.LOGGER.info("RendererManager: initializing all renderers");
        Duality.LOGGER.info("  Sound:      {} profiles", SoundCache.size());
        Duality.LOGGER.info("  VFX:        {} profiles", VFXCache.size());
        Duality.LOGGER.info("  CombatFeel: {} profiles", CombatFeelCache.size());
        Duality.LOGGER.info("  UI:         BossBar/HUD/Toast/Loot/Codex/Overlay active");
    }

    /**
     * Shuts down all renderer subsystems.
     * Called on client logout.
     */
    public static void shutdownRenderers() {
        // Without this guard a logout before init would clear caches and shut renderers down a
        // second time.
        if (!renderersActive) return;
        renderersActive = false;

        Duality.LOGGER.info("RendererManager: shutting down all renderers");

        // Renderers stop before their caches are cleared, so any stop logic that still reads a
        // cached profile sees it.
        SoundRenderer.shutdown();
        VFXRenderer.shutdown();
        CombatFeelRenderer.shutdown();

        // Clear caches
        SoundCache.clear();
        VFXCache.clear();
        CombatFeelCache.clear();
    }

    // ═════════════════════════════════════════════════════════════════
    //  EVENT HANDLING
    // ═════════════════════════════════════════════════════════════════

    /**
     * Handles client logout — full shutdown of all renderers.
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        Duality.LOGGER.debug("RendererManager: client logging out");

        // Clear balance HUD data for this player
        if (event.getPlayer() != null) {
            // Only this player's balance entry is dropped; entries keyed by other UUIDs stay until
            // cleared elsewhere.
            BalanceClientData.clear(event.getPlayer().m_20148_());
        }

        // Clear legendary stacks HUD data
        LegendaryStacksClientData.reset();

        // Runs last so HUD data is gone before renderers report inactive.
        shutdownRenderers();
    }

    /**
     * Handles dimension changes — stops renderers that depend on world state. Fires on the client
     * thread when the local player is recreated; a respawn in the same dimension stops nothing.
     */
    @SubscribeEvent
    public static void onClientPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        if (event.getOldPlayer().m_9236_().m_46472_() != event.getNewPlayer().m_9236_().m_46472_()) {
            stopWorldRenderers();
        }
    }

    private static void stopWorldRenderers() {
        Duality.LOGGER.debug("RendererManager: dimension changed \u2014 partial cleanup");
        // World-scoped sounds and VFX should stop since they won't be valid
        SoundRenderer.stopCategory(SoundCategory.WORLD);
        // AREA effects are stopped here as well as WORLD ones; other VFX categories keep playing
        // across the change.
        VFXRenderer.stopCategory(VFXCategory.WORLD);
        VFXRenderer.stopCategory(VFXCategory.AREA);
    }

    /**
     * Clears all caches when server data changes.
     */
    @SubscribeEvent
    public static void onRecipesUpdated(RecipesUpdatedEvent event) {
        // The recipe sync is used as the signal that server data changed; all three caches are
        // emptied, whether or not the renderers are active.
        Duality.LOGGER.debug("RendererManager: resources reloaded \u2014 refreshing caches");
        // Clear caches when server registries change
        SoundCache.clear();
        VFXCache.clear();
        CombatFeelCache.clear();
    }

    /**
     * Periodic cleanup tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at END, and only while renderers are active.
        if (event.phase != TickEvent.Phase.END) return;
        if (!renderersActive) return;

        // Periodic sound cache flush (every 200 game ticks)
        Minecraft mc = Minecraft.m_91087_();
        // Keyed to world game time, so with time at 0, 200, 400… the sound cache empties every 200
        // ticks; no world means no flush.
        if (mc.f_91073_ != null && mc.f_91073_.m_46467_() % 200 == 0) {
            SoundCache.clear();
        }
    }

    /**
     * Returns whether renderers are currently active.
     */
    public static boolean areRenderersActive() {
        return renderersActive;
    }
}
