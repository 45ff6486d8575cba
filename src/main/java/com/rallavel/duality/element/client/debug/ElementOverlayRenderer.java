/*
 * Draws the element debug panel in the top-left corner of the screen for one living target. It
 * first estimates the panel height from a fixed line budget plus the extra lines of each enabled
 * module, then fills a translucent background. It then writes the sections from top to bottom,
 * moving a single y cursor down after each line. Most of its data comes from the
 * ElementDebugOverlayData passed in. AI memory is looked up through ElementAiManager and timing
 * figures through ElementProfiler. Each optional section is drawn only when its config value
 * exists and is true, so a null config entry hides that section.
 */
package com.rallavel.duality.element.client.debug;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ai.ElementAiManager;
import com.rallavel.duality.element.ai.ElementAiMemory;
import com.rallavel.duality.element.debug.ElementDebugOverlayData;
import com.rallavel.duality.element.debug.ElementExecutionTrace;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.debug.ElementStatistics;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Helper that draws the individual debug sections of the overlay.
 */
public final class ElementOverlayRenderer {

    private ElementOverlayRenderer() {
        // Prevent instantiation
    }

    /**
     * Renders element states, reactions, AI decision state, traces, and performance profiles.
     *
     * @param graphics The graphical context.
     * @param target The living entity target being surveyed.
     * @param data The compiled data payload object.
     * @param traceEntries The list of sequential execution trace entries.
     */
    public static void render(
            @Nonnull GuiGraphics graphics,
            @Nonnull LivingEntity target,
            @Nonnull ElementDebugOverlayData data,
            @Nonnull List<ElementExecutionTrace> traceEntries) {

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // Background alpha from the configured opacity
        double opacity = ElementOverlayConfig.overlayOpacity != null
                ? ElementOverlayConfig.overlayOpacity.get()
                : 0.80;
        // Turns the opacity fraction into an 8-bit alpha, truncating. The default 0.80 gives 204
        // (0xCC), and the allowed range 0.10 to 1.0 gives 25 to 255.
        int alpha = (int) (opacity * 255.0);
        // Puts the alpha in the top byte over the fixed dark RGB 0x101015. For example, alpha 204
        // gives 0xCC101015.
        int bgColor = (alpha << 24) | 0x101015;

        // Layout is in GUI pixels, and every text row moves the cursor down by lineHeight.
        int startX = 10;
        int startY = 10;
        int width = 280;
        int lineHeight = 10;

        // Estimate maximum height based on active modules
        int lineCount = 28; // Base for Element & Reactions & Resistance headers

        // This count only sizes the background rectangle. The drawing code below moves y on its
        // own, so a line added to or removed from a section must be matched here or the text and
        // background will no longer line up.
        if (ElementOverlayConfig.showAI != null && ElementOverlayConfig.showAI.get()) {
            lineCount += 7;
        }
        if (ElementOverlayConfig.showNetwork != null && ElementOverlayConfig.showNetwork.get()) {
            lineCount += 4;
        }
        if (ElementOverlayConfig.showProfiler != null && ElementOverlayConfig.showProfiler.get()) {
            lineCount += 7;
        }
        if (ElementOverlayConfig.showTracing != null && ElementOverlayConfig.showTracing.get()) {
            // Reserves one line per shown trace, capped at 10, plus two more. With 25 traces this
            // adds 12; with 3 it adds 5; with none it still adds 2.
            lineCount += Math.min(10, traceEntries.size()) + 2;
        }

        // With every module on and 25 traces: 28 + 7 + 4 + 7 + 12 = 58 lines, so 58 × 10 + 10 =
        // 590 pixels tall.
        int totalHeight = (lineCount * lineHeight) + 10;

        // Render Dark Background and Header Border
        graphics.m_280509_(startX - 4, startY - 4, startX + width + 4, startY + totalHeight, bgColor);
        // Draws a one-pixel aqua strip along the top edge of the background, from startY - 4 to
        // startY - 3.
        graphics.m_280509_(startX - 4, startY - 4, startX + width + 4, startY - 3, ElementOverlayFormatter.COLOR_HEADER);

        // Running text cursor. Sections add a gap of 2 or 4 pixels after their last line, on top
        // of lineHeight.
        int y = startY;

        // --- SECTION 1: Active Element States ---
        graphics.m_280056_(font, "=== DUALITY ELEMENT STATE ===", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
        y += lineHeight;

        // Both health figures are shown with one decimal place.
        String headerText = String.format("Target: %s | HP: %.1f / %.1f",
                target.m_5446_().getString(),
                target.m_21223_(),
                target.m_21233_());
        graphics.m_280056_(font, headerText, startX, y, ElementOverlayFormatter.COLOR_WHITE, false);
        y += lineHeight + 2;

        graphics.m_280056_(font, "[ Active Elements ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
        y += lineHeight;

        // An empty collection prints a placeholder, so this section always takes at least one
        // line.
        Collection<ElementAffliction> afflictions = data.afflictions();
        if (afflictions.isEmpty()) {
            graphics.m_280056_(font, "  (None)", startX, y, ElementOverlayFormatter.COLOR_GRAY, false);
            y += lineHeight;
        } else {
            for (ElementAffliction affliction : afflictions) {
                // Uppercases only the path of the element id, with Locale.ROOT so the text does
                // not change with the system language.
                String line = String.format("  - %s: Duration: %dt | Intensity: %d | Stacks: %d",
                        affliction.getElementId().m_135815_().toUpperCase(Locale.ROOT),
                        affliction.getRemainingDuration(),
                        affliction.getIntensity(),
                        affliction.getStackCount());
                graphics.m_280056_(font, line, startX, y, ElementOverlayFormatter.COLOR_GREEN, false);
                y += lineHeight;
            }
        }
        y += 4;

        // --- SECTION 2: Reactions ---
        graphics.m_280056_(font, "[ Potential Reactions ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
        y += lineHeight;

        // Reactions are listed in the order the list holds them, one line each.
        List<ResourceLocation> pending = data.pendingReactions();
        if (pending.isEmpty()) {
            graphics.m_280056_(font, "  (No matching reactions)", startX, y, ElementOverlayFormatter.COLOR_GRAY, false);
            y += lineHeight;
        } else {
            for (ResourceLocation reaction : pending) {
                graphics.m_280056_(font, "  - Reaction: " + reaction.m_135815_().toUpperCase(Locale.ROOT) + " (Ready)", startX, y, ElementOverlayFormatter.COLOR_YELLOW, false);
                y += lineHeight;
            }
        }
        y += 4;

        // --- SECTION 3: Resistance Modifications ---
        graphics.m_280056_(font, "[ Resistance Profile ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
        y += lineHeight;

        // Each multiplier is shown with two decimals; 1.5 becomes "1.50x".
        ResistanceProfile profile = data.resistanceProfile();
        String resSummary = String.format("  Generic: %.2fx | Reaction: %.2fx | DoT: %.2fx",
                profile.getGenericDamageMultiplier(),
                profile.getReactionMultiplier(),
                profile.getDamageOverTimeMultiplier());
        graphics.m_280056_(font, resSummary, startX, y, ElementOverlayFormatter.COLOR_WHITE, false);
        y += lineHeight + 4;

        // --- SECTION 4: Element AI decision state ---
        if (ElementOverlayConfig.showAI != null && ElementOverlayConfig.showAI.get()) {
            graphics.m_280056_(font, "[ AI Decision Engine ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
            y += lineHeight;

            // Shows "BALANCED" when either the profile or its id is null.
            String profileName = data.behaviorProfile() != null && data.behaviorProfile().getId() != null
                    ? data.behaviorProfile().getId().m_135815_()
                    : "BALANCED";
            graphics.m_280056_(font, "  Behavior: " + profileName, startX, y, ElementOverlayFormatter.COLOR_WHITE, false);
            y += lineHeight;

            // Active Decision debug
            String activeDec = data.activeAiDecision() != null
                    ? data.activeAiDecision().elementId().m_135815_()
                    : "None";
            graphics.m_280056_(font, "  Current Decision: " + activeDec, startX, y, ElementOverlayFormatter.COLOR_YELLOW, false);
            y += lineHeight;

            // Success/failure streaks
            ElementAiMemory memory = ElementAiManager.getMemory(target.m_20148_());
            String streakText = String.format("  Streak: Succ=%d | Fail=%d | LastFail=%s",
                    memory.getSuccessStreak(),
                    memory.getFailureStreak(),
                    memory.getLastFailedElement() != null ? memory.getLastFailedElement().m_135815_() : "None");
            graphics.m_280056_(font, streakText, startX, y, ElementOverlayFormatter.COLOR_GRAY, false);
            y += lineHeight + 4;
        }

        // --- SECTION 5: Chain Reaction Diagnostics ---
        graphics.m_280056_(font, "[ Chain Reaction Engine ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
        y += lineHeight;

        // The depth comes from the snapshot, while the queued count is the literal 0.
        String chainText = String.format("  Depth: %d | Queued: %d | Cycle Protection: ACTIVE",
                data.currentChainDepth(),
                0); // Queue size is always shown as 0
        graphics.m_280056_(font, chainText, startX, y, ElementOverlayFormatter.COLOR_WHITE, false);
        y += lineHeight + 4;

        // --- SECTION 6: Network sync monitor ---
        if (ElementOverlayConfig.showNetwork != null && ElementOverlayConfig.showNetwork.get()) {
            graphics.m_280056_(font, "[ Network Synchronization ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
            y += lineHeight;

            // The dirty flag picks both the colour and the text: yellow with "DIRTY" while a sync
            // is pending, green with "CLEAN" once synced.
            int color = data.isNetworkDirty() ? ElementOverlayFormatter.COLOR_YELLOW : ElementOverlayFormatter.COLOR_GREEN;
            graphics.m_280056_(font, "  Dirty State: " + (data.isNetworkDirty() ? "DIRTY (Pending Sync)" : "CLEAN (Synced)"), startX, y, color, false);
            y += lineHeight + 4;
        }

        // --- SECTION 7: Elements Profiler Metrics ---
        if (ElementOverlayConfig.showProfiler != null && ElementOverlayConfig.showProfiler.get()) {
            graphics.m_280056_(font, "[ Performance Profiler ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
            y += lineHeight;

            // Snapshots are global profiler figures, not tied to the target. An empty map is
            // reported as profiling disabled.
            java.util.Map<ElementProfiler.Operation, ElementStatistics> profStats = ElementProfiler.getSnapshots();
            if (profStats.isEmpty()) {
                graphics.m_280056_(font, "  (Profiling Disabled)", startX, y, ElementOverlayFormatter.COLOR_GRAY, false);
                y += lineHeight;
            } else {
                for (var entry : profStats.entrySet()) {
                    ElementStatistics stat = entry.getValue();
                    // %-12s pads the operation name to 12 characters. Times are in milliseconds
                    // with three decimals, and N is the total execution count.
                    String line = String.format("  %-12s: Avg=%.3fms | Max=%.3fms | N=%d",
                            entry.getKey().name(),
                            stat.getAverageTimeMillis(),
                            stat.getMaxTimeMillis(),
                            stat.totalExecutions());
                    graphics.m_280056_(font, line, startX, y, ElementOverlayFormatter.COLOR_GREEN, false);
                    y += lineHeight;
                }
            }
            y += 4;
        }

        // --- SECTION 8: Elements Tracer timeline ---
        if (ElementOverlayConfig.showTracing != null && ElementOverlayConfig.showTracing.get() && !traceEntries.isEmpty()) {
            graphics.m_280056_(font, "[ Execution Traces (Latest 10) ]", startX, y, ElementOverlayFormatter.COLOR_HEADER, false);
            y += lineHeight;

            // Show latest 10 trace steps
            int count = 0;
            // Walks backwards from the newest entry and stops after 10. With 25 entries it shows
            // indices 24 down to 15, newest first.
            for (int i = traceEntries.size() - 1; i >= 0 && count < 10; i--, count++) {
                ElementExecutionTrace trace = traceEntries.get(i);
                // The duration is shown with three decimals; 0.0421 appears as "0.042ms".
                String line = String.format("  [%s] %s: %s (%.3fms)",
                        trace.stageName(),
                        trace.details(),
                        trace.stageName(),
                        trace.getDurationMillis());
                graphics.m_280056_(font, line, startX, y, ElementOverlayFormatter.COLOR_YELLOW, false);
                y += lineHeight;
            }
        }
    }
}
