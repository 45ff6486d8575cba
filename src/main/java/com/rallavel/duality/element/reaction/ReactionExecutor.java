package com.rallavel.duality.element.reaction;

/**
 * Strategy interface for reaction side-effects.
 *
 * <p>A {@link ReactionDefinition} delegates the actual gameplay effect to the
 * executor returned by {@link ReactionDefinition#getExecutor()}.</p>
 */
public interface ReactionExecutor {

    /**
     * Fired when the reaction triggers.
     *
     * @param context   full execution context (entity, afflictions, storage, etc.)
     * @return a {@link ReactionResult} describing what happened
     */
    ReactionResult execute(ReactionContext context);

    /** Called after execution completes (optional hook for chained effects). */
    default void onTriggered(ReactionContext context, ReactionResult result) {}

    /** Called when the reaction completes or is discarded (optional cleanup hook). */
    default void onFinished(ReactionContext context, ReactionResult result) {}

    /** No-op executor that returns {@link ReactionResult#CONSUMED}. */
    ReactionExecutor DEFAULT = ctx -> ReactionResult.CONSUMED;
}
