/*
 * Carries the counts and elapsed milliseconds of one resistance reload pass in final fields that
 * only the constructor sets. ResistanceLoader builds one after processing every resource and calls
 * printReport to log it.
 */
package com.rallavel.duality.element.resistance.loader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data structure holding the reload operation statistics.
 *
 * <p>This stores load counts, warnings, errors, duplicates, and duration. It contains NO combat logic—only immutable metrics.</p>
 */
public final class ResistanceLoadReport {

    private static final Logger LOGGER = LogManager.getLogger();

    private final int loaded;
    private final int skipped;
    private final int duplicates;
    private final int warnings;
    private final int errors;
    private final long reloadTimeMs;

    /**
     * Arguments are stored as given, with no range check; the loader passes counters that start at
     * 0 and a wall-clock difference in milliseconds.
     */
    public ResistanceLoadReport(int loaded, int skipped, int duplicates, int warnings, int errors, long reloadTimeMs) {
        this.loaded = loaded;
        this.skipped = skipped;
        this.duplicates = duplicates;
        this.warnings = warnings;
        this.errors = errors;
        this.reloadTimeMs = reloadTimeMs;
    }

    public int getLoaded() {
        return loaded;
    }

    public int getSkipped() {
        return skipped;
    }

    public int getDuplicates() {
        return duplicates;
    }

    public int getWarnings() {
        return warnings;
    }

    public int getErrors() {
        return errors;
    }

    public long getReloadTimeMs() {
        return reloadTimeMs;
    }

    /**
     * Prints the diagnostic report details to the log.
     */
    public void printReport() {
        // Writes eight info lines to this class's own logger, with the loaded, skipped, warning,
        // error and duration values framed between separator lines.
        LOGGER.info("==========================================");
        LOGGER.info("Duality Resistance Loader");
        LOGGER.info("Loaded  : {}", loaded);
        LOGGER.info("Skipped : {}", skipped);
        LOGGER.info("Warnings: {}", warnings);
        LOGGER.info("Errors  : {}", errors);
        LOGGER.info("Duration: {} ms", reloadTimeMs);
        LOGGER.info("==========================================");
    }
}
