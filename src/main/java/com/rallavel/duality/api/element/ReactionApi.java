/*
 * Looks up and manually triggers element reactions backed by ReactionRegistry. The lookups return
 * null or an empty list for null arguments instead of throwing, and triggerReaction runs a
 * reaction's executor directly and posts a ReactionApiEvent only when the result says it
 * triggered.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.api.element.event.ReactionApiEvent;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.rallavel.duality.element.reaction.ReactionResult;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public final class ReactionApi {
    private ReactionApi() {}

    @Nullable
    public static ReactionDefinition findReaction(@Nonnull ResourceLocation reactionId) {
        // A null id gives null without reaching ReactionRegistry.get.
        if (reactionId == null) return null;
        return ReactionRegistry.get(reactionId);
    }

    @Nonnull
    public static List<ReactionDefinition> findMatchingReactions(@Nonnull ResourceLocation primaryElement, @Nonnull ResourceLocation secondaryElement) {
        // A null element yields List.of(), an immutable empty list.
        if (primaryElement == null || secondaryElement == null) return List.of();
        return ReactionRegistry.lookup(primaryElement, secondaryElement);
    }

    @Nonnull
    public static Collection<ReactionDefinition> getRegisteredReactions() {
        return ReactionRegistry.getAll();
    }

    public static boolean triggerReaction(@Nonnull LivingEntity target, @Nonnull ReactionDefinition reaction, @Nonnull ReactionContext context) {
        // Returns false for null arguments or when the target's m_9236_().m_5776_() is true.
        if (target == null || reaction == null || context == null || target.m_9236_().m_5776_()) {
            return false;
        }

        // Only the context reaches the executor; target is used just for the m_5776_() check and
        // as the event payload.
        ReactionResult result = reaction.getExecutor().execute(context);
        // An untriggered result returns false and posts nothing; the event is posted after
        // execution and its cancel result is ignored, so listeners cannot undo an effect that has
        // already happened.
        if (result.triggered()) {
            MinecraftForge.EVENT_BUS.post(new ReactionApiEvent(target, reaction, result));
            return true;
        }

        return false;
    }
}
