/*
 * Describes one follow-up: when the reaction parentReactionId triggers, nextReactionId may run
 * after delayTicks with the given probability. Rules are created only through Builder, whose
 * values the constructor checks and clamps. The registry groups rules by parent and sorts them
 * with compareTo, so higher-priority rules are tried first.
 */
package com.rallavel.duality.element.reaction.chain;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable definition of a follow-up reaction in a chain reaction sequence.
 * Rules are sorted by Priority (descending) and ID (ascending) for deterministic execution.
 */
public final class ChainReactionRule implements Comparable<ChainReactionRule> {

    private final ResourceLocation id;
    private final ResourceLocation parentReactionId;
    private final ResourceLocation nextReactionId;
    private final int priority;
    private final int delayTicks;
    private final float probability;
    private final int maxActivations;
    private final boolean allowRepeat;
    private final CompoundTag metadata;

    private ChainReactionRule(Builder builder) {
        // The Builder constructor accepts nulls, so a missing ID surfaces here as a
        // NullPointerException when build is called.
        this.id = Objects.requireNonNull(builder.id, "ChainReactionRule ID cannot be null");
        this.parentReactionId = Objects.requireNonNull(builder.parentReactionId, "Parent reaction ID cannot be null");
        this.nextReactionId = Objects.requireNonNull(builder.nextReactionId, "Next reaction ID cannot be null");
        this.priority = builder.priority;
        // A negative delay becomes 0, meaning the follow-up runs immediately instead of being
        // queued.
        this.delayTicks = Math.max(0, builder.delayTicks);
        // Probability is clamped to the range 0 to 1; for example, 1.5 becomes 1.0 and -0.2
        // becomes 0.0, and at 1.0 the manager skips its chance check.
        this.probability = Math.min(1.0f, Math.max(0.0f, builder.probability));
        // Values of 0 or below become 1.
        this.maxActivations = Math.max(1, builder.maxActivations);
        this.allowRepeat = builder.allowRepeat;
        this.metadata = builder.metadata.m_6426_();
    }

    public ResourceLocation getId() {
        return id;
    }

    public ResourceLocation getParentReactionId() {
        return parentReactionId;
    }

    public ResourceLocation getNextReactionId() {
        return nextReactionId;
    }

    public int getPriority() {
        return priority;
    }

    public int getDelayTicks() {
        return delayTicks;
    }

    public float getProbability() {
        return probability;
    }

    public int getMaxActivations() {
        return maxActivations;
    }

    public boolean isAllowRepeat() {
        return allowRepeat;
    }

    public CompoundTag getMetadata() {
        return metadata.m_6426_();
    }

    /**
     * Compares rules for deterministic execution.
     * Primary sort: Priority descending (higher priority rules evaluate first).
     * Secondary sort: Rule ID ascending.
     */
    @Override
    public int compareTo(@Nonnull ChainReactionRule o) {
        // The arguments are swapped for descending order: priorities 200 and 100 give
        // Integer.compare(100, 200) = -1, so the 200 rule sorts first. Equal priorities fall back
        // to ascending ID order.
        int cmp = Integer.compare(o.priority, this.priority);
        if (cmp != 0) {
            return cmp;
        }
        return this.id.compareTo(o.id);
    }

    public static class Builder {
        private final ResourceLocation id;
        private final ResourceLocation parentReactionId;
        private final ResourceLocation nextReactionId;
        /**
         * Defaults are priority 100, no delay, a probability of 1, 32 activations, no repeats and
         * empty metadata.
         */
        private int priority = 100;
        private int delayTicks = 0;
        private float probability = 1.0f;
        private int maxActivations = 32;
        private boolean allowRepeat = false;
        private CompoundTag metadata = new CompoundTag();

        public Builder(@Nonnull ResourceLocation id, @Nonnull ResourceLocation parentReactionId, @Nonnull ResourceLocation nextReactionId) {
            this.id = id;
            this.parentReactionId = parentReactionId;
            this.nextReactionId = nextReactionId;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder delayTicks(int delayTicks) {
            this.delayTicks = delayTicks;
            return this;
        }

        public Builder probability(float probability) {
            this.probability = probability;
            return this;
        }

        public Builder maxActivations(int maxActivations) {
            this.maxActivations = maxActivations;
            return this;
        }

        public Builder allowRepeat(boolean allowRepeat) {
            this.allowRepeat = allowRepeat;
            return this;
        }

        public Builder metadata(CompoundTag metadata) {
            // Passing null keeps the current tag instead of clearing it.
            if (metadata != null) {
                this.metadata = metadata.m_6426_();
            }
            return this;
        }

        /**
         * Throws NullPointerException if any of the three IDs given to the Builder constructor was
         * null.
         */
        public ChainReactionRule build() {
            return new ChainReactionRule(this);
        }
    }
}
