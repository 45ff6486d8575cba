package com.rallavel.duality.element.projectile;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side movement controller for {@link SkillProjectile} physics behavior.
 *
 * <p>This controller applies kinematic rules based on the {@link MovementType} defined in
 * a {@link ProjectileDefinition}.</p>
 *
 * <p>Supports:</p>
 * <ul>
 *   <li>Directional homing toward nearby entities</li>
 *   <li>Traditional gravity and drag integration (Minecraft-style physics)</li>
 *   <li>Straight-line travel at constant speed</li>
 * </ul>
 */
public final class ProjectileMovementController
{

    private ProjectileMovementController()
    {
        // Utility class constructor. Prevent instantiation.
    }

    /**
     * Recalculates and updates the projectile's velocity vector.
     *
     * <p>Dispatches movement logic based on the {@link MovementType}, and applies:</p>
     * <ul>
     *   <li>Speed rescaling (linear motion)</li>
     *   <li>Drag and gravity (ballistic)</li>
     *   <li>Directional steering (homing)</li>
     * </ul>
     *
     * @param projectile The target projectile entity (only processed on the server).
     */
    public static void computeVelocity(@Nonnull SkillProjectile projectile)
    {
        // Runs only on the server. The client world check returns early, so clients never
        // overwrite the velocity received from the server.
        if (projectile == null || projectile.m_9236_().m_5776_())
        {
            return; // Server-side only logic
        }

        ProjectileDefinition def = projectile.getDefinition();
        // Without a definition there are no rules to apply, so the velocity is left as the entity
        // already has it.
        if (def == null)
        {
            return;
        }

        Vec3 velocity = projectile.m_20184_();
        MovementType mode = def.getMovementType();

        switch (mode)
        {
            case NO_GRAVITY:
                // Deliberately fall through: both modes treat motion as fixed-trajectory linear movement.
            case LINEAR:
                // Rescales to the defined speed; a zero velocity is left untouched
                if (velocity.m_82556_() > 0.0)
                {
                    velocity = velocity.m_82541_().m_82490_(def.getSpeed());
                }
                break;

            case NORMAL:
                // Deliberately fall through: applies ballistic motion with drag and gravity.
            case BALLISTIC:
                // Applies drag and gravity to simulate natural arcs and decay in movement.
                double retention = 1.0 - def.getDrag();
                velocity = velocity.m_82490_(retention).m_82520_(0, -def.getGravity(), 0);
                break;

            case HOMING:
                // Applies slight steering toward a tracked entity if homing is enabled.
                if (def.getHomingStrength() > 0.0)
                {
                    LivingEntity target = findHomingTarget(projectile, def);
                    if (target != null && target.m_6084_())
                    {
                        // Aims at the target's position raised by half of the value from m_20192_,
                        // rather than at its feet.
                        Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0)
                                .m_82546_(projectile.m_20182_())
                                .m_82541_();

                        // Gradually veers toward the target, blending direction based on homing factor.
                        Vec3 currentDir = velocity.m_82541_();
                        // Homing strength is scaled by 0.1 and capped at 1 to form the lerp
                        // factor. For example, strength 3 blends 30% of the way toward the target
                        // each tick, and anything from 10 upward turns fully in one tick.
                        double strength = Math.min(1.0, def.getHomingStrength() * 0.1);
                        // The blend is renormalized and then rescaled, so homing changes only
                        // direction. Speed is reset to the defined value on every tick a target is
                        // found.
                        Vec3 newDir = currentDir.m_165921_(toTarget, strength).m_82541_();
                        velocity = newDir.m_82490_(def.getSpeed());
                    }
                }
                break;

            default:
                break; // Unspecified movement type. No updates performed.
        }

        // Runs for every movement type, including default and a homing pass with no target, in
        // which case the velocity is written back unchanged.
        projectile.m_20256_(velocity); // Overwrite the entity's velocity with computed result.
    }

    /**
     * Finds a nearby living entity as a homing target within a fixed radius.
     *
     * <p>Scans a box around the projectile and returns the first living entity
     * that isn't the caster or allied with them.</p>
     *
     * @param projectile The projectile attempting to home.
     * @param def        The projectile's own definition (currently unused).
     * @return A valid {@link LivingEntity} target, or {@code null} if none was found.
     */
    private static LivingEntity findHomingTarget(SkillProjectile projectile, ProjectileDefinition def)
    {
        // The box is the projectile's own bounding box grown by 16 blocks on each side, so the
        // reach is measured from its edges, not its centre.
        double r = 16.0; // Max scan radius (blocks)

        AABB box = projectile.m_20191_().m_82400_(r);
        LivingEntity caster = projectile.getCaster();

        // This returns the first match in the order the world query yields them, not the nearest.
        // The target can switch between ticks when several entities are in range.
        return projectile.m_9236_()
                .m_6443_(LivingEntity.class, box, e ->
                        e.m_6084_() && e != caster && (caster == null || !e.m_7307_(caster)))
                .stream()
                .findFirst()
                .orElse(null);
    }
}
