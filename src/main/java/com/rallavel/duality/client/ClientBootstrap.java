/*
 * Runs the mod's client-side setup and per-tick checks through Forge event subscribers on the
 * client. On the first client tick start it does one-time setup: it enables the profiler and sync
 * validator as configured, starts renderers, optionally runs diagnostics, and logs which systems
 * are on. Each render tick start stores a fresh ClientRenderContext for getLastContext. Each
 * client tick start switches VFX off or on by FPS, with a gap between the two thresholds.
 */
package com.rallavel.duality.client;

import com.rallavel.duality.Duality;
import com.rallavel.duality.registry.DualityConfig;
import com.rallavel.duality.util.DebugProfiler;
import com.rallavel.duality.util.SyncValidator;
import com.rallavel.duality.util.SystemDiagnostics;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ClientBootstrap {

    /**
     * Static and never reset, so setup runs at most once for the life of the client.
     */
    private static boolean initialized = false;
    /**
     * Null until the first render tick start, so callers of getLastContext must handle null.
     */
    private static ClientRenderContext lastContext;

    private ClientBootstrap() {
    }

    private static void ensureInitialized() {
        if (initialized) return;
        // Set before any setup step, so if a step throws, setup is not retried on later ticks.
        initialized = true;

        if (DualityConfig.debugProfilingEnabled.get()) {
            DebugProfiler.setEnabled(true);
        }

        if (DualityConfig.syncValidationEnabled.get()) {
            SyncValidator.setEnabled(true);
        }

        RendererManager.initRenderers();

        if (DualityConfig.debugProfilingEnabled.get()) {
            SystemDiagnostics.run();
        }

        Duality.LOGGER.info("Duality Client Bootstrap initialized");
        Duality.LOGGER.info("  Sound:    {}", ClientRenderAPI.isSoundEnabled() ? "ON" : "OFF");
        Duality.LOGGER.info("  VFX:      {}", ClientRenderAPI.isVFXEnabled() ? "ON" : "OFF");
        Duality.LOGGER.info("  UI:       {}", ClientRenderAPI.isUIEnabled() ? "ON" : "OFF");
        Duality.LOGGER.info("  Renderers: {}", RendererManager.areRenderersActive() ? "ACTIVE" : "STOPPED");
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Only the START phase is handled, so each frame captures one context rather than two.
        if (event.phase != TickEvent.Phase.START) return;
        lastContext = ClientRenderContext.capture();
    }

    public static ClientRenderContext getLastContext() {
        return lastContext;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase is handled, so setup and the FPS check run once per client tick.
        if (event.phase != TickEvent.Phase.START) return;
        ensureInitialized();

        Minecraft mc = Minecraft.m_91087_();
        int fps = mc.m_260875_();

        // Disable VFX below the minimum FPS; re-enable once FPS is 5 above it
        if (fps < ClientRenderAPI.getMinFps()) {
            // Checked so the switch and its log line happen only on a change, not on every slow
            // tick.
            if (ClientRenderAPI.isVFXEnabled()) {
                ClientRenderAPI.setVFXEnabled(false);
                Duality.LOGGER.debug("ClientBootstrap: VFX disabled (FPS={})", fps);
            }
        } else {
            // Example with a minimum of 30: 29 disables VFX, 30 to 35 leaves the setting as it is,
            // and 36 or more re-enables it. The gap keeps VFX from flipping each tick near the
            // threshold.
            if (!ClientRenderAPI.isVFXEnabled() && fps > ClientRenderAPI.getMinFps() + 5) {
                ClientRenderAPI.setVFXEnabled(true);
                Duality.LOGGER.debug("ClientBootstrap: VFX re-enabled (FPS={})", fps);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
        }
    }
}
