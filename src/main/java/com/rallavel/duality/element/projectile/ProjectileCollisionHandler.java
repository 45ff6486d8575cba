package com.rallavel.duality.element.projectile;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.ElementSkillRegistry;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * Centralized projectile collision processing.
 *
 * Handles both MOVEMENT (advancing the projectile by its velocity)
 * and COLLISION (block and entity hit detection with event-bus integration).
 */
public final class ProjectileCollisionHandler {

    private ProjectileCollisionHandler() {}

    /**
     * Processes the CCD movement and collision resolution for a projectile.
     * Does nothing on the client side or for a dead projectile.
     *
     * @param proj The projectile to update.
     */
    public static void checkCollisionsAndMove(@Nonnull SkillProjectile proj) {
        // Runs only server-side for a live projectile.
        if (proj == null || proj.m_9236_().m_5776_() || !proj.m_6084_()) return;

        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.PROJECTILE_COLLISION)) {
            Vec3 currentStart = proj.m_20182_();
            Vec3 velocity = proj.m_20184_();
            Vec3 originalEnd = currentStart.m_82549_(velocity);
            // Caps how many hits one tick can resolve, so a piercing shot cannot loop forever.
            int maxIterations = 8;

            // CCD loop to resolve collisions from the current point to the target destination
            while (proj.m_6084_() && maxIterations-- > 0 && currentStart.m_82557_(originalEnd) >= 1e-6) {
                // 1. Block collision check
                BlockHitResult blockHit = proj.m_9236_().m_45547_(new ClipContext(
                        currentStart,
                        originalEnd,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        proj
                ));

                // Entities farther than the block hit are ignored, so a wall shields what lies
                // behind it.
                double maxDistSq = blockHit.m_6662_() != HitResult.Type.MISS
                        ? currentStart.m_82557_(blockHit.m_82450_())
                        : currentStart.m_82557_(originalEnd);

                // 2. Entity collision check (efficient AABB sweep)
                float size = proj.getDefinition() != null ? proj.getDefinition().getHitboxSize() : 0.35f;
                Vec3 segmentVector = originalEnd.m_82546_(currentStart);
                // The box grows by hitbox size plus 0.5 so entities near the path are gathered;
                // the exact test follows below.
                AABB sweepBox = proj.m_20191_()
                        .m_82369_(segmentVector)
                        .m_82400_(size + 0.5);

                final LivingEntity caster = proj.getCaster();
                // Excludes the caster, spectators, entities already hit and the caster's allies.
                List<LivingEntity> candidates = proj.m_9236_().m_6443_(
                        LivingEntity.class,
                        sweepBox,
                        e -> e.m_6084_()
                                && !e.m_5833_()
                                && e != caster
                                && !proj.hasHitEntity(e.m_19879_())
                                && (caster == null || !e.m_7307_(caster))
                );

                LivingEntity closestEntity = null;
                Vec3 closestHitPos = null;
                double closestEntityDistSq = maxDistSq;

                for (LivingEntity candidate : candidates) {
                    // Targets get a fixed 0.35 margin regardless of projectile hitbox size.
                    AABB targetBox = candidate.m_20191_().m_82400_(0.35D);
                    Optional<Vec3> clip = targetBox.m_82371_(currentStart, originalEnd);
                    if (clip.isPresent()) {
                        double dSq = currentStart.m_82557_(clip.get());
                        // Uses <= so that on a tie an entity at the same distance as the block
                        // still wins.
                        if (dSq <= closestEntityDistSq) {
                            closestEntityDistSq = dSq;
                            closestEntity = candidate;
                            closestHitPos = clip.get();
                        }
                    } else if (targetBox.m_82390_(currentStart)) {
                        // Embedded inside or exactly at start point. Distance is 0, highest priority.
                        closestEntityDistSq = 0.0;
                        closestEntity = candidate;
                        closestHitPos = currentStart;
                        break;
                    }
                }

                if (closestEntity != null) {
                    // Entity collision encountered first
                    Vec3 hitPos = closestHitPos != null ? closestHitPos : closestEntity.m_20182_();
                    if (onEntityHit(proj, closestEntity)) {
                        // Projectile was destroyed
                        return;
                    }
                    // Logic for pierces: If the projectile should continue, we update currentStart.
                    // To prevent re-hitting the same entity in the next iteration, the entity will be added
                    // to the "hasHitEntity" tracker in onEntityHit, filtering it out next iteration.
                    // We advance slightly if the point is the current point to prevent infinite microloops.
                    if (currentStart.m_82557_(hitPos) < 1e-4) {
                        // Move start position slightly along the trajectory to escape the collision box
                        Vec3 dir = originalEnd.m_82546_(currentStart);
                        // With no direction left, normalizing is impossible, so the loop ends.
                        if (dir.m_82556_() < 1e-6) break;
                        currentStart = currentStart.m_82549_(dir.m_82541_().m_82490_(0.05D));
                    } else {
                        currentStart = hitPos;
                    }
                } else if (blockHit.m_6662_() != HitResult.Type.MISS) {
                    // Block collision encountered
                    if (onBlockHit(proj, blockHit)) {
                        // Projectile was destroyed
                        return;
                    } else {
                        // Impact was cancelled or the projectile ricocheted: stop resolving this step.
                        currentStart = blockHit.m_82450_();
                        break;
                    }
                } else {
                    // No collision. Move directly to the end of the loop.
                    currentStart = originalEnd;
                    break;
                }
            }

            // Move the projectile to the end of its step if it is still alive
            if (proj.m_6084_()) {
                // The projectile is placed where the resolution stopped, which is the block hit
                // point after a cancelled impact or ricochet.
                proj.m_6034_(currentStart.f_82479_, currentStart.f_82480_, currentStart.f_82481_);
            }
        }
    }

    /**
     * Resolves a block hit.
     *
     * @return true if the projectile was destroyed, false if it ricocheted or the hit was cancelled.
     */
    private static boolean onBlockHit(@Nonnull SkillProjectile proj, @Nonnull BlockHitResult blockHit) {
        // Dispatch block collision event
        ProjectileEvents.ProjectileHitBlockEvent event = new ProjectileEvents.ProjectileHitBlockEvent(proj, blockHit);
        // A cancelled event leaves ricochet and pierce counters unchanged and the projectile
        // alive.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            // Consumer cancelled the impact (e.g., custom shield/barrier)
            return false;
        }

        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=PROJECTILE_BLOCK_HIT projectile={} block={}", proj.m_19879_(), blockHit.m_82425_());

        // Handle Ricochet if configured on this projectile instance
        if (proj.getRicochetCount() > 0) {
            proj.decrementRicochet();
            Vec3 motion = proj.m_20184_();
            // The hit face's unit normal, e.g. (0,1,0) for a floor.
            Vec3 normal = Vec3.m_82528_(blockHit.m_82434_().m_122436_());

            // Reflective Vector: V_new = V_old - 2 * (V_old DOT N) * N
            Vec3 reflected = motion.m_82546_(
                    normal.m_82490_(2.0 * motion.m_82526_(normal))
            );
            proj.m_20256_(reflected);

            return false;
        }

        // Standard single-collision behavior: projectile is destroyed on block impact
        proj.destroy("Hit block: " + blockHit.m_82425_());
        return true;
    }

    /**
     * Resolves an entity hit.
     *
     * @return true if the projectile was destroyed, false if it has piercings left or the hit was cancelled.
     */
    private static boolean onEntityHit(@Nonnull SkillProjectile proj, @Nonnull LivingEntity target) {
        // Track this entity hit to prevent infinite hit loops over pierce ticks
        proj.addHitEntity(target.m_19879_());

        // Dispatch collision event
        ProjectileEvents.ProjectileHitEntityEvent event = new ProjectileEvents.ProjectileHitEntityEvent(
                proj,
                new EntityHitResult(target),
                target
        );
        if (MinecraftForge.EVENT_BUS.post(event)) {
            // Veto the entity hit
            return false;
        }

        // Run the skill's pipeline against the target
        Duality.LOGGER.info(
                "[DUALITY-ELEMENT-TRACE] stage=IMPACT_BEGIN skill={} projectile={} caster={} target={} targetUuid={} targetType={} targetHpBefore={} targetInvulnerableTime={}",
                proj.getSkillId(),
                proj.m_19879_(),
                proj.getCaster() != null ? proj.getCaster().m_7755_().getString() : "null",
                target.m_7755_().getString(),
                target.m_20148_(),
                target.m_6095_().m_20675_(),
                target.m_21223_(),
                target.f_19802_
        );
        ElementSkill skill = ElementSkillRegistry.lookup(proj.getSkillId());
        LivingEntity caster = proj.getCaster();

        if (skill != null) {
            // Without a caster the target stands in, so the context always has a source.
            LivingEntity effectiveCaster = caster != null ? caster : target;
            ElementSkillContext context = ElementSkillContext.of(effectiveCaster, target)
                    .withElementalApplication(
                            proj.getApplicationIntensityBonus(),
                            proj.getApplicationDurationMultiplier())
                    .withCharmPower(proj.getPowerMultiplier());
            try (ElementProfiler.Scope pipelineScope = ElementProfiler.profile(ElementProfiler.Operation.PROJECTILE_PIPELINE)) {
                proj.getPipeline().execute(context, skill, List.of(target));
            }

            // Record a debug trace stage for the caster
            if (caster != null) {
                ElementDebugManager.recordTraceStage(
                        caster.m_20148_(),
                        "Projectile Collision",
                        "Projectile hit " + target.m_7755_().getString(),
                        1000
                );
            }
        }

        // Handle Pierce counter
        if (proj.getPierceCount() > 0) {
            proj.decrementPierce();
            return false;
        }

        // No pierces left: the projectile is destroyed
        proj.destroy("Hit entity: " + target.m_20148_());
        return true;
    }
}
