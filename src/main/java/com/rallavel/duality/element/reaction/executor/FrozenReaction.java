/*
 * Frozen reaction executor that deals no damage. It returns only a "frozen" marker effect, and
 * when the guard passes it starts a 100-tick frozen state on the hit entity.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.ReactionStateManager;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class FrozenReaction implements ReactionExecutor {
    public static final FrozenReaction INSTANCE = new FrozenReaction();

    private FrozenReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("frozen", true);

        LivingEntity target = context.entity();
        // The frozen state is skipped for a null target or when m_9236_().m_5776_() is true. The
        // marker is still returned.
        if (target != null && !target.m_9236_().m_5776_()) {
            ReactionStateManager.startFrozen(target, 100);
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.metadata("frozen", true)
        );
        // The flags match Magma, Melt and Shatter, even though no damage effect is included.
        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
