/*
 * Draws flat, slowly rotating rings of particles around a center point for each active area
 * effect. draw stores an AreaState per profile id and clear drops it. tick must be called from
 * outside each client tick, because the class has no event handler of its own. On each call, tick
 * expires timed areas by wall-clock time and spawns every ring of the remaining areas through the
 * client level.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AreaRenderer {

    /**
     * Keyed by profile id string. Being a LinkedHashMap, tick visits areas in first-draw order,
     * and drawing the same id again replaces the state without moving its position.
     */
    private static final Map<String, AreaState> areas = new LinkedHashMap<>();
    private static final Random RNG = new Random();

    private AreaRenderer() {}

    /**
     * Drawing an id that is already active resets its start time and sets its phase back to 0, so
     * a timed area restarts its full duration.
     */
    public static void draw(VFXProfile profile, VFXContext context) {
        ParticleOptions particle = resolveParticle(profile.getParticlePreset());
        areas.put(profile.getId().toString(),
                new AreaState(profile, context, particle, System.currentTimeMillis()));
    }

    public static void clear(VFXProfile profile, VFXContext context) {
        areas.remove(profile.getId().toString());
    }

    public static void tick() {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        List<String> finished = new ArrayList<>();
        long now = System.currentTimeMillis();

        for (var entry : areas.entrySet()) {
            AreaState as = entry.getValue();
            // Persistent areas skip the expiry check and last until clear removes them.
            if (!as.profile.isPersistent()) {
                // 50 ms per tick
                int durationMs = as.profile.getDurationTicks() * 50;
                if (now - as.startedAt > durationMs) {
                    finished.add(entry.getKey());
                    continue;
                }
            }

            Vec3 center = getCenter(as);
            double radius = as.profile.getRadius();
            // Radius 10 gives max(1, 2) = 2 rings of max(8, 8) = 8 particles, at radii 5 and 10.
            // Any radius below 4 still gets one ring, and any radius up to 10 still gets 8
            // particles per ring.
            int ringCount = Math.max(1, (int) (radius / 4));
            int particlesPerRing = Math.max(8, (int) (radius * 0.8));

            for (int ring = 0; ring < ringCount; ring++) {
                double r = radius * (ring + 1) / ringCount;
                for (int i = 0; i < particlesPerRing; i++) {
                    // Adding phase rotates the whole pattern by 0.02 radians per tick.
                    double angle = 2 * Math.PI * i / particlesPerRing + as.phase;
                    double x = center.f_82479_ + Math.cos(angle) * r;
                    double z = center.f_82481_ + Math.sin(angle) * r;
                    // Each outer ring sits 0.02 higher than the one inside it, starting 0.05 above
                    // the center, and drifts upward at a random speed of 0.01 to 0.03.
                    level.m_7106_(as.particle, x, center.f_82480_ + 0.05 + ring * 0.02,
                            z, 0, 0.01 + RNG.nextDouble() * 0.02, 0);
                }
            }
            as.phase += 0.02;
        }

        // Keys are removed after the loop so the map is not changed while its entry set is being
        // iterated.
        for (String key : finished) areas.remove(key);
    }

    /**
     * Priority is fixed block position, then source entity, then player, then the Vec3.f_82478_
     * constant when the context has none of these.
     */
    private static Vec3 getCenter(AreaState as) {
        if (as.context.getPosition() != null) return Vec3.m_82512_(as.context.getPosition());
        if (as.context.getSourceEntity() != null) return as.context.getSourceEntity().m_20182_();
        if (as.context.getPlayer() != null) return as.context.getPlayer().m_20182_();
        return Vec3.f_82478_;
    }

    /**
     * A null or unknown preset gets the same type as "enchant". Several zone presets reuse the
     * types of the base presets.
     */
    private static ParticleOptions resolveParticle(String preset) {
        if (preset == null) return ParticleTypes.f_123809_;
        return switch (preset) {
            case "soul" -> ParticleTypes.f_123746_;
            case "flame" -> ParticleTypes.f_123744_;
            case "enchant" -> ParticleTypes.f_123809_;
            case "portal" -> ParticleTypes.f_123760_;
            case "end_rod" -> ParticleTypes.f_123810_;
            case "glow" -> ParticleTypes.f_175827_;
            case "electric_spark" -> ParticleTypes.f_175830_;
            case "soul_fire" -> ParticleTypes.f_123745_;
            case "dragon_breath" -> ParticleTypes.f_123799_;
            case "firework" -> ParticleTypes.f_123815_;

            case "safe_zone" -> ParticleTypes.f_123815_;
            case "arena" -> ParticleTypes.f_123809_;
            case "danger_zone" -> ParticleTypes.f_123745_;
            case "fire_zone" -> ParticleTypes.f_123744_;
            case "holy_zone" -> ParticleTypes.f_123810_;
            case "dark_zone" -> ParticleTypes.f_123746_;
            case "toxic_zone" -> ParticleTypes.f_123799_;
            default -> ParticleTypes.f_123809_;
        };
    }

    private static class AreaState {
        final VFXProfile profile;
        final VFXContext context;
        final ParticleOptions particle;
        final long startedAt;
        double phase;

        AreaState(VFXProfile profile, VFXContext context, ParticleOptions particle, long startedAt) {
            this.profile = profile;
            this.context = context;
            this.particle = particle;
            this.startedAt = startedAt;
            this.phase = 0;
        }
    }
}
