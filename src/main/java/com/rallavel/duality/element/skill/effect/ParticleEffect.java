package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Spawns a particle burst at the target's position. The particle type is
 * resolved from the particle type registry at execution time, so particle
 * types registered by other mods work too.
 *
 * <p>Particles are server-emitted so every nearby player sees the burst.
 */
public final class ParticleEffect implements SkillEffect {

    /** Particle type registry id (e.g. {@code minecraft:flame}). */
    private final ResourceLocation particleId;

    private final int count;

    /**
     * Server-safety caps on the emitted particle count; the burst is halved when
     * no player is within {@link #BURST_THIN_DISTANCE} blocks.
     */
    private static final int MAX_BURST_PARTICLES = 12;
    private static final double BURST_SCALE = 0.4;
    private static final double BURST_THIN_DISTANCE = 16.0;

    /**
     * @param particleId particle type id, or {@code null} to fall back on the
     *                   skill's own {@link ElementSkill#getParticleId()}
     * @param count      number of particles to emit
     */
    public ParticleEffect(ResourceLocation particleId, int count) {
        this.particleId = particleId;
        // A count below 1 is raised to 1; the emitted amount is further reshaped by emitCount.
        this.count = Math.max(1, count);
    }

    public ResourceLocation getParticleId() {
        return particleId;
    }

    public int getCount() {
        return count;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.PARTICLE;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        // client levels return false; particle spawning only belongs on the
        // server so every tracking player gets the burst
        if (context.level().m_5776_() || !(context.level() instanceof ServerLevel serverLevel)) {
            // The pattern binding also supplies serverLevel for the spawn below.
            return false;
        }

        ResourceLocation id = particleId != null ? particleId : skill.getParticleId();
        // No particle configured is fine - silently treat as success
        if (id == null) {
            return true;
        }

        net.minecraft.core.particles.ParticleType<?> type =
                BuiltInRegistries.f_257034_.m_7745_(id);
        // Types that are not themselves ParticleOptions (those needing extra parameters) are
        // skipped but still count as success.
        if (type == null || !(type instanceof ParticleOptions options)) {
            return true;
        }

        // Position falls back to the context position only when target is null; with a target the
        // burst sits one block above its feet.
        double x = target != null ? target.m_20185_() : context.position().f_82479_;
        double y = target != null ? target.m_20186_() + 1.0 : context.position().f_82480_;
        double z = target != null ? target.m_20189_() : context.position().f_82481_;

        serverLevel.m_8767_(options, x, y, z,
                emitCount(serverLevel, x, y, z),
                0.3, 0.5, 0.3, 0.05);
        return true;
    }

    /**
     * The count actually emitted after the server-safety caps.
     */
    private int emitCount(@Nonnull ServerLevel serverLevel, double x, double y, double z) {
        // E.g. count 10 gives round(4.0) = 4, halved to 2 with no player nearby; any count of 30
        // or more hits the 12 cap.
        int scaled = Math.min(MAX_BURST_PARTICLES, (int) Math.round(count * BURST_SCALE));
        // halve the burst when no player is close enough to actually see it
        if (serverLevel.m_45924_(x, y, z, BURST_THIN_DISTANCE, false) == null) {
            scaled /= 2;
        }
        // Halving can reach 0 (e.g. scaled 1), so at least one particle is always emitted.
        return Math.max(1, scaled);
    }

    /**
     * Emits a server particle burst of exactly {@code count} particles for other
     * element combat paths. Does nothing when the id is {@code null}, the count is
     * not positive, or the id does not resolve to a simple particle type.
     */
    public static void emitBurst(@Nonnull ServerLevel serverLevel,
                                 @Nullable ResourceLocation particleId,
                                 double x, double y, double z,
                                 int count, double spread, double speed) {
        if (particleId == null || count <= 0) {
            return;
        }
        net.minecraft.core.particles.ParticleType<?> type =
                BuiltInRegistries.f_257034_.m_7745_(particleId);
        if (!(type instanceof ParticleOptions options)) {
            return;
        }
        // Unlike execute, no caps or thinning are applied here, and the same spread is used on all
        // three axes.
        serverLevel.m_8767_(options, x, y, z, count, spread, spread, spread, speed);
    }
}
