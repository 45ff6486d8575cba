/*
 * Eclipse reaction executor that always returns 6.0 damage, configured knockback and an "eclipse"
 * marker. When the guard passes, it also starts a 60-tick suppression on the hit entity. It then
 * uses ReactionSplash.touch, which deals no damage, to pass up to three of the nearest living
 * non-allied neighbours within radius 5.0 to drainAuraIntensity.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.ReactionStateManager;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class EclipseReaction implements ReactionExecutor {
    /**
     * Only instance, since the constructor is private; callers share it and it holds no per-call
     * state.
     */
    public static final EclipseReaction INSTANCE = new EclipseReaction();

    private static final float DAMAGE = 6.0f;
    private static final int SUPPRESSION_TICKS = 60;
    private static final double SUPPRESSION_RADIUS = 5.0;
    /**
     * Caps the neighbour list that ReactionSplash.gather builds. It sorts by squared distance to
     * the target, so with five candidates the three closest are drained.
     */
    private static final int DRAIN_TARGETS = 3;

    private EclipseReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("eclipse", true);

        // Falls back to 0.5 when the knockbackStrength config entry is null.
        double kb = com.rallavel.duality.element.ElementConfig.knockbackStrength != null
                ? com.rallavel.duality.element.ElementConfig.knockbackStrength.get() : 0.5;

        LivingEntity target = context.entity();
        // The suppression and drain run only for a non-null target whose m_9236_().m_5776_() is
        // false, which is the same test ReactionSplash.gather makes. The effect list below is
        // built either way.
        if (target != null && !target.m_9236_().m_5776_()) {
            // Open a suppression window on the target.
            ReactionStateManager.startSuppression(target, SUPPRESSION_TICKS);
            // Drain one intensity step from the auras of nearby entities.
            ReactionSplash.touch(target, SUPPRESSION_RADIUS, DRAIN_TARGETS,
                    EclipseReaction::drainAuraIntensity);
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(DAMAGE),
                ReactionEffects.knockback(kb),
                ReactionEffects.metadata("eclipse", true)
        );

        // The same five flags are passed as in most executors here; ElectroCharged, Firestorm,
        // Sanctum and Verdance differ.
        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }

    /**
     * Finds the victim's storage by its m_20148_ value and returns quietly when none is
     * registered.
     */
    private static void drainAuraIntensity(LivingEntity victim) {
        ElementStorage storage = ElementStorageManager.get(victim.m_20148_());
        if (storage == null) return;
        // Loops over a List.copyOf snapshot, so setIntensity calls made inside the loop never
        // change the collection being iterated.
        for (ElementAffliction affliction : List.copyOf(storage.getAllAfflictions())) {
            // Lowers each intensity by one but not below 1. For example, 3 becomes 2 and is
            // written back, while 1 stays 1 and is skipped by the inequality check.
            int drained = Math.max(1, affliction.getIntensity() - 1);
            if (drained != affliction.getIntensity()) {
                ElementManager.setIntensity(victim, affliction.getElementId(), drained);
            }
        }
    }
}
