package com.rallavel.duality.element.reaction;

import com.rallavel.duality.element.reaction.effect.ReactionEffect;

import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Result returned by a {@link ReactionExecutor} for a single reaction-candidate execution.
 *
 * <p>
 * The record describes what the dispatcher should apply after an executor runs:
 * whether the reaction actually triggered, whether the source elements should be consumed,
 * whether the incoming element should be cancelled, whether arbitrary storage state changed,
 * metadata for network/debug payloads, and a list of ReactionEffects the dispatcher applies to the target.
 * </p>
 *
 * <p>
 * Result application is coordinated by {@link ReactionManager}, while actual affliction mutations are
 * delegated to ElementManager to preserve a single mutation pipeline.
 * </p>
 */
public record ReactionResult(

        /**
         * Whether the executor actually triggered.
         * Thresholds, conditions, or environmental requirements can return false here.
         */
        boolean triggered,

        /**
         * Whether the primary element involved in the reactions should be consumed.
         */
        boolean consumePrimary,

        /**
         * Whether the secondary element involved in the reactions should be consumed.
         */
        boolean consumeSecondary,

        /**
         * Whether the incoming element application should be cancelled after the reaction.
         */
        boolean cancelIncoming,

        /**
         * Whether arbitrary storage/state changed outside normal consumption/cancellation.
         */
        boolean stateChanged,

        /**
         * Optional metadata for packets, debug, or mod integrations.
         */
        CompoundTag metadata,

        List<ReactionEffect> effects
)
{

    /**
     * Reaction candidate did not trigger.
     */
    public static final ReactionResult PASS =
            new ReactionResult(false, false, false, false, false, new CompoundTag(), Collections.emptyList());

    /**
     * Reaction executed and consumed both participating elements.
     */
    public static final ReactionResult CONSUMED =
            new ReactionResult(true, true, true, false, true, new CompoundTag(), Collections.emptyList());

    /**
     * Reaction did not trigger and the incoming element is cancelled.
     */
    public static final ReactionResult CANCELLED =
            new ReactionResult(false, false, false, true, false, new CompoundTag(), Collections.emptyList());

    /**
     * Metadata is copied in so later changes to the caller's tag do not reach the result; the
     * effects list is wrapped, not copied, so changes to the caller's list still show through.
     */
    public ReactionResult
    {
        // Keep records defensive against nulls from custom executors.
        metadata = metadata == null
                ? new CompoundTag()
                : metadata.m_6426_();

        effects = effects == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(effects);
    }

    /**
     * Constructor for executors/results that do not emit effects.
     */
    public ReactionResult(
            boolean triggered,
            boolean consumePrimary,
            boolean consumeSecondary,
            boolean cancelIncoming,
            boolean stateChanged,
            CompoundTag metadata
    )
    {
        this(
                triggered,
                consumePrimary,
                consumeSecondary,
                cancelIncoming,
                stateChanged,
                metadata,
                Collections.emptyList()
        );
    }

    /**
     * Returns a defensive copy of metadata for outbound packet/debug construction.
     *
     * <p>
     * Copying here protects both directions:
     * executors cannot mutate packet metadata after construction, and packet encoding cannot
     * accidentally mutate the executor's result object.
     * </p>
     */
    public CompoundTag metadata()
    {
        // Each call returns a new copy, so edits to the returned tag never reach the stored one
        // and repeated calls do not share state.
        return metadata.m_6426_();
    }

    /**
     * Factory for metadata-carrying results without reaction-effect execution.
     */
    public static ReactionResult of(
            boolean triggered,
            boolean consumePrimary,
            boolean consumeSecondary,
            boolean cancelIncoming,
            boolean stateChanged,
            CompoundTag metadata
    )
    {
        return new ReactionResult(
                triggered,
                consumePrimary,
                consumeSecondary,
                cancelIncoming,
                stateChanged,
                metadata,
                Collections.emptyList()
        );
    }

    /**
     * Factory for results that carry reaction effects.
     */
    public static ReactionResult of(
            boolean triggered,
            boolean consumePrimary,
            boolean consumeSecondary,
            boolean cancelIncoming,
            boolean stateChanged,
            CompoundTag metadata,
            List<ReactionEffect> effects
    )
    {
        return new ReactionResult(
                triggered,
                consumePrimary,
                consumeSecondary,
                cancelIncoming,
                stateChanged,
                metadata,
                effects
        );
    }

}
