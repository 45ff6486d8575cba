/*
 * Runs the void current reaction. On an entity that passes the m_5776_ check, it lowers each of
 * the entity's afflictions by one intensity, never below 1. It then hands that same lowering
 * routine to ReactionSplash as a per-target callback, along with darkness, a 4.0 radius, a cap of
 * 2 targets and 2.0 fork damage. The returned result always carries a 4.0 damage effect and a
 * void_current flag, which is set both in the metadata tag and as an effect.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class VoidCurrentReaction implements ReactionExecutor {

    /**
     * Shared single instance; the constructor is private, so callers reach this executor only
     * through this field.
     */
    public static final VoidCurrentReaction INSTANCE = new VoidCurrentReaction();

    /**
     * Damage amount placed in the returned effect list; the splash uses FORK_DAMAGE instead.
     */
    private static final float DAMAGE = 4.0f;
    private static final float FORK_DAMAGE = 2.0f;

    /**
     * Radius and target cap are passed only to ReactionSplash.splash for the fork step.
     */
    private static final double FORK_RADIUS = 4.0;
    private static final int MAX_FORK_TARGETS = 2;

    private VoidCurrentReaction() {
    }

    @Override
    public ReactionResult execute(ReactionContext context) {

        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("void_current", true);

        LivingEntity entity = context.entity();

        // World-side steps run only with a non-null entity and when m_5776_ on m_9236_() returns
        // false; the result below is built either way, so a null entity still yields the damage
        // and metadata effects.
        if (entity != null && !entity.m_9236_().m_5776_()) {
            drainAuraIntensity(entity);

            ReactionSplash.splash(
                    entity,
                    ElementIds.DARKNESS,
                    FORK_RADIUS,
                    MAX_FORK_TARGETS,
                    FORK_DAMAGE,
                    VoidCurrentReaction::drainAuraIntensity);
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(DAMAGE),
                ReactionEffects.metadata("void_current", true));

        return ReactionResult.of(
                true,
                true,
                true,
                false,
                true,
                metadata,
                effects);
    }

    private static void drainAuraIntensity(LivingEntity victim) {
        // A victim with no storage under its m_20148_() key has nothing to drain, so the method
        // returns with no change.
        ElementStorage storage = ElementStorageManager.get(victim.m_20148_());
        if (storage == null) {
            return;
        }

        // Iterates a snapshot taken by List.copyOf, so setIntensity changing the storage's
        // collection mid-loop cannot disturb the iteration.
        for (ElementAffliction affliction : List.copyOf(storage.getAllAfflictions())) {
            // Steps intensity down by one with a floor of 1: 3 becomes 2, 1 stays 1 and is skipped
            // below, while 0 becomes 1 and is written back.
            int nextIntensity = Math.max(1, affliction.getIntensity() - 1);
            if (nextIntensity == affliction.getIntensity()) {
                continue;
            }

            ElementManager.setIntensity(
                    victim,
                    affliction.getElementId(),
                    nextIntensity);
        }
    }
}
