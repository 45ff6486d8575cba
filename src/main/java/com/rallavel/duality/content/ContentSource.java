/*
 * Immutable record of one content origin: namespace, source path, content type, the entry ids it
 * produced, a priority and metadata. Instances can only be built through Builder. At build time
 * the builder's set and map are copied into unmodifiable collections, so later changes to the
 * builder do not affect built sources. ContentType maps each content folder name to a type, and
 * compareTo orders sources by priority.
 */
package com.rallavel.duality.content;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Identifies where a content entry was loaded from.
 */
public final class ContentSource implements Comparable<ContentSource> {

    private final String namespace;
    private final String sourcePath;
    private final ContentType contentType;
    private final Set<String> entryIds;
    private final int priority;
    private final Map<String, Object> metadata;

    private ContentSource(Builder builder) {
        this.namespace = builder.namespace;
        this.sourcePath = builder.sourcePath;
        this.contentType = builder.contentType;
        // Copying into a new HashSet detaches the set from the builder. Insertion order is not
        // kept, and duplicate ids added to the builder collapse to one.
        this.entryIds = Collections.unmodifiableSet(new HashSet<>(builder.entryIds));
        this.priority = builder.priority;
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public String getNamespace() { return namespace; }
    public String getSourcePath() { return sourcePath; }
    public ContentType getContentType() { return contentType; }
    public Set<String> getEntryIds() { return entryIds; }
    public int getPriority() { return priority; }

    /** Higher priority sorts first. */
    @Override
    public int compareTo(ContentSource other) {
        // The arguments are swapped to get descending order. For priorities 5 and 2, the 5
        // compares as Integer.compare(2, 5) = -1, so it sorts first.
        return Integer.compare(other.priority, this.priority);
    }

    public static Builder builder() { return new Builder(); }

    public enum ContentType {
        BOSS("bosses"),
        LOOT("loot"),
        SOUND("sounds"),
        VFX("vfx"),
        COMBAT_FEEL("combat_feel"),
        UI("ui"),
        CODEX("codex"),
        WORLD_EVENT("world_events"),
        ENCOUNTER("encounters"),
        THREAT("threats"),
        PRESENCE("presences"),
        ELITES("elites"),
        WORLD_CONTENT("world_content");

        public final String folderName;
        ContentType(String folderName) { this.folderName = folderName; }

        /**
         * The match is exact and case-sensitive, so "Bosses" does not resolve. No match returns
         * null, which the reload listener turns into an unknown-folder error.
         */
        public static ContentType fromFolder(String folder) {
            for (ContentType t : values()) {
                if (t.folderName.equals(folder)) return t;
            }
            return null;
        }
    }

    public static class Builder {
        /**
         * Defaults are namespace "duality" and priority 0; sourcePath and contentType stay null
         * unless set.
         */
        private String namespace = "duality";
        private String sourcePath;
        private ContentType contentType;
        private final Set<String> entryIds = new HashSet<>();
        private int priority = 0;
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder namespace(String ns) { this.namespace = ns; return this; }
        public Builder sourcePath(String path) { this.sourcePath = path; return this; }
        public Builder contentType(ContentType type) { this.contentType = type; return this; }
        public Builder addEntryId(String id) { this.entryIds.add(id); return this; }
        public Builder priority(int p) { this.priority = p; return this; }
        public ContentSource build() { return new ContentSource(this); }
    }
}
