/*
 * Immutable, non-cancelable Forge event that pairs an entity with a ReactionDefinition and a
 * ReactionResult, exposed only through getters.
 */
package com.rallavel.duality.api.element.event;

import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionResult;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class ReactionApiEvent extends Event {

    private final LivingEntity target;
    private final ReactionDefinition reaction;
    private final ReactionResult reactionResult;

    /**
     * References are stored as given, with no copying and no null checks, so listeners see exactly
     * the objects the poster passed in.
     */
    public ReactionApiEvent(@Nonnull LivingEntity target,
                            @Nonnull ReactionDefinition reaction,
                            @Nonnull ReactionResult reactionResult) {
        this.target = target;
        this.reaction = reaction;
        this.reactionResult = reactionResult;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public ReactionDefinition getReaction() {
        return reaction;
    }

    public ReactionResult getReactionResult() {
        return reactionResult;
    }
}
