/*
 * Overcharge reaction executor that returns 4.5 damage, 0.5 knockback and an "overcharge" marker.
 * When the guard passes, it splashes 2.0 base lightning damage to up to three nearest neighbours
 * within 4.0. Each neighbour that takes damage is then pushed with m_147240_ at strength 0.4.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class OverchargeReaction implements ReactionExecutor {
    public static final OverchargeReaction INSTANCE = new OverchargeReaction();

    private static final float DAMAGE = 4.5f;
    private static final double DISCHARGE_RADIUS = 4.0;
    private static final int DISCHARGE_TARGETS = 3;
    private static final float DISCHARGE_DAMAGE = 2.0f;
    /**
     * Strength of the per-victim push. It is separate from the 0.5 knockback effect applied to the
     * main target.
     */
    private static final double DISCHARGE_KNOCKBACK = 0.4;

    private OverchargeReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("overcharge", true);

        LivingEntity target = context.entity();
        // The discharge is skipped for a null target or when m_9236_().m_5776_() is true.
        if (target != null && !target.m_9236_().m_5776_()) {
            ReactionSplash.splash(
                    target, ElementIds.LIGHTNING, DISCHARGE_RADIUS, DISCHARGE_TARGETS,
                    DISCHARGE_DAMAGE, victim -> victim.m_147240_(DISCHARGE_KNOCKBACK,
                            target.m_20185_() - victim.m_20185_(), target.m_20189_() - victim.m_20189_()));
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(DAMAGE),
                ReactionEffects.knockback(0.5),
                ReactionEffects.metadata("overcharge", true)
        );

        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
