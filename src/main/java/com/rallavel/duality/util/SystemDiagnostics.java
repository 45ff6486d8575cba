package com.rallavel.duality.util;

import com.rallavel.duality.Duality;

/**
 * One-shot log of the runtime the client is running on, written when debug profiling is on.
 */
public final class SystemDiagnostics {

    private SystemDiagnostics() {}

    /** Logs the Java runtime, OS, CPU count, heap use and the debug switches. */
    public static void run() {
        Runtime rt = Runtime.getRuntime();
        // Bytes per megabyte. Integer division floors, so 1.9 MB of used heap logs as 1.
        long mb = 1024L * 1024L;
        Duality.LOGGER.info("[Diagnostics] Java {} ({}) on {} {}",
                System.getProperty("java.version"), System.getProperty("java.vendor"),
                System.getProperty("os.name"), System.getProperty("os.arch"));
        Duality.LOGGER.info("[Diagnostics] CPUs: {}  Heap: {} MB used / {} MB max",
                rt.availableProcessors(), (rt.totalMemory() - rt.freeMemory()) / mb, rt.maxMemory() / mb);
        Duality.LOGGER.info("[Diagnostics] Profiler: {}  Sync validation: {}",
                DebugProfiler.isEnabled() ? "ON" : "OFF", SyncValidator.isEnabled() ? "ON" : "OFF");
    }
}
