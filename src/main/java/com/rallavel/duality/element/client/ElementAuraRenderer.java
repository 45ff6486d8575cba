/*
 * Client-side particle auras for entities under element afflictions. At the end of each client
 * tick it walks every entity in the client world, keeps living ones that pass m_6084_() and lie
 * within range of the local player, and looks up their afflictions in the network
 * ClientElementCache. Each affliction then adds its own particle pattern, chosen by the element
 * key string and gated by a per-entity tick counter, and every particle is handed to
 * EntityParticleEmitter together with the entity's inherited motion.
 */
package com.rallavel.duality.element.client;

import com.rallavel.duality.client.vfx.EntityParticleEmitter;
import com.rallavel.duality.element.network.AfflictionSnapshot;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ElementAuraRenderer {

    /**
     * Held squared (32 × 32 = 1024) so it can be compared directly with the squared-distance value
     * from m_20280_ without a square root.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 32 * 32;

    private ElementAuraRenderer() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases; acting only on END keeps each aura
        // from spawning twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // Without a world or a local player there is nothing to iterate and no position to measure
        // range from.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Skip the aura pass entirely while the emitter is suppressed.
        if (EntityParticleEmitter.suppressed(mc)) return;

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (!living.m_6084_()) continue;
            if (mc.f_91074_.m_20280_(living) > MAX_RENDER_DISTANCE_SQR) continue;

            // Looks up by UUID first and, only when that returns nothing, by the m_19879_() value,
            // so an entity found under either key gets its aura.
            List<AfflictionSnapshot> afflictions =
                    com.rallavel.duality.element.network.ClientElementCache.getAfflictions(living.m_20148_());
            if (afflictions.isEmpty()) {
                afflictions = com.rallavel.duality.element.network.ClientElementCache.getAfflictions(living.m_19879_());
            }
            if (afflictions.isEmpty()) continue;

            // Motion inherited from the entity, passed on to every spawned particle.
            Vec3 carry = EntityParticleEmitter.inheritedMotion(living);
            // Several afflictions on one entity each add their own pattern in the same tick, all
            // sharing one carry vector.
            for (AfflictionSnapshot aura : afflictions) {
                renderAuraForElement(mc, living, aura.elementId().m_135815_(), carry);
            }
        }
    }

    /**
     * Every particle passes 8 as the last emit argument, so all aura calls share the same emitter
     * settings.
     */
    private static void spawn(@Nonnull Minecraft mc,
                              @Nonnull Vec3 carry,
                              @Nonnull ParticleOptions type,
                              double x, double y, double z,
                              double dx, double dy, double dz) {
        // All aura particles go through the shared emitter.
        EntityParticleEmitter.emit(mc, carry, type, x, y, z, dx, dy, dz, 8);
    }

    private static void renderAuraForElement(Minecraft mc, LivingEntity living,
                                             String element, @Nonnull Vec3 carry) {
        // Adding m_19879_() to f_19797_ shifts the phase per entity, so gates such as tick % 3
        // land on different ticks for entities whose values differ and their orbits start at
        // different angles.
        int tick = living.f_19797_ + living.m_19879_();

        double x = living.m_20185_();
        double y = living.m_20186_();
        double z = living.m_20189_();
        double height = living.m_20206_();
        // Scales with m_20205_() but never drops below 0.4: a value of 0.6 gives 0.42, while 0.5
        // gives 0.35 and is raised to 0.4.
        double radius = Math.max(0.4, living.m_20205_() * 0.7);

        // Keys are plain strings; any key not listed, including one with different case, falls
        // through to the default sparkle.
        switch (element) {
            case "fire" -> {
                // Every second tick two particles are placed on opposite sides of the circle
                // (angle + π); at 0.18 rad per tick one orbit takes about 35 ticks, and their
                // heights sway in opposite phase by ±0.25.
                if (tick % 2 == 0) {
                    double angle = tick * 0.18;
                    spawn(mc, carry, ParticleTypes.f_123744_,
                            x + Math.cos(angle) * radius,
                            y + height * 0.45 + Math.sin(tick * 0.1) * 0.25,
                            z + Math.sin(angle) * radius,
                            0.0, 0.02, 0.0);
                    spawn(mc, carry, ParticleTypes.f_175834_,
                            x + Math.cos(angle + Math.PI) * radius,
                            y + height * 0.35 + Math.sin(tick * 0.1 + Math.PI) * 0.25,
                            z + Math.sin(angle + Math.PI) * radius,
                            0.0, 0.015, 0.0);
                }
            }
            case "water" -> {
                if (tick % 3 == 0) {
                    double angle = tick * 0.12;
                    spawn(mc, carry, ParticleTypes.f_123803_,
                            x + Math.cos(angle) * radius,
                            y + height * 0.7,
                            z + Math.sin(angle) * radius,
                            0.0, 0.0, 0.0);
                    spawn(mc, carry, ParticleTypes.f_123804_,
                            x + Math.cos(angle + Math.PI) * radius,
                            y + height * 0.5,
                            z + Math.sin(angle + Math.PI) * radius,
                            0.0, -0.01, 0.0);
                }
            }
            // Two independent gates: the orbiting particle every third tick and a random one every
            // sixth, so on multiples of 6 both spawn; (Math.random() - 0.5) × radius places it
            // within ±radius/2 of the centre.
            case "ice" -> {
                if (tick % 3 == 0) {
                    double angle = tick * 0.10;
                    spawn(mc, carry, ParticleTypes.f_175821_,
                            x + Math.cos(angle) * radius,
                            y + height * 0.5 + Math.cos(tick * 0.15) * 0.2,
                            z + Math.sin(angle) * radius,
                            0.0, 0.005, 0.0);
                }
                if (tick % 6 == 0) {
                    spawn(mc, carry, ParticleTypes.f_123751_,
                            x + (Math.random() - 0.5) * radius,
                            y + Math.random() * height,
                            z + (Math.random() - 0.5) * radius,
                            0.0, 0.0, 0.0);
                }
            }
            case "lightning" -> {
                if (tick % 2 == 0) {
                    // Spread uses radius × 1.5, so offsets reach ±0.75 × radius, with a small
                    // random sideways drift of up to ±0.025 per axis.
                    spawn(mc, carry, ParticleTypes.f_175830_,
                            x + (Math.random() - 0.5) * (radius * 1.5),
                            y + Math.random() * height,
                            z + (Math.random() - 0.5) * (radius * 1.5),
                            (Math.random() - 0.5) * 0.05,
                            0.02,
                            (Math.random() - 0.5) * 0.05);
                }
            }
            case "nature" -> {
                if (tick % 3 == 0) {
                    double angle = tick * 0.15;
                    // (tick % 40) / 40.0 climbs from 0 to 39/40 of the height and then wraps, so
                    // this particle rises over 40 ticks; being sampled only on multiples of 3, it
                    // steps through a subset of those heights.
                    spawn(mc, carry, ParticleTypes.f_175833_,
                            x + Math.cos(angle) * radius,
                            y + (tick % 40) / 40.0 * height,
                            z + Math.sin(angle) * radius,
                            0.0, 0.02, 0.0);
                    spawn(mc, carry, ParticleTypes.f_123749_,
                            x + Math.cos(angle + Math.PI) * radius,
                            y + height * 0.3,
                            z + Math.sin(angle + Math.PI) * radius,
                            0.0, 0.01, 0.0);
                }
            }
            case "earth" -> {
                if (tick % 3 == 0) {
                    double angle = tick * 0.08;
                    // Both earth particles sit just above the feet at fixed offsets of 0.1 and
                    // 0.15, on the slowest orbit (0.08 rad per tick, about 79 ticks a turn).
                    spawn(mc, carry, ParticleTypes.f_123759_,
                            x + Math.cos(angle) * radius,
                            y + 0.1,
                            z + Math.sin(angle) * radius,
                            0.0, 0.01, 0.0);
                    spawn(mc, carry, ParticleTypes.f_123757_,
                            x + Math.cos(angle + Math.PI) * radius,
                            y + 0.15,
                            z + Math.sin(angle + Math.PI) * radius,
                            0.0, 0.02, 0.0);
                }
            }
            case "light" -> {
                if (tick % 3 == 0) {
                    double angle = tick * 0.12;
                    // Placed 0.25 above the entity's height on a circle shrunk to 0.8 × radius,
                    // forming a ring over the head.
                    spawn(mc, carry, ParticleTypes.f_123810_,
                            x + Math.cos(angle) * (radius * 0.8),
                            y + height + 0.25,
                            z + Math.sin(angle) * (radius * 0.8),
                            0.0, 0.01, 0.0);
                    spawn(mc, carry, ParticleTypes.f_175827_,
                            x + (Math.random() - 0.5) * radius,
                            y + Math.random() * height,
                            z + (Math.random() - 0.5) * radius,
                            0.0, 0.015, 0.0);
                }
            }
            case "darkness" -> {
                if (tick % 3 == 0) {
                    double angle = tick * 0.14;
                    // The velocity (−cos, −sin) × 0.02 points from the particle back toward the
                    // centre, so these particles drift inward from their 1.2 × radius ring.
                    spawn(mc, carry, ParticleTypes.f_123746_,
                            x + Math.cos(angle) * (radius * 1.2),
                            y + height * 0.5,
                            z + Math.sin(angle) * (radius * 1.2),
                            -Math.cos(angle) * 0.02, 0.01, -Math.sin(angle) * 0.02);
                    spawn(mc, carry, ParticleTypes.f_123789_,
                            x + (Math.random() - 0.5) * radius,
                            y + Math.random() * height,
                            z + (Math.random() - 0.5) * radius,
                            0.0, 0.0, 0.0);
                }
            }
            case "wind" -> {
                if (tick % 2 == 0) {
                    double angle = tick * 0.25;
                    // The velocity (−sin, cos) × 0.05 is the tangent of the circle at this angle,
                    // so particles are pushed along the direction of the orbit, as angle grows
                    // with tick.
                    spawn(mc, carry, ParticleTypes.f_123796_,
                            x + Math.cos(angle) * radius,
                            y + height * 0.45 + Math.sin(tick * 0.2) * 0.3,
                            z + Math.sin(angle) * radius,
                            -Math.sin(angle) * 0.05, 0.02, Math.cos(angle) * 0.05);
                }
            }
            default -> {
                // The fallback pattern is the sparsest, one random particle every fourth tick.
                if (tick % 4 == 0) {
                    spawn(mc, carry, ParticleTypes.f_123797_,
                            x + (Math.random() - 0.5) * radius,
                            y + Math.random() * height,
                            z + (Math.random() - 0.5) * radius,
                            0.0, 0.01, 0.0);
                }
            }
        }
    }
}
