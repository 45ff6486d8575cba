package com.rallavel.duality.element.debug;

import com.rallavel.duality.element.ElementConfig;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Captures execution metrics and statistics for elemental subsystems.
 *
 * <ul>
 *   <li>Offers a low-overhead profiling helper using {@link AutoCloseable}
 *       hooks to manage timings cleanly.</li>
 *   <li>Tracks aggregate execution statistics (count, min, max, average duration) per category
 *       (defined in {@link Operation}).</li>
 * </ul>
 */
public final class ElementProfiler {

    /**
     * Pre-defined operations tracked by the system.
     */
    public enum Operation {
        APPLICATION("Element Application"),
        TICK_UPDATE("Tick Update"),
        REACTION_EXECUTION("Reaction Execution"),
        RESISTANCE_CALCULATION("Resistance Calculation"),
        AI_EVALUATION("AI Evaluation"),
        NETWORK_SYNC("Network Synchronization"),

        // Skill engine specific timers
        SKILL_PIPELINE("Skill Pipeline"),
        TARGET_SELECTION("Target Selection"),
        EFFECT_EXECUTION("Effect Execution"),
        PROJECTILE_TICK("Projectile Tick"),
        PROJECTILE_COLLISION("Projectile Collision"),
        PROJECTILE_RENDER("Projectile Render"),
        PROJECTILE_PIPELINE("Projectile Pipeline"),
        SKILL_AI("Skill AI"),
        SKILL_SCORING("Skill Scoring"),
        SKILL_SELECTION("Skill Selection"),
        SKILL_MEMORY("Skill Memory"),

        // Client-side UI / HUD specific timers
        HUD("HUD Rendering"),
        CAST("Skill Casting"),
        INPUT("Keybind Input"),
        PLAYER_CONTROLLER("Player Controller"),
        ULTIMATE("Ultimate Energy"),
        COMBO("Combo System");

        private final String displayName;

        Operation(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Scope interface returned when profiling is started.
     * Calling {@link #close()} records the completion time.
     */
    @FunctionalInterface
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    private static final Map<Operation, ElementPerformanceTracker> TRACKERS = new ConcurrentHashMap<>();

    static {
        for (Operation op : Operation.values()) {
            // Every operation has its tracker created up front, so the map is never written again
            // and the lookup in profile never misses.
            TRACKERS.put(op, new ElementPerformanceTracker(op.getDisplayName()));
        }
    }

    // A dummy no-op scope when profiling is disabled, avoiding System.nanoTime overhead
    private static final Scope DUMMY_SCOPE = () -> {};

    private ElementProfiler() {
        // Metrics utility
    }

    public static boolean isEnabled() {
        return ElementConfig.enableProfiling != null && ElementConfig.enableProfiling.get();
    }

    /**
     * Starts profiling an operation.
     * If {@link ElementConfig#enableProfiling} is disabled, this returns a shared no-op
     * scope incurring virtually zero cost to the game loop.
     *
     * @param op the operation to track
     * @return a scope instance to close when finished
     */
    @Nonnull
    public static Scope profile(@Nonnull Operation op) {
        // The enabled check happens at start only; a scope opened while enabled still records even
        // if profiling is disabled before close.
        if (!isEnabled()) {
            return DUMMY_SCOPE;
        }

        long startNanos = System.nanoTime();
        return () -> {
            // Durations use nanoTime, which is monotonic, so wall-clock changes do not distort
            // them.
            long duration = System.nanoTime() - startNanos;
            ElementPerformanceTracker tracker = TRACKERS.get(op);
            if (tracker != null) {
                tracker.record(duration);
            }
        };
    }

    /**
     * Resets all tracked execution metrics.
     */
    public static void resetAll() {
        TRACKERS.values().forEach(ElementPerformanceTracker::reset);
    }

    /**
     * Captures a snapshot of all tracked statistics.
     *
     * @return an unmodifiable map containing snapshots of the performance metrics
     */
    @Nonnull
    public static Map<Operation, ElementStatistics> getSnapshots() {
        Map<Operation, ElementStatistics> map = new ConcurrentHashMap<>();
        // Each tracker is read separately, so the map is not one consistent moment across
        // operations.
        TRACKERS.forEach((op, tracker) -> map.put(op, tracker.getSnapshot()));
        return Collections.unmodifiableMap(map);
    }
}
