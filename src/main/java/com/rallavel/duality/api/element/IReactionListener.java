/*
 * Single-method callback for a reaction that has fired; it receives the affected entity, the
 * reaction's definition, the context it ran with and its result, and @FunctionalInterface allows a
 * lambda or method reference.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionResult;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface IReactionListener {
    void onReactionTriggered(@Nonnull LivingEntity target, @Nonnull ReactionDefinition reaction, @Nonnull ReactionContext context, @Nonnull ReactionResult result);
}
