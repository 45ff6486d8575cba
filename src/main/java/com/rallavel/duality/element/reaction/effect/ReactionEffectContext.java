/*
 * Carries what the executor and its events need for one pass of effects: the target, the
 * reaction's context, definition and result, and a game time. The compact constructor throws
 * IllegalArgumentException for a null target, definition or result, but accepts a null
 * reactionContext. The executor relies on definition being present whenever an effect has no
 * sourceElement.
 */
package com.rallavel.duality.element.reaction.effect;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionResult;

import net.minecraft.world.entity.LivingEntity;

/**
 * Bundles the runtime state required to apply a reaction effect to a target.
 */
public record ReactionEffectContext(
        LivingEntity target,
        ReactionContext reactionContext,
        ReactionDefinition definition,
        ReactionResult result,
        long gameTime) {

    public ReactionEffectContext {
        if (target == null) {
            throw new IllegalArgumentException("Target entity cannot be null in ReactionEffectContext");
        }
        if (definition == null) {
            throw new IllegalArgumentException("Definition cannot be null in ReactionEffectContext");
        }
        if (result == null) {
            throw new IllegalArgumentException("Result cannot be null in ReactionEffectContext");
        }
    }
}
