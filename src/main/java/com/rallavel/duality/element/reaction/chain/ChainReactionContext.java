/*
 * Holds one chain step: the entity reacted on, the original reaction context, the result that led
 * to this step, the node being executed and the time it was built. The manager builds one for each
 * follow-up and hands it to step-event listeners.
 */
package com.rallavel.duality.element.reaction.chain;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionResult;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

/**
 * Immutable context for a chain reaction step.
 */
public record ChainReactionContext(
        @Nonnull LivingEntity target,
        @Nonnull ReactionContext reactionContext,
        @Nonnull ReactionResult previousResult,
        @Nonnull ChainReactionNode currentNode,
        long gameTime
) {
    /**
     * Every reference component is rejected when null; gameTime is a primitive and is not checked.
     */
    public ChainReactionContext {
        Objects.requireNonNull(target, "Target entity cannot be null in ChainReactionContext");
        Objects.requireNonNull(reactionContext, "ReactionContext cannot be null in ChainReactionContext");
        Objects.requireNonNull(previousResult, "Previous ReactionResult cannot be null in ChainReactionContext");
        Objects.requireNonNull(currentNode, "Current ChainReactionNode cannot be null in ChainReactionContext");
    }
}
