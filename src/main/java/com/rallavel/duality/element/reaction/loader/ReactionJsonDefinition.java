/*
 * Holds one reaction's settings as read from a JSON file; the loader uses it to validate the entry
 * before building the runtime definition. The compact constructor rejects a null id, null elements
 * and a null executor type, and it swaps a null metadata tag for an empty one. The Builder
 * supplies defaults for everything except those four values. Because build() passes straight to
 * the constructor, a builder missing either element or the executor type fails with
 * NullPointerException.
 */
package com.rallavel.duality.element.reaction.loader;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Intermediate record representing a data-driven reaction definition parsed from JSON.
 */
public record ReactionJsonDefinition(
        @Nonnull ResourceLocation id,
        @Nonnull ResourceLocation primaryElement,
        @Nonnull ResourceLocation secondaryElement,
        int priority,
        int cooldownTicks,
        boolean allowReverseOrder,
        boolean removePrimary,
        boolean removeSecondary,
        @Nonnull String executorType,
        @Nonnull CompoundTag metadata
) {
    public ReactionJsonDefinition {
        Objects.requireNonNull(id, "Reaction ID cannot be null");
        Objects.requireNonNull(primaryElement, "Primary element cannot be null");
        Objects.requireNonNull(secondaryElement, "Secondary element cannot be null");
        Objects.requireNonNull(executorType, "Executor type cannot be null");
        // Stores the result of m_6426_() on the supplied tag rather than the argument itself; the
        // accessor below applies m_6426_() again on every read.
        metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
    }

    @Override
    public CompoundTag metadata() {
        return metadata.m_6426_();
    }

    public static class Builder {
        private final ResourceLocation id;
        private ResourceLocation primaryElement;
        private ResourceLocation secondaryElement;
        /**
         * Defaults are priority 100, no cooldown, reversal allowed and both elements consumed; the
         * loader's JSON fallbacks use the same values.
         */
        private int priority = 100;
        private int cooldownTicks = 0;
        private boolean allowReverseOrder = true;
        private boolean removePrimary = true;
        private boolean removeSecondary = true;
        private String executorType;
        /**
         * Starts as an empty tag, so a definition built without calling metadata() still has
         * non-null metadata.
         */
        private CompoundTag metadata = new CompoundTag();

        public Builder(@Nonnull ResourceLocation id) {
            this.id = Objects.requireNonNull(id, "Reaction ID cannot be null");
        }

        /**
         * The element and executor setters accept null without complaint; the null check happens
         * only when build() reaches the record constructor.
         */
        public Builder primaryElement(@Nonnull ResourceLocation element) {
            this.primaryElement = element;
            return this;
        }

        public Builder secondaryElement(@Nonnull ResourceLocation element) {
            this.secondaryElement = element;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder cooldownTicks(int cooldownTicks) {
            this.cooldownTicks = cooldownTicks;
            return this;
        }

        public Builder allowReverseOrder(boolean allow) {
            this.allowReverseOrder = allow;
            return this;
        }

        public Builder removePrimary(boolean remove) {
            this.removePrimary = remove;
            return this;
        }

        public Builder removeSecondary(boolean remove) {
            this.removeSecondary = remove;
            return this;
        }

        public Builder executorType(@Nonnull String executorType) {
            this.executorType = executorType;
            return this;
        }

        public Builder metadata(CompoundTag metadata) {
            // A null argument keeps the current tag rather than clearing it.
            if (metadata != null) {
                this.metadata = metadata.m_6426_();
            }
            return this;
        }

        /**
         * Range checks such as negative priority or cooldown are not done here; ReactionValidator
         * applies them after build.
         */
        public ReactionJsonDefinition build() {
            return new ReactionJsonDefinition(
                    id,
                    primaryElement,
                    secondaryElement,
                    priority,
                    cooldownTicks,
                    allowReverseOrder,
                    removePrimary,
                    removeSecondary,
                    executorType,
                    metadata
            );
        }
    }
}
