package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Renders finishing-move particle bursts for combo-ending strikes.
 *
 * <p>Intensity and radius scale based on combo position:
 * <ul>
 *   <li>First combo hit: small burst</li>
 *   <li>Mid-combo: moderate burst</li>
 *   <li>Late hits: large burst with a ring</li>
 * </ul>
 *
 * <p>Uses the preset string to select particle type:
 * {@code "balance"}, {@code "metal"}, {@code "holy"}, {@code "dark"},
 * {@code "magic"}.
 */
public final class ComboFinishRenderer {

    /**
     * Shared unseeded generator, used only on the client thread.
     */
    private static final Random RNG = new Random();

    private ComboFinishRenderer() {}

    /**
     * Spawns a combo-finish particle burst scaled to combo position.
     *
     * @param profile the combat feel profile
     * @param context the trigger context (ComboIndex / ComboLength)
     */
    public static void finish(CombatFeelProfile profile, CombatFeelContext context) {
        // Returns without spawning when no client world is loaded.
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        // Assumed 0-based, with the index between 0 and length − 1.
        int comboIdx = context.getComboIndex();
        int comboLen = context.getComboLength();

        // Scale factor: 0.0 for first hit, 1.0 for final hit
        float comboRatio = comboLen > 1 ? (float) comboIdx / (comboLen - 1) : 1.0F;

        Vec3 pos = getPosition(context);
        ParticleOptions particle = resolveParticle(profile.getPreset());

        // Particle count scales with combo position
        int baseCount = 15;
        // E.g. ratio 1.0 with strength 1.0 gives 15 + 50 = 65; the cap only takes effect when
        // strength exceeds 1.7.
        int count = (int) (baseCount + comboRatio * 50 * profile.getStrength());
        count = Math.min(count, 100); // Cap

        // Radius grows up to 2.5× at the final hit: radius 2 becomes 5.
        double radius = profile.getRadius() * (1.0F + comboRatio * 1.5F);

        for (int i = 0; i < count; i++) {
            double angle = RNG.nextDouble() * Math.PI * 2.0;
            double dist = RNG.nextDouble() * radius;
            double x = pos.f_82479_ + Math.cos(angle) * dist;
            double z = pos.f_82481_ + Math.sin(angle) * dist;
            // Outward speed is zero on the first hit, so the opening burst hangs in place.
            double vx = Math.cos(angle) * 0.25 * comboRatio;
            double vz = Math.sin(angle) * 0.25 * comboRatio;

            level.m_7106_(particle,
                    x, pos.f_82480_ + 1.0 + RNG.nextDouble() * 1.5, z,
                    vx, 0.15, vz);
        }

        // Ring for late combo hits
        if (comboRatio > 0.5F) {
            // Ring density follows radius: a radius of 5 gives 10 points; a radius under 0.5 gives
            // none.
            int ringCount = (int) (radius * 2);
            for (int i = 0; i < ringCount; i++) {
                double angle = Math.PI * 2.0 * i / ringCount;
                level.m_7106_(ParticleTypes.f_123815_,
                        pos.f_82479_ + Math.cos(angle) * radius * 0.8,
                        pos.f_82480_ + 1.0,
                        pos.f_82481_ + Math.sin(angle) * radius * 0.8,
                        0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * Fallback order: impact block center, then target, then player, then world origin.
     */
    private static Vec3 getPosition(CombatFeelContext ctx) {
        if (ctx.getImpactPosition() != null) {
            return Vec3.m_82512_(ctx.getImpactPosition());
        }
        if (ctx.getTargetEntity() != null) {
            return ctx.getTargetEntity().m_20182_();
        }
        if (ctx.getPlayer() != null) {
            return ctx.getPlayer().m_20182_();
        }
        return Vec3.f_82478_;
    }

    private static ParticleOptions resolveParticle(String preset) {
        // Null and unknown presets share the "balance" particle.
        if (preset == null) return ParticleTypes.f_123815_;
        return switch (preset) {
            case "holy"    -> ParticleTypes.f_123810_;
            case "dark"    -> ParticleTypes.f_123745_;
            case "balance" -> ParticleTypes.f_123815_;
            case "metal"   -> ParticleTypes.f_123797_;
            case "magic"   -> ParticleTypes.f_123809_;
            default        -> ParticleTypes.f_123815_;
        };
    }
}
