/*
 * Applies Burning: the damage comes from ElementConfig when its value holder exists. On the server
 * a burning state is also started through ReactionStateManager, carrying the reaction's source.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.ReactionStateManager;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Burning: deals configured damage and starts a burning state with periodic damage.
 */
public final class BurningReaction implements ReactionExecutor {

    public static final BurningReaction INSTANCE = new BurningReaction();

    private BurningReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag meta = new CompoundTag();
        meta.m_128379_("burning", true);
        // Falls back to 2.5 while ElementConfig.burningDamage is null.
        float dmg = ElementConfig.burningDamage != null
            ? ElementConfig.burningDamage.get().floatValue() : 2.5f;
        LivingEntity target = context.entity();
        if (target != null && !target.m_9236_().m_5776_()) {
            // Runs 100 ticks at 1.5 per 20-tick interval, and the context's source is forwarded
            // with it.
            ReactionStateManager.startBurning(target, 100, 1.5f, 20, context.source());
        }
        List<ReactionEffect> effects = List.of(
            ReactionEffects.damage(dmg),
            ReactionEffects.metadata("burning", true)
        );
        // The second flag is false, matching Aurora and Cleanse.
        return ReactionResult.of(true, false, true, false, true, meta, effects);
    }
}
