package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.target.SkillTargetSelector;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared radial attenuation curve. The epicentre target keeps full power
 * (multiplier 1.0); it decays radially to the edge multiplier.
 */
public final class RadialFalloff {

    /** Default edge multiplier (45% power at the radius). */
    public static final double DEFAULT_EDGE_MULTIPLIER = 0.45;

    /** Default curve: linear radial falloff. */
    public static final double DEFAULT_CURVE = 1.0;

    private RadialFalloff() {
    }

    /**
     * Attenuation of power at {@code distance} from the epicentre.
     *
     * @param distance       distance from the epicentre (>= 0)
     * @param radius         the falloff radius
     * @param edgeMultiplier multiplier at the radius (clamped to [0, 1])
     * @param curve          curve exponent (> 0; 1 = linear)
     * @return multiplier in [edgeMultiplier, 1.0]
     */
    public static double multiplier(double distance, double radius, double edgeMultiplier, double curve) {
        // Unusable inputs mean no attenuation rather than an error.
        if (!Double.isFinite(distance) || !Double.isFinite(radius) || radius <= 0) {
            return 1.0;
        }
        // A non-finite edge falls back to the default; a finite one is clamped into [0, 1].
        double edge = Double.isFinite(edgeMultiplier)
                ? Math.max(0.0, Math.min(1.0, edgeMultiplier))
                : DEFAULT_EDGE_MULTIPLIER;
        double shape = Double.isFinite(curve) && curve > 0 ? curve : DEFAULT_CURVE;
        // Distances beyond the radius clamp to t = 1, so targets outside keep the edge multiplier
        // rather than dropping further.
        double t = Math.max(0.0, Math.min(1.0, distance / radius));
        double falloff = Math.pow(1.0 - t, shape); // 1 at centre, 0 at edge
        // E.g. radius 8, distance 4, edge 0.45, linear curve: 0.45 + 0.55 × 0.5 = 0.725.
        return edge + (1.0 - edge) * falloff;
    }

    /**
     * Attenuation for a target entity at its horizontal distance from the context's
     * epicentre. Returns 1.0 (no attenuation) when falloff is disabled via config, or
     * the context has no epicentre or no positive radius.
     */
    public static double forTarget(@Nonnull ElementSkillContext context, @Nonnull LivingEntity target) {
        // Arguments are checked despite the annotations so a null yields neutral scaling.
        if (context == null || target == null || !isEnabled()) {
            return 1.0;
        }
        Vec3 epicentre = context.getFalloffEpicentre();
        double radius = context.getFalloffRadius();
        if (epicentre == null || radius <= 0) {
            return 1.0;
        }
        // Horizontal distance from the epicentre to the target's bounding box; height differences
        // are ignored.
        double distance = Math.sqrt(SkillTargetSelector
                .horizontalDistanceSqr(target.m_20191_(), epicentre));
        return multiplier(distance, radius, edgeMultiplier(), curve());
    }

    /** {@code false} when area falloff is disabled via config. */
    public static boolean isEnabled() {
        // An unloaded config value (null) counts as enabled, so falloff is on by default.
        return ElementConfig.enableAreaFalloff == null
                || ElementConfig.enableAreaFalloff.get();
    }

    /**
     * The configured value is returned unclamped; multiplier() clamps it.
     */
    public static double edgeMultiplier() {
        return ElementConfig.areaFalloffEdgeMultiplier == null
                ? DEFAULT_EDGE_MULTIPLIER
                : ElementConfig.areaFalloffEdgeMultiplier.get();
    }

    public static double curve() {
        return ElementConfig.areaFalloffCurve == null
                ? DEFAULT_CURVE
                : ElementConfig.areaFalloffCurve.get();
    }
}
