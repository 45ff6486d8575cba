package com.rallavel.duality.element.projectile;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Base class for all projectile-related Forge events.
 */
public abstract class ProjectileEvents extends Event
{

    /**
     * Every subclass carries the projectile that raised it; the constructor does no null check
     * despite the annotation.
     */
    private final SkillProjectile projectile;

    public ProjectileEvents(@Nonnull SkillProjectile projectile)
    {
        this.projectile = projectile;
    }

    public SkillProjectile getProjectile()
    {
        return projectile;
    }

    // ──────────────────────────────────────────────
    // Projectile Spawned Event
    // ──────────────────────────────────────────────

    /**
     * Fired when a projectile is spawned.
     *
     * <p>This event is cancelable.</p>
     */
    @Cancelable
    public static class ProjectileSpawnEvent extends ProjectileEvents
    {

        public ProjectileSpawnEvent(@Nonnull SkillProjectile projectile)
        {
            super(projectile);
        }
    }

    // ──────────────────────────────────────────────
    // Projectile Tick Event
    // ──────────────────────────────────────────────

    /**
     * Fired when a projectile ticks.
     */
    public static class ProjectileTickEvent extends ProjectileEvents
    {

        public ProjectileTickEvent(@Nonnull SkillProjectile projectile)
        {
            super(projectile);
        }
    }

    // ──────────────────────────────────────────────
    // Entity Hit Event
    // ──────────────────────────────────────────────

    /**
     * Fired when a projectile hits a living entity.
     *
     * <p>This event is cancelable.</p>
     */
    @Cancelable
    public static class ProjectileHitEntityEvent extends ProjectileEvents
    {

        private final EntityHitResult hitResult;
        /**
         * Expected to be the entity named in hitResult, narrowed to LivingEntity.
         */
        private final LivingEntity target;

        public ProjectileHitEntityEvent(@Nonnull SkillProjectile projectile, @Nonnull EntityHitResult hitResult, @Nonnull LivingEntity target)
        {
            super(projectile);
            this.hitResult = hitResult;
            this.target = target;
        }

        public EntityHitResult getHitResult()
        {
            return hitResult;
        }

        public LivingEntity getTarget()
        {
            return target;
        }
    }

    // ──────────────────────────────────────────────
    // Block Hit Event
    // ──────────────────────────────────────────────

    /**
     * Fired when a projectile collides with a block in the world.
     *
     * <p>This event is cancelable.</p>
     */
    @Cancelable
    public static class ProjectileHitBlockEvent extends ProjectileEvents
    {

        private final BlockHitResult hitResult;

        public ProjectileHitBlockEvent(@Nonnull SkillProjectile projectile, @Nonnull BlockHitResult hitResult)
        {
            super(projectile);
            this.hitResult = hitResult;
        }

        public BlockHitResult getHitResult()
        {
            return hitResult;
        }
    }

    // ──────────────────────────────────────────────
    // Projectile Destroyed Event
    // ──────────────────────────────────────────────

    /**
     * Fired when a projectile is destroyed, carrying a reason string.
     */
    public static class ProjectileDestroyEvent extends ProjectileEvents
    {

        /**
         * Free-form text with no fixed set of values, so listeners comparing reasons must match
         * the strings the poster uses.
         */
        private final String reason;

        public ProjectileDestroyEvent(@Nonnull SkillProjectile projectile, @Nonnull String reason)
        {
            super(projectile);
            this.reason = reason;
        }

        public String getReason()
        {
            return reason;
        }
    }
}
