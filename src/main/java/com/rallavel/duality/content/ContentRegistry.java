package com.rallavel.duality.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Central registry for all loaded content sources.
 * Tracks content provenance (where did this entry come from?),
 * collects load errors, and provides unified access.
 */
public final class ContentRegistry {

    /**
     * Insertion-ordered statics shared across the whole game; clear() is the only full reset, and
     * no method synchronizes access.
     */
    private static final Map<String, ContentSource> sources = new LinkedHashMap<>();
    /**
     * Each entry id maps to one source key; a later source that lists the same id takes ownership
     * of it.
     */
    private static final Map<String, String> entryOwners = new LinkedHashMap<>(); // entryId -> sourceKey
    private static final List<ContentException> errors = new ArrayList<>();
    private static int totalLoaded = 0;
    private static int totalSkipped = 0;

    private ContentRegistry() {}

    /** Register a content source being loaded. */
    public static void registerSource(ContentSource source) {
        // Sources are keyed by "namespace:path", so registering a second source with the same key
        // replaces the first in the map.
        String key = source.getNamespace() + ":" + source.getSourcePath();
        sources.put(key, source);
        for (String entryId : source.getEntryIds()) {
            entryOwners.put(entryId, key);
        }
        // totalLoaded only grows here; unregisterSource does not subtract, so the count can exceed
        // the entries still tracked.
        totalLoaded += source.getEntryIds().size();
    }

    /** Unregister a source and forget its entries. */
    public static void unregisterSource(String namespace, String sourcePath) {
        String key = namespace + ":" + sourcePath;
        ContentSource removed = sources.remove(key);
        if (removed != null) {
            for (String entryId : removed.getEntryIds()) {
                // Ids are removed even if another source has since taken ownership of them, which
                // drops that newer mapping too.
                entryOwners.remove(entryId);
            }
        }
    }

    /** Record a content error that was skipped. */
    public static void addError(ContentException error) {
        errors.add(error);
        // Each error counts as one skipped entry, so totalSkipped equals the number of errors
        // until clear().
        totalSkipped++;
    }

    /** Get the source that owns a given entry ID. */
    public static ContentSource getSourceFor(String entryId) {
        String key = entryOwners.get(entryId);
        // Null when the id is unknown or its owning source is gone.
        return key != null ? sources.get(key) : null;
    }

    public static Collection<ContentSource> getAllSources() {
        // Read-only views backed by the live maps, so they change on the next reload.
        return Collections.unmodifiableCollection(sources.values());
    }

    public static List<ContentException> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public static void clear() {
        sources.clear();
        entryOwners.clear();
        errors.clear();
        totalLoaded = 0;
        totalSkipped = 0;
    }

    public static int getTotalLoaded() { return totalLoaded; }
    public static int getTotalSkipped() { return totalSkipped; }
    public static int getErrorCount() { return errors.size(); }
    public static boolean hasErrors() { return !errors.isEmpty(); }
}
