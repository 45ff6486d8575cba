/*
 * Emits a one-shot burst of two ground particles at a point chosen from the context, styled by the
 * profile's preset string. burst keeps no state between calls: getCenter picks the position,
 * resolveStyle picks the particle type, and the loop scatters the particles.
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

public final class GroundImpactRenderer {

    private static final Random RNG = new Random();

    private GroundImpactRenderer() {}

    public static void burst(CombatFeelProfile profile, CombatFeelContext context) {

        Level level = Minecraft.m_91087_().f_91073_;
        // Nothing is emitted while the client level is null.
        if (level == null) return;

        Vec3 pos = getCenter(context);

        // Small ground burst, kept to two particles (LOD)
        ParticleOptions particle = resolveStyle(profile.getPreset());

        int count = 2;

        for (int i = 0; i < count; i++) {

            double angle = RNG.nextDouble() * Math.PI * 2;
            // Each particle lands at a random angle up to 0.5 from the centre, lifted 0.05 and
            // drifting up at 0.02.
            double dist = RNG.nextDouble() * 0.5;

            double x = pos.f_82479_ + Math.cos(angle) * dist;
            double z = pos.f_82481_ + Math.sin(angle) * dist;

            level.m_7106_(
                    particle,
                    x,
                    pos.f_82480_ + 0.05,
                    z,
                    0,
                    0.02,
                    0
            );
        }
    }

    /**
     * Checks world position, then impact position, then the player's position, and finally falls
     * back to Vec3.f_82478_; the first non-null value wins.
     */
    private static Vec3 getCenter(CombatFeelContext ctx) {

        if (ctx.getWorldPosition() != null) {
            return Vec3.m_82512_(ctx.getWorldPosition());
        }

        if (ctx.getImpactPosition() != null) {
            return Vec3.m_82512_(ctx.getImpactPosition());
        }

        if (ctx.getPlayer() != null) {
            return ctx.getPlayer().m_20182_();
        }

        return Vec3.f_82478_;
    }

    /**
     * Preset matching is case-sensitive: "stone" and "holy" get their own types, while null and
     * any other string share the default.
     */
    private static ParticleOptions resolveStyle(String preset) {

        if (preset == null) {
            return ParticleTypes.f_123796_;
        }

        return switch (preset) {
            case "stone" -> ParticleTypes.f_123790_;
            case "holy" -> ParticleTypes.f_123810_;
            default -> ParticleTypes.f_123796_;
        };
    }
}
