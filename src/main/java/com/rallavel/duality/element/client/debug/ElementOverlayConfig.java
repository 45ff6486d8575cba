package com.rallavel.duality.element.client.debug;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side configuration toggling the debug overlay and its individual modules.
 */
public final class ElementOverlayConfig {

    // Master Switches
    public static ForgeConfigSpec.BooleanValue enableDebugOverlay;
    /**
     * Bounded to 0.5 to 2.0 by the spec below.
     */
    public static ForgeConfigSpec.DoubleValue overlayScale;
    /**
     * Bounded to 0.10 to 1.0, so the background never becomes fully transparent.
     */
    public static ForgeConfigSpec.DoubleValue overlayOpacity;

    // Internal Module Selectors
    public static ForgeConfigSpec.BooleanValue showProfiler;
    public static ForgeConfigSpec.BooleanValue showTracing;
    public static ForgeConfigSpec.BooleanValue showNetwork;
    public static ForgeConfigSpec.BooleanValue showAI;

    /**
     * Holds only static config handles.
     */
    private ElementOverlayConfig() {
        // Prevent instantiation
    }

    /**
     * Defines the overlay properties in the given config builder.
     *
     * @param builder The parent config specification builder context.
     */
    public static void register(ForgeConfigSpec.Builder builder) {
        // Every key below sits under this section until the pop; adding keys after pop() would
        // place them at the parent level.
        builder.push("client_debug_overlay");

        enableDebugOverlay = builder
                .define("enable_debug_overlay", true);

        overlayScale = builder
                .defineInRange("overlay_scale", 1.0, 0.5, 2.0);

        overlayOpacity = builder
                .defineInRange("overlay_opacity", 0.80, 0.10, 1.0);

        showProfiler = builder
                .define("show_profiler", true);

        showTracing = builder
                .define("show_tracing", true);

        showNetwork = builder
                .define("show_network", true);

        showAI = builder
                .define("show_ai", true);

        // Must pair with the push above, or later definitions in the shared builder would nest
        // inside this section.
        builder.pop();
    }
}
