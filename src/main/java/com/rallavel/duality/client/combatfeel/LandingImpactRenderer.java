/*
 * Emits a one-shot landing effect whose size grows with the context's damage. land picks a
 * position and scales the radius and particle counts by fallScale. It then emits a random ground
 * burst and an evenly spaced ring of crack particles.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LandingImpactRenderer {

    private static final Random RNG = new Random();

    private LandingImpactRenderer() {}

    public static void land(
            CombatFeelProfile profile,
            CombatFeelContext context
    ) {

        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        // Impact position is not consulted here: the order is world position, then player, then
        // Vec3.f_82478_.
        Vec3 pos = context.getWorldPosition() != null
                ? Vec3.m_82512_(context.getWorldPosition())
                : context.getPlayer() != null ? context.getPlayer().m_20182_() : Vec3.f_82478_;

        // Damage maps onto 0..1 with 20 as full: 10 damage gives 0.5 and 30 gives 1.
        float fallScale = Math.min(1.0F, context.getDamage() / 20.0F);

        // === MAIN IMPACT BURST (LOD: limited count) ===
        double radius = profile.getRadius() * (0.5f + fallScale);
        // With fallScale 0.5, the radius is 1.0 times the profile radius, the burst has 35
        // particles and there are 15 cracks (8 + 7.5 truncated). At fallScale 0 the burst has no
        // outward speed.
        int count = (int) (15 + fallScale * 40); // 15-55 particles

        for (int i = 0; i < count; i++) {

            double angle = RNG.nextDouble() * Math.PI * 2;
            double dist = RNG.nextDouble() * radius;

            level.m_7106_(
                    ParticleTypes.f_123796_,
                    pos.f_82479_ + Math.cos(angle) * dist,
                    pos.f_82480_ + 0.05,
                    pos.f_82481_ + Math.sin(angle) * dist,
                    Math.cos(angle) * 0.08 * fallScale,
                    0.02,
                    Math.sin(angle) * 0.08 * fallScale
            );
        }

        // === GROUND CRACKS ===
        int crackCount = (int) (8 + fallScale * 15);
        for (int i = 0; i < crackCount; i++) {

            // Angles step by a full turn divided by crackCount, all at 0.3 of the radius, forming
            // an even ring.
            double angle = (Math.PI * 2 * i) / crackCount;
            double dist = radius * 0.3;

            level.m_7106_(
                    ParticleTypes.f_123790_,
                    pos.f_82479_ + Math.cos(angle) * dist,
                    pos.f_82480_ + 0.02,
                    pos.f_82481_ + Math.sin(angle) * dist,
                    0,
                    0.04,
                    0
            );
        }
    }
}
