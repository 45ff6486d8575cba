/*
 * Spawns one configured projectile for the skill's caster on the server, carrying over the
 * context's elemental application bonus, duration multiplier and power multiplier. execute first
 * checks the side, the caster's liveness and the registry definition. It then posts a Forge spawn
 * event that a listener can cancel before the entity enters the level. Only after a successful
 * spawn does it log a trace line, emit a small particle puff at the caster's muzzle and record a
 * debug trace stage.
 */
package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.projectile.ProjectileDefinition;
import com.rallavel.duality.element.projectile.ProjectileEvents;
import com.rallavel.duality.element.projectile.ProjectileRegistry;
import com.rallavel.duality.element.projectile.SkillProjectile;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * Server-side: spawns a configured projectile entity for the caster.
 */
public final class SpawnProjectileEffect implements SkillEffect {

    /**
     * Required non-null, but it is resolved against ProjectileRegistry on every execute, so an ID
     * with no definition fails each cast rather than failing construction.
     */
    private final ResourceLocation projectileId;

    /**
     * Particles emitted at the launch muzzle on spawn.
     * Small burst give feedback that a projectile fired.
     */
    private static final int LAUNCH_PUFF_PARTICLES = 4;
    private static final double LAUNCH_PUFF_SPREAD = 0.12;

    public SpawnProjectileEffect(@Nonnull ResourceLocation projectileId) {
        this.projectileId = Objects.requireNonNull(projectileId, "Projectile ID cannot be null");
    }

    public ResourceLocation getProjectileId() {
        return projectileId;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.SPAWN_ENTITY;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        // Returns false on the client so that only the server creates the entity.
        if (context.level().m_5776_()) {
            return false;
        }

        LivingEntity caster = context.caster();
        // A missing or dead caster fails the effect, because the projectile is built from the
        // caster and launched from its position.
        if (caster == null || !caster.m_6084_()) {
            return false;
        }

        // An unknown projectile ID returns false instead of throwing.
        ProjectileDefinition def = ProjectileRegistry.lookup(projectileId);
        if (def == null) {
            return false;
        }

        SkillProjectile projectile = new SkillProjectile(context.level(), caster, def, skill);
        // The modifiers are applied before the spawn event is posted, so listeners receive a fully
        // configured projectile.
        projectile.setElementalApplicationModifiers(
                context.getApplicationIntensityBonus(),
                context.getApplicationDurationMultiplier());
        projectile.setPowerMultiplier(context.getPowerMultiplier());
        ProjectileEvents.ProjectileSpawnEvent event = new ProjectileEvents.ProjectileSpawnEvent(projectile);
        // post returns true when a listener cancels the event; the projectile is then never added
        // to the level and the effect fails.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        context.level().m_7967_(projectile);

        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=PROJECTILE_SPAWNED entityId={} "
                + "projectileDef={} skill={} caster={}",
                projectile.m_19879_(), projectileId, skill.getId(), caster.m_20148_());

        // Runs only after the entity has been added, so a cancelled or failed spawn shows no
        // launch particles.
        emitLaunchPuff(context, def, caster);
        ElementDebugManager.recordTraceStage(caster.m_20148_(), "Projectile Spawn",
                "Spawned projectile " + projectileId + " for skill " + skill.getId(), 1000L);
        return true;
    }

    /**
     * Small muzzle burst at the caster's eye line to make the launch visible.
     * Uses the projectile's trail particle.
     */
    private static void emitLaunchPuff(@Nonnull ElementSkillContext context,
                                       @Nonnull ProjectileDefinition def,
                                       @Nonnull LivingEntity caster) {
        // The puff is skipped on any level that is not a ServerLevel, since the burst helper needs
        // one.
        if (!(context.level() instanceof ServerLevel server)) {
            return;
        }
        // The muzzle point is the caster's eye position moved half a block along its look
        // direction.
        Vec3 muzzle = caster.m_146892_()
                .m_82549_(caster.m_20154_().m_82490_(0.5));
        // Uses the definition's trail particle, so the puff matches the projectile's trail.
        ParticleEffect.emitBurst(server, def.getTrailParticle(),
                muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                LAUNCH_PUFF_PARTICLES, LAUNCH_PUFF_SPREAD, 0.01);
    }
}
