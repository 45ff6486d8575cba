/*
 * Shared client-side helper for spawning particles tied to a moving entity. suppressed tells
 * callers when to skip a whole pass. inheritedMotion turns an entity's positional change into a
 * bounded velocity, and emit adds that carry to each particle's speed. emit also applies
 * per-particle thinning and a distance cull, and sets the particle's lifetime.
 */
package com.rallavel.duality.client.vfx;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class EntityParticleEmitter {

    public static final int DEFAULT_LIFETIME = 8;
    private static final double MAX_INHERITED_MOTION = 1.0;
    /**
     * Compared against a squared distance, so particles more than 32 units away are dropped
     * without taking a square root.
     */
    private static final double CAMERA_CULL_DISTANCE_SQR = 32.0 * 32.0;

    private EntityParticleEmitter() {}

    /**
     * True when mc.f_91073_ is null, when m_91104_() is true, or when the particle option is
     * MINIMAL. Callers return early in any of these cases.
     */
    public static boolean suppressed(@Nonnull Minecraft mc) {
        return mc.f_91073_ == null
                || mc.m_91104_()
                || mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL;
    }

    @Nonnull
    public static Vec3 inheritedMotion(@Nonnull LivingEntity anchor) {
        return new Vec3(
                clamp(anchor.m_20185_() - anchor.f_19790_),
                clamp(anchor.m_20186_() - anchor.f_19791_),
                clamp(anchor.m_20189_() - anchor.f_19792_)
        );
    }

    /**
     * Limits a delta to [-1, 1]: 2.5 becomes 1.0 and -0.3 stays -0.3. NaN and infinities become
     * 0.0, so a bad delta adds no motion.
     */
    static double clamp(double delta) {
        if (!Double.isFinite(delta)) return 0.0;
        return Math.max(-MAX_INHERITED_MOTION, Math.min(MAX_INHERITED_MOTION, delta));
    }

    public static void emit(@Nonnull Minecraft mc,
                            @Nonnull LivingEntity anchor,
                            @Nonnull ParticleOptions type,
                            double x, double y, double z,
                            double dx, double dy, double dz) {
        // Convenience form that samples carry from the anchor on every call and uses
        // DEFAULT_LIFETIME. Loops emitting many particles should sample carry once and call the
        // other overload.
        emit(mc, inheritedMotion(anchor), type, x, y, z, dx, dy, dz, DEFAULT_LIFETIME);
    }

    public static void emit(@Nonnull Minecraft mc,
                            @Nonnull Vec3 carry,
                            @Nonnull ParticleOptions type,
                            double x, double y, double z,
                            double dx, double dy, double dz,
                            int lifetime) {
        if (mc.f_91073_ == null) return;
        // On decreased particle settings, drop roughly one in three
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.DECREASED
                && mc.f_91073_.f_46441_.m_188503_(3) == 0) return;
        // The squared distance from the position reached through mc.f_91063_ is checked before the
        // particle is created, so culled particles cost nothing further.
        if (mc.f_91063_.m_109153_().m_90583_().m_82531_(x, y, z) > CAMERA_CULL_DISTANCE_SQR) return;
        Particle particle = mc.f_91061_.m_107370_(
                type, x, y, z,
                dx + carry.f_82479_, dy + carry.f_82480_, dz + carry.f_82481_);
        // Creation can return null, which is why the check is here. The lifetime is raised to at
        // least 1 tick.
        if (particle != null) particle.m_107257_(Math.max(1, lifetime));
    }
}
