/*
 * Describes a reaction between two elements: the pair that triggers it, its priority and cooldown,
 * whether each element is consumed, the executor that applies its effect, and a metadata tag.
 * Instances come only from Builder.build, which demands a pair. The private constructor clamps the
 * cooldown, replaces a null executor with ReactionExecutor.DEFAULT and takes its own copy of the
 * metadata. getMetadata hands out further copies, so callers cannot change a built definition.
 * matches compares an incoming and an existing element against the pair, in forward order and,
 * when allowed, in reverse.
 */
package com.rallavel.duality.element.reaction;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable definition of an elemental reaction between two affliction elements.
 *
 * <h3>Builder pattern</h3>
 * <pre>{@code
 * ReactionDefinition r = new ReactionDefinition.Builder(id("frost_shatter"))
 *         .pair(id("frost"), id("shock"))
 *         .priority(200)
 *         .cooldown(40)
 *         .consumption(true, true)
 *         .executor(ReactionExecutor.DEFAULT)
 *         .build();
 * }</pre>
 */
public final class ReactionDefinition {

    private final ResourceLocation id;
    /**
     * Compared with the incoming element in a forward match and with the existing one in a reverse
     * match.
     */
    private final ResourceLocation primaryElement;
    private final ResourceLocation secondaryElement;
    private final int priority;
    /**
     * Never negative, because both Builder.cooldown and the constructor clamp it.
     */
    private final int cooldownTicks;
    private final boolean allowReverseOrder;
    private final boolean removePrimary;
    private final boolean removeSecondary;
    private final ReactionExecutor executor;
    private final CompoundTag metadata;

    private ReactionDefinition(Builder builder) {
        this.id = builder.id;
        this.primaryElement = builder.primaryElement;
        this.secondaryElement = builder.secondaryElement;
        this.priority = builder.priority;
        this.cooldownTicks = Math.max(0, builder.cooldownTicks);
        this.allowReverseOrder = builder.allowReverseOrder;
        this.removePrimary = builder.removePrimary;
        this.removeSecondary = builder.removeSecondary;
        // The builder already starts with DEFAULT and ignores null, and this fallback also keeps
        // the field non-null whatever the builder holds.
        this.executor = builder.executor != null ? builder.executor : ReactionExecutor.DEFAULT;
        // Copying means later edits to the builder's tag, or building again from the same builder,
        // never change this instance.
        this.metadata = builder.metadata.m_6426_();
    }

    // ══════════════════════════════════════════════════════════════
    //  Getters
    // ══════════════════════════════════════════════════════════════

    public ResourceLocation getId() { return id; }
    public ResourceLocation getPrimaryElement() { return primaryElement; }
    public ResourceLocation getSecondaryElement() { return secondaryElement; }
    public int getPriority() { return priority; }
    public int getCooldownTicks() { return cooldownTicks; }
    public boolean isAllowReverseOrder() { return allowReverseOrder; }
    public boolean isRemovePrimary() { return removePrimary; }
    public boolean isRemoveSecondary() { return removeSecondary; }
    public ReactionExecutor getExecutor() { return executor; }
    /**
     * Returns a fresh copy on each call, so editing the result leaves the definition unchanged.
     */
    public CompoundTag getMetadata() { return metadata.m_6426_(); }

    // ══════════════════════════════════════════════════════════════
    //  Matching
    // ══════════════════════════════════════════════════════════════

    /**
     * Returns {@code true} if this definition matches the given pair of elements.
     *
     * @param incoming  the first element ID
     * @param existing  the second element ID
     */
    public boolean matches(ResourceLocation incoming, ResourceLocation existing) {
        // Example with pair(frost, shock): matches(frost, shock) is a forward match.
        // matches(shock, frost) matches only while allowReverseOrder is true, which is the
        // default. matches(frost, frost) never matches.
        if (incoming == null || existing == null) return false;

        // Forward match: primary=first, secondary=second
        if (primaryElement.equals(incoming) && secondaryElement.equals(existing)) {
            return true;
        }

        // Reverse match (if enabled): primary=second, secondary=first
        if (allowReverseOrder && primaryElement.equals(existing) && secondaryElement.equals(incoming)) {
            return true;
        }

        return false;
    }

    // ══════════════════════════════════════════════════════════════
    //  Builder
    // ══════════════════════════════════════════════════════════════

    public static class Builder {
        private final ResourceLocation id;
        private ResourceLocation primaryElement;
        private ResourceLocation secondaryElement;
        /**
         * Defaults: priority 100, no cooldown, reverse order allowed, both elements consumed, the
         * no-op executor and an empty metadata tag.
         */
        private int priority = 100;
        private int cooldownTicks = 0;
        private boolean allowReverseOrder = true;
        private boolean removePrimary = true;
        private boolean removeSecondary = true;
        private ReactionExecutor executor = ReactionExecutor.DEFAULT;
        private CompoundTag metadata = new CompoundTag();

        public Builder(@Nonnull ResourceLocation id) {
            // @Nonnull is not enforced at run time, so the null check is made here.
            if (id == null) throw new IllegalArgumentException("Reaction ID cannot be null");
            this.id = id;
        }

        /**
         * Must be called before build, and calling it again replaces the earlier pair.
         */
        public Builder pair(@Nonnull ResourceLocation primary, @Nonnull ResourceLocation secondary) {
            if (primary == null || secondary == null) {
                throw new IllegalArgumentException("Reaction primary and secondary elements cannot be null");
            }
            this.primaryElement = primary;
            this.secondaryElement = secondary;
            return this;
        }

        /** Reaction priority. Default: 100. */
        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        /** Cooldown in ticks, clamped to zero or more. Default: 0. */
        public Builder cooldown(int ticks) {
            this.cooldownTicks = Math.max(0, ticks);
            return this;
        }

        /** Whether {@link #matches} also accepts the reversed element order. Default: true. */
        public Builder allowReverseOrder(boolean allow) {
            this.allowReverseOrder = allow;
            return this;
        }

        /** Whether each element is consumed when the reaction fires. Default: true/true. */
        public Builder consumption(boolean removePrimary, boolean removeSecondary) {
            this.removePrimary = removePrimary;
            this.removeSecondary = removeSecondary;
            return this;
        }

        /** Set a custom executor for side-effects. Default: {@link ReactionExecutor#DEFAULT}. */
        public Builder executor(@Nonnull ReactionExecutor executor) {
            // A null argument is ignored and the current executor is kept.
            if (executor != null) this.executor = executor;
            return this;
        }

        /** Attach metadata. */
        public Builder metadata(@Nonnull CompoundTag metadata) {
            // Stored as a copy, so the caller's later changes to its tag do not reach the builder.
            if (metadata != null) this.metadata = metadata.m_6426_();
            return this;
        }

        public ReactionDefinition build() {
            // The pair is the only required setting, so a Builder without pair() fails here.
            // Otherwise it would produce a definition whose matches would dereference null.
            if (primaryElement == null || secondaryElement == null) {
                throw new IllegalStateException(
                        "Reaction " + id + " must specify primary and secondary elements");
            }
            return new ReactionDefinition(this);
        }
    }
}
