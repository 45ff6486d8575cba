/*
 * Times labelled sections of work and keeps per-label duration statistics until they are logged.
 * start stores the label and a System.nanoTime reading under a new handle in active, end removes
 * that entry and folds the elapsed nanoseconds into the label's RollingStats, and dumpAndReset
 * logs each label at debug level and empties both maps. While disabled, every call except the
 * enable accessors returns at once, and start hands back -1, which end ignores.
 */
package com.rallavel.duality.util;

import com.rallavel.duality.Duality;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lightweight profiling utility.
 * Disabled by default.
 *
 * Usage:
 *   long start = DebugProfiler.start("myOperation");
 *   // ... work ...
 *   DebugProfiler.end(start);
 */
public final class DebugProfiler {

    /**
     * In-flight timings keyed by handle; an entry whose handle never reaches end stays here until
     * dumpAndReset clears it.
     */
    private static final Map<Long, ProfileEntry> active = new ConcurrentHashMap<>();
    private static final Map<String, RollingStats> stats = new ConcurrentHashMap<>();
    private static volatile boolean enabled = false;
    /**
     * Pre-increment makes the first handle 1, so handles from an enabled start are positive and
     * distinct from the -1 disabled value.
     */
    private static long counter = 0;

    private DebugProfiler() {}

    public static void setEnabled(boolean e) { enabled = e; }
    public static boolean isEnabled()        { return enabled; }

    /** Start timing. Returns handle for end(), or -1 when disabled. */
    public static long start(String label) {
        if (!enabled) return -1;
        long id = ++counter;
        active.put(id, new ProfileEntry(label, System.nanoTime()));
        return id;
    }

    /** End timing. No-op if handle is -1 (disabled path). */
    public static void end(long handle) {
        if (!enabled || handle < 0) return;
        ProfileEntry entry = active.remove(handle);
        // Unknown, already-ended or cleared handles are dropped rather than recorded.
        if (entry == null) return;
        long elapsedNs = System.nanoTime() - entry.startNs;
        RollingStats rs = stats.computeIfAbsent(entry.label, k -> new RollingStats());
        rs.record(elapsedNs);
    }

    /** Dump summary and reset stats. */
    public static void dumpAndReset() {
        if (!enabled || stats.isEmpty()) return;
        Duality.LOGGER.debug("=== DebugProfiler Summary ===");
        for (var e : stats.entrySet()) {
            RollingStats rs = e.getValue();
            // avg is shown in microseconds to one decimal; min and max use integer division, so
            // 1,999ns prints as 1us.
            Duality.LOGGER.debug("  {}: avg={}us  min={}us  max={}us  samples={}",
                e.getKey(),
                String.format("%.1f", rs.avgNs / 1000.0),
                rs.minNs / 1000,
                rs.maxNs / 1000,
                rs.samples);
        }
        stats.clear();
        active.clear();
    }

    /** Log a counter metric (e.g. entities_processed). */
    public static void count(String label, int value) {
        if (!enabled) return;
        Duality.LOGGER.debug("  Profiler metric [{}]: {}", label, value);
    }

    // ---- Internal ----

    private static class ProfileEntry {
        final String label;
        final long   startNs;
        ProfileEntry(String label, long startNs) {
            this.label   = label;
            this.startNs = startNs;
        }
    }

    private static class RollingStats {
        long   minNs   = Long.MAX_VALUE;
        long   maxNs   = 0;
        double avgNs   = 0;
        int    samples = 0;
        void record(long ns) {
            samples++;
            // Mean without storing samples: 100ns then 300ns gives 0+(100-0)/1=100, then
            // 100+(300-100)/2=200.
            avgNs += (ns - avgNs) / samples; // incremental running average
            if (ns < minNs) minNs = ns;
            if (ns > maxNs) maxNs = ns;
        }
    }
}
