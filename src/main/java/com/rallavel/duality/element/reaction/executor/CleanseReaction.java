/*
 * On the server, removes the abyssal decay and blight states from the target, then refreshes Light
 * and raises its intensity by one. No damage effect is returned, only metadata, so this reaction
 * heals nothing directly and hurts nothing.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.ElementManager;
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
 * Cleanse: stops abyssal decay and blight, then refreshes and intensifies Light on the target.
 */
public final class CleanseReaction implements ReactionExecutor {

    public static final CleanseReaction INSTANCE = new CleanseReaction();
    private static final int LIGHT_REFRESH_TICKS = 100;

    private CleanseReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag meta = new CompoundTag();
        meta.m_128379_("cleanse", true);
        LivingEntity target = context.entity();
        if (target != null && !target.m_9236_().m_5776_()) {
            // Both stop calls are made without checking whether either state is active.
            ReactionStateManager.stopAbyssalDecay(target);
            ReactionStateManager.stopBlight(target);
            // The refresh precedes the read so an existing Light affliction is found; if the
            // storage holds none, intensity is left untouched.
            ElementManager.refreshElement(target, ElementIds.LIGHT, LIGHT_REFRESH_TICKS);
            ElementAffliction light = context.storage().getAffliction(ElementIds.LIGHT);
            if (light != null) {
                // Example: Light intensity 1 becomes 2.
                ElementManager.setIntensity(target, ElementIds.LIGHT, light.getIntensity() + 1);
            }
        }
        List<ReactionEffect> effects = List.of(
            ReactionEffects.metadata("cleanse", true)
        );
        return ReactionResult.of(true, false, true, false, true, meta, effects);
    }
}
