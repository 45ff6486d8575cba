package com.rallavel.duality.element.client.debug;

import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementDebugOverlayData;
import com.rallavel.duality.element.debug.ElementExecutionTrace;
import com.rallavel.duality.element.debug.ElementTraceContext;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * GUI overlay for the element debug HUD.
 * Shows the debug data and trace log of the living entity under the crosshair.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ElementDebugOverlay implements IGuiOverlay {

    /**
     * Single shared instance; the constructor is private, so this is the only object registered
     * with Forge.
     */
    public static final ElementDebugOverlay INSTANCE = new ElementDebugOverlay();

    private ElementDebugOverlay() {}

    /**
     * Registers this overlay with Forge on the mod event bus.
     *
     * @param event Registration callback wrapper.
     */
    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Render above the hotbar
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "element_debug_overlay", INSTANCE);
    }

    /**
     * Renders the overlay for the current frame if enabled.
     */
    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        // Fetched before the config checks, but only used once they pass.
        Minecraft mc = Minecraft.m_91087_();

        // Verify configuration active status
        if (ElementOverlayConfig.enableDebugOverlay == null || !ElementOverlayConfig.enableDebugOverlay.get()) {
            // A null value means the config spec has not been registered yet, so the overlay stays
            // off until it is.
            return;
        }

        // Gate execution on master debug toggle
        if (!ElementDebugManager.isDebugModeEnabled()) {
            return;
        }

        // Skip overlay rendering if a full screen GUI is active (preserve menus/inventories)
        if (mc.f_91080_ != null) {
            // Any open screen hides the HUD, so the overlay never draws over menus or inventories.
            return;
        }

        // Entity currently under the crosshair
        Entity crosshairTarget = mc.f_91076_;

        // Only living entities that are still alive are inspected; blocks, items and dead mobs
        // produce no overlay.
        if (!(crosshairTarget instanceof LivingEntity target) || !target.m_6084_()) {
            return;
        }

        // Build the current data snapshot for the target
        ElementDebugOverlayData data = ElementDebugManager.createOverlayData(target);

        // Grab trace timeline for this UUID
        ElementTraceContext traceCtx = ElementDebugManager.getTraceContext(target.m_20148_());
        // The renderer needs a non-null list, so an entity with no trace context gets an empty one
        // instead of null.
        java.util.List<ElementExecutionTrace> traces = traceCtx != null
                ? traceCtx.getEntries()
                : Collections.emptyList();

        // Dispatch renderer
        ElementOverlayRenderer.render(guiGraphics, target, data, traces);
    }
}
