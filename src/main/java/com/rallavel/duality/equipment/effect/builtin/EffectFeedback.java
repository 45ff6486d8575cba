package com.rallavel.duality.equipment.effect.builtin;

import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared particle/sound lookups for the equipment effect types.
 *
 * <p>Keeps the {@link net.minecraft.core.particles.ParticleTypes} /
 * {@link net.minecraft.sounds.SoundEvents} knowledge in one place, so a type only
 * ever sees a short string token from params JSON and gets a resolved vanilla
 * instance back. Every helper is server-side.
 */
public final class EffectFeedback {

    private EffectFeedback() {}

    /** Resolve a particle token to a vanilla particle option; unknown tokens get a default. */
    public static @Nonnull ParticleOptions particle(@Nonnull String token) {
        // Token matching is case-insensitive; an empty or unknown token resolves to the default
        // particle, so callers can pass "" to mean default.
        return switch (token.toLowerCase(java.util.Locale.ROOT)) {
            case "flame" -> ParticleTypes.f_123744_;
            case "soul_flame" -> ParticleTypes.f_123745_;
            case "lava" -> ParticleTypes.f_123756_;
            case "snowflake" -> ParticleTypes.f_175821_;
            case "spark" -> ParticleTypes.f_175830_;
            case "light" -> ParticleTypes.f_123810_;
            case "shadow" -> ParticleTypes.f_235898_;
            case "smoke" -> ParticleTypes.f_123755_;
            case "portal" -> ParticleTypes.f_123789_;
            case "dragon_breath" -> ParticleTypes.f_123799_;
            case "enchant" -> ParticleTypes.f_123809_;
            case "heart" -> ParticleTypes.f_123750_;
            case "soul" -> ParticleTypes.f_123746_;
            case "totem" -> ParticleTypes.f_123767_;
            case "crit" -> ParticleTypes.f_123797_;
            default -> ParticleTypes.f_123808_;
        };
    }

    /** Resolve a sound token to a vanilla sound event; unknown tokens get a default. */
    public static @Nonnull SoundEvent sound(@Nonnull String token) {
        // Same fallback rule as particle: unknown tokens play the default sound rather than
        // nothing.
        return switch (token.toLowerCase(java.util.Locale.ROOT)) {
            case "detonate" -> SoundEvents.f_11913_;
            case "blast" -> SoundEvents.f_11892_;
            case "thunder" -> SoundEvents.f_12089_;
            case "shatter" -> SoundEvents.f_11983_;
            case "chime" -> SoundEvents.f_144243_;
            case "resonate" -> SoundEvents.f_276532_;
            case "ward" -> SoundEvents.f_12513_;
            case "shield" -> SoundEvents.f_12346_;
            case "drink" -> SoundEvents.f_11911_;
            case "beacon" -> SoundEvents.f_11736_;
            case "portal" -> SoundEvents.f_12288_;
            case "growl" -> SoundEvents.f_215777_;
            case "bell" -> SoundEvents.f_11700_;
            default -> SoundEvents.f_144245_;
        };
    }

    /** Small static pip at an entity's upper body — a passive "the proc fired" flourish. */
    public static void pip(@Nonnull ServerLevel level, @Nonnull Entity at, @Nonnull ParticleOptions particle) {
        // Offset to 60% of the entity's height so the pip sits at the upper body instead of the
        // feet.
        Vec3 pos = at.m_20182_().m_82520_(0.0, at.m_20206_() * 0.6, 0.0);
        // Two particles with 0.25 spread on each axis and speed 0.02 keep the flourish small.
        level.m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.25, 0.25, 0.25, 0.02);
    }

    /** A contained burst at a world point. */
    public static void burst(@Nonnull ServerLevel level, @Nonnull Vec3 center, @Nonnull ParticleOptions particle,
                              int count, double spread) {
        // Count is clamped to at least one; the vertical spread is halved so bursts stay flatter
        // than they are wide.
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, Math.max(1, count),
                spread, spread * 0.5, spread, 0.05);
    }

    /**
     * A ring of particles at a world point. Points are spaced around the XZ circle
     * at a fixed low height so it reads as a ground shockwave.
     */
    public static void ring(@Nonnull ServerLevel level, @Nonnull Vec3 center, @Nonnull ParticleOptions particle,
                             double radius, int points) {
        // At least 8 points so small requests still read as a circle; points 12 gives steps 30
        // degrees apart.
        int steps = Math.max(8, points);
        for (int i = 0; i < steps; i++) {
            double angle = (Math.PI * 2.0 / steps) * i;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            // Each point spawns one motionless particle 0.2 above the centre height, so the ring
            // does not drift.
            level.m_8767_(particle, x, center.f_82480_ + 0.2, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Play a world sound at a point, audible to nearby players. */
    public static void play(@Nonnull ServerLevel level, @Nonnull Vec3 at, @Nonnull SoundEvent sound,
                             float volume, float pitch) {
        // A null player means no player is excluded, so everyone nearby hears it, the wearer
        // included.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.PLAYERS, volume, pitch);
    }
}
