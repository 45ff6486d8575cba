/*
 * Applies Blight by starting, on the server, a timed state through ReactionStateManager with
 * periodic damage and a healing reduction. On either side it returns a 3.5 direct-damage effect
 * with metadata. ReactionStateManager holds the state once started; this executor keeps nothing.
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
 * Blight: deals damage and starts a blight state with periodic damage and reduced healing.
 */
public final class BlightReaction implements ReactionExecutor {

    public static final BlightReaction INSTANCE = new BlightReaction();

    private static final float DAMAGE = 3.5f;
    private static final int BLIGHT_TICKS = 120;
    private static final float BLIGHT_TICK_DAMAGE = 1.5f;
    /**
     * Over BLIGHT_TICKS this covers six 20-tick intervals; how the intervals and their damage are
     * counted is decided inside ReactionStateManager.startBlight.
     */
    private static final int BLIGHT_INTERVAL_TICKS = 20;
    private static final float BLIGHT_HEALING_REDUCTION = 0.4f;

    private BlightReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag meta = new CompoundTag();
        meta.m_128379_("blight", true);
        LivingEntity target = context.entity();
        // Client calls skip the state entirely; only the returned effects remain.
        if (target != null && !target.m_9236_().m_5776_()) {
            ReactionStateManager.startBlight(
                target,
                BLIGHT_TICKS,
                BLIGHT_TICK_DAMAGE,
                BLIGHT_INTERVAL_TICKS,
                BLIGHT_HEALING_REDUCTION
            );
        }
        List<ReactionEffect> effects = List.of(
            ReactionEffects.damage(DAMAGE),
            ReactionEffects.metadata("blight", true)
        );
        return ReactionResult.of(true, true, true, false, true, meta, effects);
    }
}
