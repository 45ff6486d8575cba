/*
 * Describes one piece of world content through a fluent builder: callers chain setters on Builder,
 * add loot, artifact and relic tags one at a time, then call build. build rejects a missing
 * contentId and hands the builder to the private constructor. The constructor copies every
 * collection out of the builder, so a built profile never changes afterwards, even if the same
 * builder keeps being used. These profiles are what WorldContentRegistry stores by contentId and
 * what the world integration events carry.
 */
package com.rallavel.duality.world;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable metadata record for a piece of world-adjacent content
 * (alignment affinity, loot tags, artifact/relic associations).
 */
public class WorldContentProfile {

    private final ResourceLocation contentId;
    private final String displayName;
    private final String originMod;
    private final WorldContentType type;
    private final String alignmentAffinity;
    private final String difficulty;
    /**
     * Tag sets hold each string at most once, so adding the same tag twice on the builder leaves
     * one entry.
     */
    private final Set<String> lootTags;
    private final Set<String> artifactTags;
    private final Set<String> relicTags;
    /**
     * codexEntryId and progressionKey have no builder default and stay null unless set.
     */
    private final String codexEntryId;
    private final String progressionKey;
    private final boolean enabled;
    private final Map<String, Object> config;

    /**
     * Only reached through Builder.build, so contentId is non-null here; other fields take
     * whatever the builder holds, including nulls passed to its setters, since none are checked.
     */
    private WorldContentProfile(Builder builder) {
        this.contentId = builder.contentId;
        this.displayName = builder.displayName;
        this.originMod = builder.originMod;
        this.type = builder.type;
        this.alignmentAffinity = builder.alignmentAffinity;
        this.difficulty = builder.difficulty;
        // Each set is copied into a fresh HashSet before wrapping. Building, then adding tag b,
        // then building again gives a first profile without b and a second with it.
        this.lootTags = Collections.unmodifiableSet(new HashSet<>(builder.lootTags));
        this.artifactTags = Collections.unmodifiableSet(new HashSet<>(builder.artifactTags));
        this.relicTags = Collections.unmodifiableSet(new HashSet<>(builder.relicTags));
        this.codexEntryId = builder.codexEntryId;
        this.progressionKey = builder.progressionKey;
        this.enabled = builder.enabled;
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    public ResourceLocation getContentId() {
        return contentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOriginMod() {
        return originMod;
    }

    public WorldContentType getType() {
        return type;
    }

    public String getAlignmentAffinity() {
        return alignmentAffinity;
    }

    public String getDifficulty() {
        return difficulty;
    }

    /**
     * The returned sets are read-only views, so an attempt to add or remove tags throws
     * UnsupportedOperationException.
     */
    public Set<String> getLootTags() {
        return lootTags;
    }

    public Set<String> getArtifactTags() {
        return artifactTags;
    }

    public Set<String> getRelicTags() {
        return relicTags;
    }

    public String getCodexEntryId() {
        return codexEntryId;
    }

    public String getProgressionKey() {
        return progressionKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Holds defaults for every field except contentId, codexEntryId and progressionKey; each
     * setter returns the builder, so calls can be chained in any order.
     */
    public static class Builder {
        private ResourceLocation contentId;
        private String displayName = "Unknown";
        private String originMod = "minecraft";
        private WorldContentType type = WorldContentType.BOSS;
        private String alignmentAffinity = "NONE";
        private String difficulty = "NORMAL";
        private final Set<String> lootTags = new HashSet<>();
        private final Set<String> artifactTags = new HashSet<>();
        private final Set<String> relicTags = new HashSet<>();
        private String codexEntryId;
        private String progressionKey;
        private boolean enabled = true;
        private final Map<String, Object> config = new HashMap<>();

        public Builder contentId(ResourceLocation id) {
            this.contentId = id;
            return this;
        }

        public Builder displayName(String name) {
            this.displayName = name;
            return this;
        }

        public Builder originMod(String modId) {
            this.originMod = modId;
            return this;
        }

        public Builder type(WorldContentType contentType) {
            this.type = contentType;
            return this;
        }

        public Builder alignmentAffinity(String affinity) {
            this.alignmentAffinity = affinity;
            return this;
        }

        public Builder difficulty(String level) {
            this.difficulty = level;
            return this;
        }

        public Builder addLootTag(String tag) {
            this.lootTags.add(tag);
            return this;
        }

        public Builder addArtifactTag(String tag) {
            this.artifactTags.add(tag);
            return this;
        }

        public Builder addRelicTag(String tag) {
            this.relicTags.add(tag);
            return this;
        }

        public Builder codexEntryId(String id) {
            this.codexEntryId = id;
            return this;
        }

        public Builder progressionKey(String key) {
            this.progressionKey = key;
            return this;
        }

        public Builder enabled(boolean isEnabled) {
            this.enabled = isEnabled;
            return this;
        }

        /**
         * build does not reset the builder, so calling it twice yields two separate profiles with
         * the same content.
         */
        public WorldContentProfile build() {
            // contentId is the only required field because the registry keys profiles by it.
            if (this.contentId == null) {
                throw new IllegalStateException("contentId is required");
            }
            return new WorldContentProfile(this);
        }
    }
}
