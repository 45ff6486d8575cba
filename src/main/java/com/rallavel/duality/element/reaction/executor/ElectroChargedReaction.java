/*
 * Electro-charged reaction executor that returns electro damage and an "electro" marker. When the
 * guard passes, it starts an electro-charged state on the hit entity and passes along the
 * reaction's source.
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

public final class ElectroChargedReaction implements ReactionExecutor {
    public static final ElectroChargedReaction INSTANCE = new ElectroChargedReaction();

    private ElectroChargedReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("electro", true);

        // Uses the configured electro damage, or 3.0 when the config value is not registered.
        float damage = com.rallavel.duality.element.ElementConfig.electroDamage != null
                ? com.rallavel.duality.element.ElementConfig.electroDamage.get().floatValue()
                : 3.0f;

        // The state starts only for a non-null target whose m_9236_().m_5776_() is false. The
        // damage effect is returned whether or not it starts.
        LivingEntity target = context.entity();
        if (target != null && !target.m_9236_().m_5776_()) {
            // The literals 100, 2.0f and 20 and context.source() go straight to
            // ReactionStateManager. Unlike the other executors, they are not named constants.
            ReactionStateManager.startElectroCharged(
                    target, 100, 2.0f, 20, context.source());
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(damage),
                ReactionEffects.metadata("electro", true)
        );
        // The second and third flags are false here, unlike most executors in this package.
        return ReactionResult.of(true, false, false, false, true, metadata, effects);
    }
}
