/*
 * Runs whole-content loads. load clears ContentRegistry, passes each content-type group to
 * ContentLoader.load, records a ContentSource listing that group's entry ids, then derives a State
 * and a LoadResult from the registry's counters. unload clears everything, and reloadSource
 * replaces one source without a full load. state, activeVersion and lastLoadTime are static fields
 * shared by all callers.
 */
package com.rallavel.duality.content;

import com.rallavel.duality.Duality;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Central orchestrator for the Duality Content Pipeline.
 * <p>
 * Manages the lifecycle: validate → register, plus unload and source-level reload.
 */
public final class ContentManager {

    private ContentManager() {}

    /* ── Runtime State ──────────────────────────────────────────── */

    private static State state = State.UNLOADED;
    /**
     * Reported in every LoadResult; no method here reassigns it, so it stays "1.0".
     */
    private static String activeVersion = "1.0";
    /**
     * Wall-clock milliseconds of the last full load; reloadSource does not update it.
     */
    private static long lastLoadTime;

    /* ── Lifecycle ──────────────────────────────────────────────── */

    /**
     * Clears the registries, then validates and registers all grouped content.
     *
     * @param groupedContent map of content type → (entryId → JSON)
     * @return load result summary
     */
    public static LoadResult load(Map<ContentSource.ContentType, Map<String, JsonObject>> groupedContent) {
        long start = System.currentTimeMillis();
        // State stays LOADING for the whole pass and becomes READY or LOADED_WITH_ERRORS only at
        // the end, so isReady is false while loading.
        state = State.LOADING;

        // Clearing first makes load a full replace: everything from an earlier load is gone before
        // the new groups are registered.
        ContentRegistry.clear();

        int totalLoaded = 0;
        int totalSources = 0;

        for (Map.Entry<ContentSource.ContentType, Map<String, JsonObject>> group : groupedContent.entrySet()) {
            ContentSource.ContentType type = group.getKey();
            // The type's folder name serves as the source id passed to the loader, whereas
            // reloadSource passes namespace:path.
            String sourceId = type.folderName;
            int loaded = ContentLoader.load(sourceId, type, group.getValue());
            totalLoaded += loaded;
            totalSources++;

            ContentSource src = ContentSource.builder()
                    .namespace("duality")
                    .sourcePath(sourceId)
                    .contentType(type)
                    .priority(0)
                    .build();
            for (String eid : group.getValue().keySet()) {
                src.getEntryIds(); // not used in this path
            }
            // Register source metadata
            ContentSource.Builder sb = ContentSource.builder()
                    .namespace("duality")
                    .sourcePath(sourceId)
                    .contentType(type)
                    .priority(0);
            // Every key of the group is recorded, including entries that failed validation or
            // building, so the source lists what it contained rather than what loaded.
            for (String eid : group.getValue().keySet()) {
                sb.addEntryId(eid);
            }
            ContentRegistry.registerSource(sb.build());
        }

        lastLoadTime = System.currentTimeMillis() - start;
        // Any recorded error, whether from validation or from a builder, yields LOADED_WITH_ERRORS
        // rather than READY.
        state = ContentRegistry.hasErrors() ? State.LOADED_WITH_ERRORS : State.READY;

        LoadResult result = new LoadResult(totalLoaded, ContentRegistry.getTotalSkipped(),
                ContentRegistry.getErrorCount(), lastLoadTime, activeVersion);
        Duality.LOGGER.info("ContentManager: load complete — {}", result);
        return result;
    }

    /**
     * Unload all content, clear all registries.
     */
    public static void unload() {
        state = State.UNLOADING;
        ContentRegistry.clear();
        state = State.UNLOADED;
        Duality.LOGGER.info("ContentManager: unloaded all content");
    }

    /**
     * Reload a single source by namespace and source path.
     */
    public static void reloadSource(String namespace, String sourcePath,
                                    Map<String, JsonObject> entries) {
        // An unknown folder name gives null, and the call returns without touching the registry.
        ContentSource.ContentType type = ContentSource.ContentType.fromFolder(sourcePath);
        if (type == null) return;

        ContentRegistry.unregisterSource(namespace, sourcePath);
        // The loaded count is discarded, and state and lastLoadTime keep their values from the
        // last full load.
        ContentLoader.load(namespace + ":" + sourcePath, type, entries);
    }

    /* ── State ──────────────────────────────────────────────────── */

    public static State getState() { return state; }
    public static String getActiveVersion() { return activeVersion; }
    public static long getLastLoadTimeMs() { return lastLoadTime; }
    public static boolean isReady() { return state == State.READY; }

    /* ── Nested Types ───────────────────────────────────────────── */

    public enum State {
        UNLOADED,
        LOADING,
        READY,
        LOADED_WITH_ERRORS,
        UNLOADING
    }

    public record LoadResult(int loaded, int skipped, int errors, long timeMs, String version) {
        /**
         * Clean means no errors; skipped entries do not count against it. toString gives, for
         * example, "12 loaded, 0 skipped, 1 errors in 35ms (v1.0)".
         */
        public boolean isClean() { return errors == 0; }
        @Override public String toString() {
            return loaded + " loaded, " + skipped + " skipped, " + errors + " errors in " + timeMs + "ms (v" + version + ")";
        }
    }
}
