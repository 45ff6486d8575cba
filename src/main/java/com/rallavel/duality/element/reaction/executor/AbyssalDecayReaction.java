/*
 * Builds an Abyssal Decay result: it tags metadata and returns a 4-damage effect plus a metadata
 * effect. On the server it also starts the decay state on the target through ReactionStateManager.
 * The effects are produced even when the target is null or the call is client-side; only the state
 * start is guarded.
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

/**
 * Abyssal Decay: deals damage and starts the abyssal decay state on the target.
 */
public final class AbyssalDecayReaction implements ReactionExecutor {

    public static final AbyssalDecayReaction INSTANCE = new AbyssalDecayReaction();

    private AbyssalDecayReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag meta = new CompoundTag();
        meta.m_128379_("abyssal_decay", true);
        float dmg = 4.0f;
        LivingEntity target = context.entity();
        // Started only server-side, for 100 ticks with 0.3f; a client call never starts the decay
        // state.
        if (target != null && !target.m_9236_().m_5776_()) {
            ReactionStateManager.startAbyssalDecay(target, 100, 0.3f);
        }
        List<ReactionEffect> effects = List.of(
            ReactionEffects.damage(dmg),
            ReactionEffects.metadata("abyssal_decay", true)
        );
        // Same flag pattern as Blight, Bloom and Collapse; Aurora, Burning and Cleanse pass false
        // as the second flag.
        return ReactionResult.of(true, true, true, false, true, meta, effects);
    }
}
