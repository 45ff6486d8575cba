/*
 * Emits a tiny burst of particles at the point of a hit: one per call, or two on a critical. emit
 * keeps no state: getImpactPos chooses the point, resolveStyle maps the preset to a particle type,
 * and sparkCount sets how many particles to spawn.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SparkRenderer {

    private static final Random RNG = new Random();

    private SparkRenderer() {}

    public static void emit(CombatFeelProfile profile, CombatFeelContext context) {

        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        Vec3 pos = getImpactPos(context);

        ParticleOptions particle = resolveStyle(profile.getPreset());

        int count = sparkCount(profile, context);

        for (int i = 0; i < count; i++) {

            // Offsets fall within ±0.1 on each axis. Velocity is a tenth of the offset plus 0.02
            // upward, so sparks drift out from the centre and slightly up.
            double ox = (RNG.nextDouble() - 0.5) * 0.2;
            double oy = (RNG.nextDouble() - 0.5) * 0.2;
            double oz = (RNG.nextDouble() - 0.5) * 0.2;

            level.m_7106_(
                    particle,
                    pos.f_82479_ + ox,
                    pos.f_82480_ + oy,
                    pos.f_82481_ + oz,
                    ox * 0.1,
                    oy * 0.1 + 0.02,
                    oz * 0.1
            );
        }
    }

    /**
     * Uses the impact position first. Otherwise it takes the target or the player, raised by half
     * of that entity's m_20206_, and finally falls back to Vec3.f_82478_.
     */
    private static Vec3 getImpactPos(CombatFeelContext ctx) {

        if (ctx.getImpactPosition() != null) {
            return Vec3.m_82512_(ctx.getImpactPosition());
        }

        if (ctx.getTargetEntity() != null) {
            return ctx.getTargetEntity()
                    .m_20182_()
                    .m_82520_(0, ctx.getTargetEntity().m_20206_() * 0.5, 0);
        }

        if (ctx.getPlayer() != null) {
            return ctx.getPlayer()
                    .m_20182_()
                    .m_82520_(0, ctx.getPlayer().m_20206_() * 0.5, 0);
        }

        return Vec3.f_82478_;
    }

    private static int sparkCount(CombatFeelProfile profile, CombatFeelContext ctx) {
        // Only the critical flag decides the count: critical hits give 2, all others give 1.
        return ctx.isCritical() ? 2 : 1;
    }

    /**
     * Preset matching is case-sensitive: "blood", "dark" and "holy" get their own types, while
     * null and unknown presets fall back to the default.
     */
    private static ParticleOptions resolveStyle(String preset) {

        if (preset == null) {
            return ParticleTypes.f_123797_;
        }

        return switch (preset) {
            case "blood" -> ParticleTypes.f_123798_;
            case "dark" -> ParticleTypes.f_123745_;
            case "holy" -> ParticleTypes.f_123810_;
            default -> ParticleTypes.f_123797_;
        };
    }
}
