package com.rallavel.duality.element.skill.target;

import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.circle.SpellCircleAnchor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Utility to resolve target lists for skills based on target mode, casting range, and context.
 */
public final class SkillTargetSelector {

    private SkillTargetSelector() {
    }

    /**
     * Resolves the list of targeted entities for a skill execution.
     *
     * @param mode    The target selection mode.
     * @param skill   The skill definition (holding radius, range, and friendly fire settings).
     * @param context The dynamic casting context containing caster and manual targets.
     * @return Unmodifiable list of resolved living entities.
     */
    @Nonnull
    public static List<LivingEntity> selectTargets(@Nonnull TargetMode mode, @Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        Objects.requireNonNull(mode, "TargetMode cannot be null");
        Objects.requireNonNull(skill, "ElementSkill cannot be null");
        Objects.requireNonNull(context, "ElementSkillContext cannot be null");

        long startNanos = System.nanoTime();
        List<LivingEntity> targets = new ArrayList<>();
        LivingEntity caster = context.caster();

        // Profiling scope closes even if a mode throws; the trace stage below is only recorded on
        // normal return.
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.TARGET_SELECTION)) {
            switch (mode) {
                case SELF -> {
                    if (caster != null && caster.m_6084_()) {
                        targets.add(caster);
                    }
                }
                case SINGLE, PROJECTILE -> {
                    // An explicit live context target always wins; PROJECTILE never falls back to
                    // a sweep and yields nothing without one.
                    if (context.target() != null && context.target().m_6084_()) {
                        targets.add(context.target());
                    } else if (mode == TargetMode.SINGLE && caster != null) {
                        // Raycast/cone sweep to find the single target under cursor
                        double range = skill.getRange() > 0 ? skill.getRange() : 16.0;
                        Vec3 eye = caster.m_146892_();
                        Vec3 look = caster.m_20154_();
                        Vec3 end = eye.m_82549_(look.m_82490_(range));

                        // Scan bounding box for potential targets
                        AABB box = caster.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.5);
                        LivingEntity bestTarget = null;
                        double minDistanceSq = range * range;

                        List<LivingEntity> candidates = caster.m_9236_().m_6443_(LivingEntity.class, box, e ->
                                e.m_6084_() && !e.m_5833_() && e != caster &&
                                        (skill.isFriendlyFire() || !e.m_7307_(caster))
                        );

                        for (LivingEntity entity : candidates) {
                            // Each candidate box is grown 0.5 so the ray hits slightly off-centre
                            // aims.
                            AABB targetBox = entity.m_20191_().m_82400_(0.5);
                            Optional<Vec3> hit = targetBox.m_82371_(eye, end);
                            if (hit.isPresent()) {
                                double distSq = eye.m_82557_(hit.get());
                                // Starting at range squared means only hits strictly inside the
                                // range can win; the nearest hit along the ray is kept.
                                if (distSq < minDistanceSq) {
                                    minDistanceSq = distSq;
                                    bestTarget = entity;
                                }
                            } else {
                                // Fallback for ray misses: aim at mid eye height and accept if
                                // within about 18 degrees of the look direction (dot above 0.95).
                                Vec3 toTarget = entity.m_20182_().m_82520_(0, entity.m_20192_() * 0.5, 0).m_82546_(eye);
                                double distSq = toTarget.m_82556_();
                                if (distSq <= range * range) {
                                    Vec3 dir = toTarget.m_82541_();
                                    if (look.m_82526_(dir) > 0.95 && distSq < minDistanceSq) {
                                        minDistanceSq = distSq;
                                        bestTarget = entity;
                                    }
                                }
                            }
                        }

                        if (bestTarget != null) {
                            targets.add(bestTarget);
                        }
                    }
                }
                case AREA -> {
                    if (caster != null) {
                        targets.addAll(selectInRadius(caster, skill, resolveAreaOrigin(skill, context), resolveAreaRadius(skill, context)));
                    }
                }
                case NEAREST -> {
                    double r = skill.getRange() > 0 ? skill.getRange() : 16.0;
                    // Like SELF and AREA, this mode and CONE/LINE yield nothing without a caster.
                    if (caster == null) break;
                    AABB box = new AABB(caster.m_20182_(), caster.m_20182_()).m_82400_(r);
                    
                    double rSq = r * r;
                    var list = caster.m_9236_().m_6443_(LivingEntity.class, box, e -> 
                            e.m_6084_() && !e.m_5833_() && e != caster && 
                            (skill.isFriendlyFire() || !e.m_7307_(caster)) && 
                            e.m_20280_(caster) <= rSq
                    );
                    
                    // Ties keep whichever candidate the stream meets first; an empty list adds
                    // nothing.
                    list.stream().min(Comparator.comparingDouble(e -> e.m_20280_(caster))).ifPresent(targets::add);
                }
                case CONE, LINE -> {
                    if (caster == null) break;
                    double r = skill.getRange() > 0 ? skill.getRange() : 12.0;
                    AABB box = new AABB(caster.m_20182_(), caster.m_20182_()).m_82400_(r);
                    
                    double rSq = r * r;
                    var candidates = caster.m_9236_().m_6443_(LivingEntity.class, box, e -> 
                            e.m_6084_() && !e.m_5833_() && e != caster && 
                            (skill.isFriendlyFire() || !e.m_7307_(caster))
                    );
                    
                    Vec3 look = caster.m_20154_().m_82541_();
                    for (LivingEntity e : candidates) {
                        Vec3 toTarget = e.m_20182_().m_82546_(caster.m_20182_());
                        double distSq = toTarget.m_82556_();
                        if (distSq > rSq) continue;
                        
                        // Entities standing almost exactly on the caster have no usable direction,
                        // so they are included without the angle test.
                        if (distSq < 0.0001) {
                            targets.add(e);
                            continue;
                        }
                        
                        double dot = look.m_82526_(toTarget.m_82541_());
                        // Cone: dot >= 0.5 (~60 degree half-angle)
                        // Line: dot >= 0.86 (~30 degree half-angle)
                        double threshold = mode == TargetMode.CONE ? 0.5 : 0.86;
                        // Distances are from feet positions, and the cone has no vertical limit
                        // apart from the range sphere.
                        if (dot >= threshold) {
                            targets.add(e);
                        }
                    }
                }
            }
        }

        long durationNanos = System.nanoTime() - startNanos;
        if (caster != null) {
            ElementDebugManager.recordTraceStage(
                    caster.m_20148_(),
                    "Target Selection",
                    "Resolved " + targets.size() + " targets using mode " + mode,
                    durationNanos
            );
        }

        // Callers get a read-only view; a new list is built each call.
        return Collections.unmodifiableList(targets);
    }

    /**
     * Searches for targets within a given horizontal radius of a specified origin position.
     *
     * @param caster The caster.
     * @param skill  The skill definition.
     * @param origin The origin position of the search.
     * @param radius The horizontal radius.
     * @return List of living entities.
     */
    @Nonnull
    public static List<LivingEntity> selectInRadius(@Nonnull LivingEntity caster, @Nonnull ElementSkill skill, @Nonnull Vec3 origin, double radius) {
        // Nulls are tolerated despite the annotations and give an empty list.
        if (caster == null || origin == null) {
            return List.of();
        }

        double r = radius > 0 ? radius : 5.0;
        // Horizontal radius filter; the search box extends the same distance vertically.
        AABB box = new AABB(origin, origin).m_82400_(r);
        double rSq = r * r;

        return caster.m_9236_().m_6443_(LivingEntity.class, box, e ->
                e.m_6084_() && !e.m_5833_() && (skill.isFriendlyFire() || (e != caster && !e.m_7307_(caster))) &&
                        horizontalDistanceSqr(e.m_20191_(), origin) <= rSq
        );
    }

    /**
     * Resolves the effective blast radius for an area skill, preferring an attached
     * spell-circle anchor over the skill's own radius value.
     */
    public static double resolveAreaRadius(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        SpellCircleAnchor anchor = context.getCircleAnchor();
        double r = (anchor != null) ? anchor.radius() : skill.getRadius();
        // A non-positive radius from either source falls back to 5 blocks.
        return r > 0 ? r : 5.0;
    }

    /**
     * Resolves the origin point for area target selection.
     *
     * <p>Priority order: active spell-circle anchor position, manual cast target,
     * ray-cast along the caster's look direction to the first block hit (or the end
     * of the range when nothing is hit), then the context position as a last resort.</p>
     */
    @Nonnull
    public static Vec3 resolveAreaOrigin(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        SpellCircleAnchor anchor = context.getCircleAnchor();
        if (anchor != null) {
            return anchor.position();
        }
        if (context.target() != null) {
            return context.target().m_20182_();
        }
        LivingEntity caster = context.caster();
        if (caster != null) {
            double range = skill.getRange() > 0 ? skill.getRange() : 16.0;
            Vec3 eye = caster.m_146892_();
            Vec3 look = caster.m_20154_();
            Vec3 end = eye.m_82549_(look.m_82490_(range));
            // Only collidable blocks stop the ray; fluids are ignored, so casting over water lands
            // on the bed or range end.
            BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            return hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : end;
        }
        return context.position();
    }

    /**
     * Squared horizontal (XZ) distance from a point to the nearest point on a bounding box.
     */
    public static double horizontalDistanceSqr(@Nonnull AABB box, @Nonnull Vec3 origin) {
        // Each axis gap is zero when the origin lies within the box span, e.g. origin x 3 against
        // box 1..2 gives dx 1.
        double dx = Math.max(box.f_82288_ - origin.f_82479_, Math.max(0, origin.f_82479_ - box.f_82291_));
        double dz = Math.max(box.f_82290_ - origin.f_82481_, Math.max(0, origin.f_82481_ - box.f_82293_));
        return dx * dx + dz * dz;
    }
}
