/*
 * Holds the counters and elapsed milliseconds of one reaction reload as final fields. printReport
 * writes them to the log at info level between separator lines. The loader creates one report per
 * reload and prints it at once.
 */
package com.rallavel.duality.element.reaction.loader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report tracking reloaded data-driven reactions.
 */
public final class ReactionLoadReport {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Counts are stored as given with no checks, so negative or inconsistent totals are logged
     * unchanged.
     */
    private final int loadedCount;
    private final int skippedCount;
    private final int duplicateCount;
    private final int errorCount;
    private final long reloadDurationMs;

    public ReactionLoadReport(int loadedCount, int skippedCount, int duplicateCount, int errorCount, long reloadDurationMs) {
        this.loadedCount = loadedCount;
        this.skippedCount = skippedCount;
        this.duplicateCount = duplicateCount;
        this.errorCount = errorCount;
        this.reloadDurationMs = reloadDurationMs;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public int getDuplicateCount() {
        return duplicateCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public long getReloadDurationMs() {
        return reloadDurationMs;
    }

    /**
     * Every line is logged at info, so the report appears even when no entry failed.
     */
    public void printReport() {
        LOGGER.info("==========================================");
        LOGGER.info("Duality Data-Driven Reaction Loader Report");
        LOGGER.info("Loaded   : {}", loadedCount);
        LOGGER.info("Skipped  : {}", skippedCount);
        LOGGER.info("Duplicates: {}", duplicateCount);
        LOGGER.info("Errors   : {}", errorCount);
        LOGGER.info("Duration : {} ms", reloadDurationMs);
        LOGGER.info("==========================================");
    }
}
