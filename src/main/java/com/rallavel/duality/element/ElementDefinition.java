/*
 * Holds one element type's identity, display data, default application parameters, stacking rule,
 * priority, tags and free-form string properties as read-only values. Instances come only from
 * Builder: builder(id) starts one, chained setters overwrite its defaults, and build validates the
 * required and bounded fields before the private constructor copies them. Tags and properties are
 * copied into insertion-ordered unmodifiable collections. Later changes to the builder therefore
 * do not reach an already built definition, and one builder can build several definitions.
 */
package com.rallavel.duality.element;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable data definition describing a single elemental type.
 * Defines visual identity, default application parameters,
 * stacking behavior, and categorization metadata.
 *
 * Pure data — no behavior logic.
 *
 * Constructed via {@link Builder}. Immutable after creation.
 */
public final class ElementDefinition {

    /**
     * Never null in a built instance, because build rejects a null id.
     */
    private final ResourceLocation id;
    private final String displayNameKey;
    /**
     * Packed ARGB; the builder's default 0xFFFFFFFF is opaque white.
     */
    private final int color;

    @Nullable
    private final ResourceLocation icon;

    private final int defaultDuration;
    private final int maxStacks;
    private final int maxIntensity;
    private final StackingBehavior stackingBehavior;
    private final int priority;
    /**
     * Unmodifiable and in insertion order. It holds no nulls, because both tag adders skip them.
     */
    private final Set<ResourceLocation> tags;
    /**
     * Neither keys nor values are ever null, because property() drops any pair containing a null.
     */
    private final Map<String, String> customProperties;

    /**
     * Reached only from build, after every validation has passed.
     */
    private ElementDefinition(Builder builder) {
        this.id = builder.id;
        this.displayNameKey = builder.displayNameKey;
        this.color = builder.color;
        this.icon = builder.icon;
        this.defaultDuration = builder.defaultDuration;
        this.maxStacks = builder.maxStacks;
        this.maxIntensity = builder.maxIntensity;
        this.stackingBehavior = builder.stackingBehavior;
        this.priority = builder.priority;
        // Copies before wrapping, so tags added to the builder after build do not appear in this
        // instance.
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(builder.tags));
        this.customProperties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customProperties));
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getDisplayNameKey() {
        return displayNameKey;
    }

    public int getColor() {
        return color;
    }

    @Nullable
    public ResourceLocation getIcon() {
        return icon;
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    public int getMaxStacks() {
        return maxStacks;
    }

    public int getMaxIntensity() {
        return maxIntensity;
    }

    public StackingBehavior getStackingBehavior() {
        return stackingBehavior;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the unmodifiable set, so a caller's attempt to add or remove throws
     * UnsupportedOperationException.
     */
    public Set<ResourceLocation> getTags() {
        return tags;
    }

    /**
     * Treats a null argument as absent and returns false.
     */
    public boolean hasTag(ResourceLocation tag) {
        return tag != null && tags.contains(tag);
    }

    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    /**
     * Because stored values are never null, a null result always means the key was not set.
     */
    @Nullable
    public String getProperty(String key) {
        return customProperties.get(key);
    }

    /**
     * A null id is accepted here and rejected only when build is called.
     */
    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    /**
     * Builder for {@link ElementDefinition}.
     * Ensures immutability and validates required fields on build.
     */
    public static final class Builder {

        private final ResourceLocation id;
        private String displayNameKey;
        private int color = 0xFFFFFFFF;

        @Nullable
        private ResourceLocation icon;

        /**
         * Defaults are 200 ticks, 5 stacks, intensity 10, REFRESH and priority 0, and each passes
         * the checks in build.
         */
        private int defaultDuration = 200;
        private int maxStacks = 5;
        private int maxIntensity = 10;
        private StackingBehavior stackingBehavior = StackingBehavior.REFRESH;
        private int priority = 0;
        /**
         * A duplicate tag is ignored and keeps its first position in the order.
         */
        private final Set<ResourceLocation> tags = new LinkedHashSet<>();
        private final Map<String, String> customProperties = new LinkedHashMap<>();

        private Builder(ResourceLocation id) {
            this.id = id;
        }

        public Builder displayNameKey(String key) {
            this.displayNameKey = key;
            return this;
        }

        public Builder color(int argb) {
            this.color = argb;
            return this;
        }

        public Builder icon(@Nullable ResourceLocation icon) {
            this.icon = icon;
            return this;
        }

        public Builder defaultDuration(int ticks) {
            this.defaultDuration = ticks;
            return this;
        }

        public Builder maxStacks(int stacks) {
            this.maxStacks = stacks;
            return this;
        }

        public Builder maxIntensity(int intensity) {
            this.maxIntensity = intensity;
            return this;
        }

        public Builder stackingBehavior(StackingBehavior behavior) {
            this.stackingBehavior = behavior;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder addTag(ResourceLocation tag) {
            // A null tag is skipped silently rather than rejected.
            if (tag != null) this.tags.add(tag);
            return this;
        }

        /**
         * Tolerates both a null collection and null elements; each non-null tag is added in
         * iteration order.
         */
        public Builder addTags(Collection<ResourceLocation> tags) {
            if (tags != null) {
                for (ResourceLocation tag : tags) {
                    if (tag != null) this.tags.add(tag);
                }
            }
            return this;
        }

        /**
         * A repeated key replaces the earlier value but keeps its original position in the
         * insertion order.
         */
        public Builder property(String key, String value) {
            if (key != null && value != null) {
                this.customProperties.put(key, value);
            }
            return this;
        }

        /**
         * Checks run in order and the first failure throws; maxStacks 0 with a valid name and
         * duration fails at the maxStacks check. Color, icon, priority, tags and properties are
         * not validated.
         */
        public ElementDefinition build() {
            if (this.id == null) {
                throw new IllegalStateException("ElementDefinition ID cannot be null");
            }
            // isBlank also rejects keys made only of whitespace, such as "  ".
            if (this.displayNameKey == null || this.displayNameKey.isBlank()) {
                throw new IllegalStateException(
                        "ElementDefinition display name key cannot be empty for element: " + this.id
                );
            }
            if (this.defaultDuration <= 0) {
                throw new IllegalStateException(
                        "ElementDefinition defaultDuration must be > 0 for element: " + this.id
                );
            }
            if (this.maxStacks < 1) {
                throw new IllegalStateException(
                        "ElementDefinition maxStacks must be >= 1 for element: " + this.id
                );
            }
            if (this.maxIntensity < 1) {
                throw new IllegalStateException(
                        "ElementDefinition maxIntensity must be >= 1 for element: " + this.id
                );
            }
            if (this.stackingBehavior == null) {
                throw new IllegalStateException(
                        "ElementDefinition stackingBehavior cannot be null for element: " + this.id
                );
            }

            // The builder is not reset, so calling build again yields another equal, independent
            // definition.
            return new ElementDefinition(this);
        }
    }
}
