/*
 * Firestorm reaction executor that returns configured damage (3.0 fallback), configured knockback
 * (0.5 fallback) and a "firestorm" marker. When the guard passes, it refreshes FIRE on the hit
 * entity for 100 and applies the default FIRE reduction. It then splashes 1.5 base fire damage to
 * up to three nearest neighbours within 4.0. Each neighbour that actually takes damage also gets
 * FIRE through ElementManager.applyElement, with the original source.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;
import com.rallavel.duality.element.resistance.WindResistanceManager;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class FirestormReaction implements ReactionExecutor {
    public static final FirestormReaction INSTANCE = new FirestormReaction();

    /**
     * Used both as the search box size and as the falloff radius in ReactionSplash.
     */
    private static final double SPREAD_RADIUS = 4.0;
    private static final int SPREAD_TARGETS = 3;
    private static final float SPREAD_DAMAGE = 1.5f;

    private FirestormReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("firestorm", true);

        float damage = com.rallavel.duality.element.ElementConfig.firestormDamage != null
                ? com.rallavel.duality.element.ElementConfig.firestormDamage.get().floatValue()
                : 3.0f;
        double kb = com.rallavel.duality.element.ElementConfig.knockbackStrength != null
                ? com.rallavel.duality.element.ElementConfig.knockbackStrength.get() : 0.5;

        LivingEntity target = context.entity();
        // None of the refresh, reduction or spread happens when the target is null or
        // m_9236_().m_5776_() is true.
        if (target != null && !target.m_9236_().m_5776_()) {
            // Refresh the fire aura and apply a fire reduction.
            ElementManager.refreshElement(target, ElementIds.FIRE, 100);
            WindResistanceManager.applyDefaultReduction(target, ElementIds.FIRE);
            // Spread to up to three nearby entities, kindling each through the
            // normal application path.
            ReactionSplash.splash(target, ElementIds.FIRE, SPREAD_RADIUS,
                    SPREAD_TARGETS, SPREAD_DAMAGE, spreadTarget ->
                            ElementManager.applyElement(spreadTarget, ElementIds.FIRE,
                                    100, 1, context.source()));
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(damage),
                ReactionEffects.knockback(kb),
                ReactionEffects.metadata("firestorm", true)
        );
        // The second flag is false here, as in Sanctum and Verdance.
        return ReactionResult.of(true, false, true, false, true, metadata, effects);
    }
}
