package com.rallavel.duality.mob.rarity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side particle effects for mob rarity tiers.
 * Particle layers are additive with increasing visual level (0 = none).
 */
public final class MobRarityRenderer {

    /**
     * Horizontal radius of the level 5 wave ring; the level 4 ring uses a fixed radius of 1.0 and
     * the burst ring 1.5.
     */
    private static final double RING_RADIUS = 1.15;

    /** Call from server tick handler for each mob with rarity. */
    public static void tickParticles(LivingEntity entity, MobRarity rarity) {
        // Particles can only be spawned through a ServerLevel, so a client-side call returns
        // without doing anything.
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        int lvl = rarity.getVisualLevel();
        // Zero or negative visual levels draw nothing; each higher level adds its own layers on
        // top of all the lower ones.
        if (lvl <= 0) return;

        // Game time is shared by every mob in the level, so all rare mobs emit on the same ticks.
        // Each layer fires when time is a multiple of its period.
        long time = entity.m_9236_().m_46467_();
        // The centre sits at half the entity height, so the offsets below are measured from the
        // middle of the body and not from the feet.
        Vec3 center = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);

        // LEVEL 1: slow single particle above the mob
        if (lvl >= 1 && time % 30 == 0) {
            sl.m_8767_(ParticleTypes.f_123748_,
                center.f_82479_, center.f_82480_ + 0.8, center.f_82481_,
                1, 0.2, 0.3, 0.2, 0);
        }

        // LEVEL 2: small particles floating around the body
        if (lvl >= 2 && time % 12 == 0) {
            sl.m_8767_(ParticleTypes.f_123809_,
                center.f_82479_, center.f_82480_ + 0.5, center.f_82481_,
                2, 0.3, 0.5, 0.3, 0.02);
        }

        // LEVEL 3: body particles plus an occasional one at head height
        if (lvl >= 3 && time % 8 == 0) {
            sl.m_8767_(ParticleTypes.f_123799_,
                center.f_82479_, center.f_82480_ + 0.4, center.f_82481_,
                1, 0.35, 0.4, 0.35, 0.01);
            // Head height
            if (time % 16 == 0) {
                // This runs only inside the time % 8 branch, so it fires on every other body
                // pulse. For example, tick 16 fires and tick 24 does not.
                sl.m_8767_(ParticleTypes.f_123810_,
                    center.f_82479_, center.f_82480_ + 1.2, center.f_82481_,
                    1, 0.2, 0.1, 0.2, 0);
            }
        }

        // LEVEL 4: denser body particles + rotating ring of 4
        if (lvl >= 4) {
            if (time % 6 == 0) {
                sl.m_8767_(ParticleTypes.f_123745_,
                    center.f_82479_, center.f_82480_ + 0.3, center.f_82481_,
                    1, 0.4, 0.5, 0.4, 0.01);
            }
            // Rotating ring
            if (time % 20 == 0) {
                for (int i = 0; i < 4; i++) {
                    // The phase moves 0.05 rad per tick, and the ring fires every 20 ticks, so
                    // each burst is turned 1 rad from the last one.
                    double angle = (Math.PI * 2 * i) / 4.0 + time * 0.05;
                    double x = center.f_82479_ + Math.cos(angle) * 1.0;
                    double z = center.f_82481_ + Math.sin(angle) * 1.0;
                    sl.m_8767_(ParticleTypes.f_123810_,
                        x, center.f_82480_ + 0.3, z, 1, 0, 0.05, 0, 0);
                }
            }
        }

        // LEVEL 5: extra body layers, wavy ring of 6 and periodic burst ring of 8
        if (lvl >= 5) {
            if (time % 4 == 0) {
                sl.m_8767_(ParticleTypes.f_123745_,
                    center.f_82479_, center.f_82480_ + 0.2, center.f_82481_,
                    1, 0.5, 0.6, 0.5, 0.01);
                sl.m_8767_(ParticleTypes.f_123799_,
                    center.f_82479_, center.f_82480_ + 0.6, center.f_82481_,
                    1, 0.6, 0.5, 0.6, 0.005);
            }
            // Rotating ring with vertical wave
            if (time % 10 == 0) {
                for (int i = 0; i < 6; i++) {
                    // The ring is redrawn every 10 ticks and turns 0.8 rad (10 × 0.08) between
                    // draws.
                    double angle = (Math.PI * 2 * i) / 6.0 + time * 0.08;
                    double x = center.f_82479_ + Math.cos(angle) * RING_RADIUS;
                    double z = center.f_82481_ + Math.sin(angle) * RING_RADIUS;
                    // Height swings ±0.3 around 0.2 below the centre. Using angle * 3 gives three
                    // crests around the ring, and time * 0.1 moves the crests along between draws.
                    double y = center.f_82480_ - 0.2 + Math.sin(angle * 3 + time * 0.1) * 0.3;
                    sl.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0, 0, 0, 0);
                }
            }
            // Wide ring of 8
            if (time % 60 == 0) {
                for (int i = 0; i < 8; i++) {
                    // There is no time term here, so the eight points sit at the same fixed 45°
                    // steps every 60 ticks.
                    double a = Math.PI * 2 * i / 8.0;
                    sl.m_8767_(ParticleTypes.f_123809_,
                        center.f_82479_ + Math.cos(a) * 1.5, center.f_82480_ + 0.5, center.f_82481_ + Math.sin(a) * 1.5,
                        1, 0, 0.05, 0, 0);
                }
            }
        }
    }
}
