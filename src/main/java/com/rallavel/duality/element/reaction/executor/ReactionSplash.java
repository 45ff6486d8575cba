package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.resistance.ReactionRules;
import com.rallavel.duality.element.skill.effect.RadialFalloff;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Shared area helpers for reaction executors: target gathering, radial
 * falloff via {@link RadialFalloff}, damaging splashes and damage-free
 * touches.
 *
 * <p>Per-target splash damage always runs through
 * {@link ReactionRules#calculateDamage}.</p>
 */
public final class ReactionSplash {

    /**
     * Static helpers only; this class is never instantiated.
     */
    private ReactionSplash() {}

    /** Default number of splash targets. */
    public static final int DEFAULT_MAX_TARGETS = 3;

    /**
     * Gathers the up-to-{@code maxTargets} living entities nearest to
     * {@code origin} within {@code radius}, excluding the origin itself,
     * dead entities and its allies. Pure snapshot - callers iterate the
     * returned list.
     */
    public static List<LivingEntity> gather(Entity origin, double radius, int maxTargets) {
        // Client side, a null origin, or a non-positive radius or target count yields an empty
        // list.
        if (origin == null || origin.m_9236_().m_5776_()
                || radius <= 0.0 || maxTargets <= 0) {
            return List.of();
        }
        // The search box is the origin's bounding box grown by radius on every side, so corners
        // reach further than radius; falloff measures the true distance.
        AABB box = origin.m_20191_().m_82400_(radius);
        List<LivingEntity> found = new ArrayList<>(origin.m_9236_().m_6443_(
                LivingEntity.class, box,
                entity -> entity != origin
                        && entity.m_6084_()
                        && !entity.m_7307_(origin)));
        // Sorts nearest first by squared distance, so the cap keeps the closest entities.
        found.sort(Comparator.comparingDouble(entity -> entity.m_20280_(origin)));
        // The capped result is a copy, independent of the sorted working list.
        return found.size() <= maxTargets ? found : List.copyOf(found.subList(0, maxTargets));
    }

    /**
     * Splash falloff by distance from the origin - delegates to
     * {@link RadialFalloff}; returns 1 when falloff is disabled.
     */
    public static float falloff(Entity origin, LivingEntity target, double radius) {
        if (origin == null || target == null || radius <= 0.0 || !RadialFalloff.isEnabled()) {
            return 1.0f;
        }
        // The squared distance is square-rooted, because falloff works in blocks.
        double distance = Math.sqrt(target.m_20280_(origin));
        return (float) RadialFalloff.multiplier(distance, radius,
                RadialFalloff.edgeMultiplier(), RadialFalloff.curve());
    }

    /**
     * Splashes {@code baseDamage} to nearby targets: each target's share is
     * scaled by radial falloff and run through
     * {@link ReactionRules#calculateDamage}, then dealt to the target.
     * Returns how many targets actually took damage.
     */
    public static int splash(Entity origin, ResourceLocation elementId, double radius,
            int maxTargets, float baseDamage, Consumer<LivingEntity> onHit) {
        // Non-positive base damage deals nothing, and the onHit callback is skipped as well.
        if (origin == null || origin.m_9236_().m_5776_() || baseDamage <= 0.0f) {
            return 0;
        }
        int hit = 0;
        for (LivingEntity target : gather(origin, radius, maxTargets)) {
            float radial = baseDamage * falloff(origin, target, radius);
            float amount = ReactionRules.calculateDamage(target, elementId, radial);
            // Targets whose resistance brings the damage to zero or below are neither hit nor
            // passed to onHit and are not counted.
            if (amount <= 0.0f) {
                continue;
            }
            // Damage is attributed to the origin through its damage source set.
            target.m_6469_(origin.m_269291_().m_269425_(), amount);
            if (onHit != null) {
                onHit.accept(target);
            }
            hit++;
        }
        return hit;
    }

    /**
     * Applies {@code onTouch} to the same target set as {@link #gather},
     * WITHOUT damage. Returns how many targets were touched.
     */
    public static int touch(Entity origin, double radius, int maxTargets,
            Consumer<LivingEntity> onTouch) {
        // Without a callback nothing is gathered and the count is 0.
        if (origin == null || origin.m_9236_().m_5776_() || onTouch == null) {
            return 0;
        }
        List<LivingEntity> targets = gather(origin, radius, maxTargets);
        for (LivingEntity target : targets) {
            onTouch.accept(target);
        }
        return targets.size();
    }

    /**
     * Minimum tick interval between repeats of a continuous area source -
     * one second.
     */
    public static int cadenceFloorTicks() {
        return 20;
    }
}
