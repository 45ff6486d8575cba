package com.rallavel.duality.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Chooses which hitbox the Eclipse Blade's strike lands on: the nearest hitbox the aim ray passes
 * through (inflated by {@link #AIM_ASSIST}), falling back to the nearest hitbox inside a facing cone
 * ({@link #FALLBACK_COS}) when the ray touches none.
 *
 * <p>All pure over a {@code List<AABB>} → {@code int} index, so it needs no world. {@link #NONE} means
 * nothing qualified.
 */
public final class EclipseBladeTargeting {

    /**
     * Sentinel returned when no hitbox qualifies.
     */
    public static final int NONE = -1;

    /** Uniform hitbox inflation (blocks) so near-misses still lock. */
    public static final double AIM_ASSIST = 0.5;

    /**
     * Fallback cone width (cos ≈ 25.8°): used only when no hitbox intersects the ray. Tight enough that
     * looking well away from every candidate selects nothing.
     */
    public static final double FALLBACK_COS = 0.9;

    private EclipseBladeTargeting() {}

    /**
     * @param eye       the player's eye position
     * @param look      unit-length facing direction
     * @param reach     ray length
     * @param hitboxes  one box per candidate; {@code null} entries are skipped
     * @return index of the hitbox whose ray entry point is nearest the eye, or {@link #NONE}
     */
    public static int pickAlongRay(Vec3 eye, Vec3 look, double reach, List<AABB> hitboxes) {
        // A reach of zero or less selects nothing.
        if (reach <= 0.0) return NONE;
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        int best = NONE;
        double bestDistSq = Double.MAX_VALUE;
        for (int i = 0; i < hitboxes.size(); i++) {
            AABB box = hitboxes.get(i);
            if (box == null) continue;
            // Each box is inflated before the clip, so a ray passing up to 0.5 blocks outside a
            // hitbox still locks.
            Optional<Vec3> hit = box.m_82400_(AIM_ASSIST).m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            // rank by the entry point, not the box center
            double distSq = eye.m_82557_(hit.get());
            // Strict less-than means that on a tie, the earlier index wins.
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = i;
            }
        }
        return best;
    }

    /** Nearest hitbox held in an axis-free facing cone. Fallback only (see {@link #pick}). */
    public static int pickInCone(Vec3 eye, Vec3 look, double range, List<AABB> hitboxes) {
        int best = NONE;
        double bestRank = Double.MAX_VALUE;
        double rangeSq = range * range;
        for (int i = 0; i < hitboxes.size(); i++) {
            AABB box = hitboxes.get(i);
            if (box == null) continue;
            Vec3 center = box.m_82399_();
            double distSq = eye.m_82557_(center);
            // Range is measured to the box centre, not the nearest face.
            if (distSq > rangeSq) continue;
            // close-range forgiveness: a candidate whose inflated hitbox encloses the eye is always "held"
            boolean engulfed = box.m_82400_(AIM_ASSIST).m_82390_(eye);
            // The facing test is the cosine between look and the unit vector to the centre: 0.9
            // admits about 25.8° off-axis.
            if (!engulfed && look.m_82526_(center.m_82546_(eye).m_82541_()) < FALLBACK_COS) continue;
            // An engulfed candidate ranks 0 and so beats any cone candidate; among several
            // engulfed boxes the first wins.
            double rank = engulfed ? 0.0 : distSq;
            if (rank < bestRank) {
                bestRank = rank;
                best = i;
            }
        }
        return best;
    }

    /** Ray pick first; the cone pick only when the ray touches nothing. */
    public static int pick(Vec3 eye, Vec3 look, double rayReach, double coneRange, List<AABB> hitboxes) {
        int onRay = pickAlongRay(eye, look, rayReach, hitboxes);
        // Falls back to the cone only when the ray found nothing.
        return onRay != NONE ? onRay : pickInCone(eye, look, coneRange, hitboxes);
    }
}
