/*
 * Static command handlers for the elemental debug tools, each of which changes shared static state
 * and then sends one styled message back to the command source. setDebug flips the global flag in
 * ElementDebugManager, which also posts a toggle event. showProfile and resetProfile read or clear
 * the per-operation trackers of ElementProfiler. startTrace and stopTrace add or remove a trace
 * context keyed by the target's UUID. setOverlay writes the overlay config value and the global
 * flag together. registerCommands returns the "debug" builder, with "on" and "off" children that
 * route to setDebug.
 */
package com.rallavel.duality.element.debug;

import com.rallavel.duality.element.client.debug.ElementOverlayConfig;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Provides administrative control for the elemental system debug capabilities:
 *
 * <ul>
 *   <li>Server-side commands permitting live debug toggle, starting and stopping target entity tracing
 *       sessions, and inspecting profiling statistics.</li>
 * </ul>
 */
public final class ElementDebugCommands {

    private ElementDebugCommands() {
        // Command factory only
    }

    /**
     * Builds the debug command branches and returns the debug toggle branch.
     */
    public static ArgumentBuilder<CommandSourceStack, ?> registerCommands() {
        // ---------------------------------------------
        // 1. DEBUG MODE TOGGLES
        // ---------------------------------------------
        LiteralArgumentBuilder<CommandSourceStack> debugCmd = Commands.m_82127_("debug");

        // "on" and "off" share one handler and differ only in the boolean passed, so any change to
        // toggle behaviour belongs in setDebug.
        debugCmd.then(Commands.m_82127_("on")
                .executes(ctx -> setDebug(ctx.getSource(), true)));

        debugCmd.then(Commands.m_82127_("off")
                .executes(ctx -> setDebug(ctx.getSource(), false)));

        // ---------------------------------------------
        // 2. PERFORMANCE PROFILING COMMANDS
        // ---------------------------------------------
        LiteralArgumentBuilder<CommandSourceStack> profileCmd = Commands.m_82127_("profile")
                .executes(ctx -> showProfile(ctx.getSource()));

        profileCmd.then(Commands.m_82127_("reset")
                .executes(ctx -> resetProfile(ctx.getSource())));

        // ---------------------------------------------
        // 3. EXECUTION TRACING COMMANDS
        // ---------------------------------------------
        LiteralArgumentBuilder<CommandSourceStack> traceCmd = Commands.m_82127_("trace");

        traceCmd.then(Commands.m_82127_("start")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> startTrace(ctx.getSource(), EntityArgument.m_91452_(ctx, "target")))));

        traceCmd.then(Commands.m_82127_("stop")
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                        .executes(ctx -> stopTrace(ctx.getSource(), EntityArgument.m_91452_(ctx, "target")))));

        Commands.m_82127_("debug_root");

        return debugCmd;
    }

    /**
     * The flag change and its event happen in ElementDebugManager before the message is built, so
     * listeners have already reacted when the source sees the result. The word is green for ON and
     * red for OFF. The return value is always 1.
     */
    public static int setDebug(CommandSourceStack src, boolean enabled) {
        ElementDebugManager.setDebugModeEnabled(enabled);
        src.m_288197_(() -> Component.m_237113_("Elemental System Debug Mode set to: ")
                .m_7220_(Component.m_237113_(enabled ? "ON" : "OFF").m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)), true);
        return 1;
    }

    /**
     * Prints a gold header, then one line per entry of a fresh snapshot map. The snapshot is taken
     * after the header, so counts reflect the moment of the call.
     */
    public static int showProfile(CommandSourceStack src) {
        src.m_288197_(() -> Component.m_237113_("=== Element Performance Profiling Summary ===").m_130940_(ChatFormatting.GOLD), false);
        Map<ElementProfiler.Operation, ElementStatistics> stats = ElementProfiler.getSnapshots();

        if (stats.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("No profiling data recorded.").m_130940_(ChatFormatting.GRAY), false);
            return 1;
        }

        // One line is printed per operation in the map, including operations with a count of 0,
        // which show zeros because the snapshot guards the division. The order follows the map,
        // not the enum declaration.
        stats.forEach((op, stat) -> {
            // Values are converted from nanoseconds and shown with three decimals. For example,
            // two runs totalling 3_000_000 ns give Avg=1.500ms, and a rolling average of 1_500_000
            // ns divided by 1_000_000.0 gives RollAvg=1.500ms.
            String msg = String.format("%s: Count=%d, Avg=%.3fms, Max=%.3fms, RollAvg=%.3fms",
                    op.getDisplayName(),
                    stat.totalExecutions(),
                    stat.getAverageTimeMillis(),
                    stat.getMaxTimeMillis(),
                    stat.rollingAverageNanos() / 1_000_000.0);

            src.m_288197_(() -> Component.m_237113_(" - ").m_130940_(ChatFormatting.YELLOW).m_7220_(Component.m_237113_(msg)), false);
        });

        return 1;
    }

    /**
     * Clears every tracker: counts and totals go to 0 and min goes back to Long.MAX_VALUE, which
     * snapshots report as 0 while the count is 0.
     */
    public static int resetProfile(CommandSourceStack src) {
        ElementProfiler.resetAll();
        src.m_288197_(() -> Component.m_237113_("Elemental profiler metrics reset.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Tracing is keyed by the entity's UUID. Starting a trace for an entity already being traced
     * replaces its context, so earlier entries are dropped.
     */
    public static int startTrace(CommandSourceStack src, Entity target) {
        ElementDebugManager.startTracing(target.m_20148_());
        src.m_288197_(() -> Component.m_237113_("Started elemental execution tracing for entity ")
                .m_7220_(target.m_5446_())
                .m_130940_(ChatFormatting.AQUA), true);
        return 1;
    }

    /**
     * Removing the context discards its collected entries. Stopping an entity that is not traced
     * changes nothing but still sends the message.
     */
    public static int stopTrace(CommandSourceStack src, Entity target) {
        ElementDebugManager.stopTracing(target.m_20148_());
        src.m_288197_(() -> Component.m_237113_("Stopped elemental execution tracing for entity ")
                .m_7220_(target.m_5446_())
                .m_130940_(ChatFormatting.AQUA), true);
        return 1;
    }

    // ---------------------------------------------
    // 4. OVERLAY COMMANDS
    // ---------------------------------------------

    /**
     * Sets the in-game overlay visibility.
     * This sets both the overlay config value and the global debug mode.
     */
    public static int setOverlay(CommandSourceStack src, boolean enabled) {
        // The config value can be null, and then only the global debug flag below is changed.
        if (ElementOverlayConfig.enableDebugOverlay != null) {
            ElementOverlayConfig.enableDebugOverlay.set(enabled);
        }

        // The overlay and the global debug mode are tied together, so turning the overlay off also
        // turns debug mode off for the whole system.
        ElementDebugManager.setDebugModeEnabled(enabled);
        src.m_288197_(() -> Component.m_237113_("Client Debug Overlay set to: ")
                .m_7220_(Component.m_237113_(enabled ? "ON" : "OFF")
                        .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)), true);
        return 1;
    }

    public static int toggleOverlay(CommandSourceStack src) {
        // A null config value counts as off, so the toggle then asks for ON. With the config
        // missing, that turns on only the global debug flag.
        boolean current = ElementOverlayConfig.enableDebugOverlay != null && ElementOverlayConfig.enableDebugOverlay.get();
        return setOverlay(src, !current);
    }
}
