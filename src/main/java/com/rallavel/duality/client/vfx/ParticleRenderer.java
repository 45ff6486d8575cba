/*
 * Spawns clusters of random particles for a profile, either once or repeatedly. emit resolves the
 * particle type, level, position and count. A looping profile is stored as a LoopState; any other
 * profile spawns a single burst at once. tickLoops must be called from outside each tick to
 * re-burst every stored loop until its tick budget runs out. stopLoop and clearAll end loops
 * early.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ParticleRenderer {

    /**
     * Active loops keyed by profile id string. Emitting a looping id again replaces its state and
     * restarts its count.
     */
    private static final Map<String, LoopState> loops = new HashMap<>();
    /**
     * Reused removal list so tickLoops allocates nothing per tick.
     */
    private static final List<String> FINISHED_BUFFER = new ArrayList<>();

    private static final Random RNG = new Random();

    private ParticleRenderer() {}

    public static void emit(VFXProfile profile, VFXContext context) {
        ParticleOptions particle = resolveParticle(profile.getParticlePreset());
        if (particle == null) return;

        Level level = getLevel(context);
        if (level == null) return;

        Vec3 pos = getPosition(context);
        // Count depends only on radius.
        int count = particleCount(profile, context);

        // Only looping profiles are kept; the others leave no state behind.
        if (profile.isLoop()) {
            // A duration below 1 is raised to 1, so a timed loop bursts at least once from
            // tickLoops.
            int duration = Math.max(1, profile.getDurationTicks());
            loops.put(profile.getId().toString(),
                    new LoopState(profile, context, particle, pos, count, duration));
        } else {
            spawnBurst(level, particle, pos, profile.getRadius(), count);
        }
    }

    /**
     * Offsets fall within ±radius on x and z and within [0, 0.6·radius) upward, so bursts spread
     * above the anchor, not below it. Speeds are small random drifts of at most 0.05 in each
     * direction.
     */
    private static void spawnBurst(Level level, ParticleOptions particle,
                                   Vec3 pos, double radius, int count) {
        for (int i = 0; i < count; i++) {
            double ox = (RNG.nextDouble() - 0.5) * radius * 2;
            double oy = RNG.nextDouble() * radius * 0.6;
            double oz = (RNG.nextDouble() - 0.5) * radius * 2;
            level.m_7106_(particle,
                    pos.f_82479_ + ox, pos.f_82480_ + oy, pos.f_82481_ + oz,
                    (RNG.nextDouble() - 0.5) * 0.1,
                    RNG.nextDouble() * 0.05,
                    (RNG.nextDouble() - 0.5) * 0.1);
        }
    }

    public static void tickLoops() {
        if (loops.isEmpty()) return;
        FINISHED_BUFFER.clear();
        for (var entry : loops.entrySet()) {
            LoopState ls = entry.getValue();
            // The check runs before the increment, so a duration of 5 gives five bursts, and the
            // loop is removed on the sixth call.
            if (!ls.profile.isPersistent() && ls.elapsedTicks >= ls.durationTicks) {
                FINISHED_BUFFER.add(entry.getKey());
                continue;
            }
            // The tick is counted even when no level is found below, so a timed loop still runs
            // down while nothing can be drawn.
            ls.elapsedTicks++;
            Level level = getLevel(ls.context);
            if (level == null) continue;

            Vec3 pos = ls.followPos();
            spawnBurst(level, ls.particle, pos, ls.profile.getRadius(), ls.count);
        }
        for (int i = 0; i < FINISHED_BUFFER.size(); i++) loops.remove(FINISHED_BUFFER.get(i));
    }

    public static void stopLoop(String profileId) { loops.remove(profileId); }
    public static void clearAll() { loops.clear(); FINISHED_BUFFER.clear(); }

    /**
     * A null or unknown preset gives the same type as "holy_spark". Several presets share one
     * type.
     */
    private static ParticleOptions resolveParticle(String preset) {
        if (preset == null) return ParticleTypes.f_123810_;

        return switch (preset) {
            case "holy_spark"   -> ParticleTypes.f_123810_;
            case "dark_mote"    -> ParticleTypes.f_123746_;
            case "flame"        -> ParticleTypes.f_123744_;

            case "enchant"        -> ParticleTypes.f_123809_;
            case "firework"       -> ParticleTypes.f_123815_;
            case "instant_effect" -> ParticleTypes.f_123751_;
            case "end_rod"        -> ParticleTypes.f_123810_;
            case "dragon_breath"  -> ParticleTypes.f_123799_;
            case "electric_spark" -> ParticleTypes.f_175830_;
            case "balance_spark"  -> ParticleTypes.f_123815_;
            case "epic_glow"      -> ParticleTypes.f_123809_;

            case "portal"       -> ParticleTypes.f_123760_;
            case "glow"         -> ParticleTypes.f_175827_;
            case "crit"         -> ParticleTypes.f_123797_;

            case "soul"         -> ParticleTypes.f_123746_;
            case "soul_fire"    -> ParticleTypes.f_123745_;

            case "witch"        -> ParticleTypes.f_123771_;
            case "magic_crit"   -> ParticleTypes.f_123808_;

            case "lava"         -> ParticleTypes.f_123756_;
            case "ash"          -> ParticleTypes.f_123783_;
            case "white_ash"    -> ParticleTypes.f_123790_;
            case "smoke"        -> ParticleTypes.f_123762_;
            case "large_smoke"  -> ParticleTypes.f_123755_;

            case "rain"         -> ParticleTypes.f_123761_;
            case "splash"       -> ParticleTypes.f_123769_;
            case "bubble"       -> ParticleTypes.f_123795_;
            case "snowflake"    -> ParticleTypes.f_175821_;
            case "spore"        -> ParticleTypes.f_175833_;
            case "note"         -> ParticleTypes.f_123758_;
            case "heart"        -> ParticleTypes.f_123750_;

            default             -> ParticleTypes.f_123810_;
        };
    }

    /**
     * Prefers the player's level when the context has a player, and otherwise uses the client's
     * level, which may be null.
     */
    private static Level getLevel(VFXContext c) {
        if (c.getPlayer() != null) return c.getPlayer().m_9236_();
        return Minecraft.m_91087_().f_91073_;
    }

    /**
     * The source entity comes first here, unlike AreaRenderer, which checks the block position
     * first.
     */
    private static Vec3 getPosition(VFXContext c) {
        if (c.getSourceEntity() != null) return c.getSourceEntity().m_20182_();
        if (c.getPosition() != null) return Vec3.m_82512_(c.getPosition());
        if (c.getPlayer() != null) return c.getPlayer().m_20182_();
        return Vec3.f_82478_;
    }

    private static int particleCount(VFXProfile profile, VFXContext context) {
        double r = profile.getRadius();
        // The comparisons are strict: radius 40 gives 20, radius 20 gives 12, and radius 16 or
        // less gives 6.
        return r > 32 ? 20 : r > 16 ? 12 : 6;
    }

    private static final class LoopState {
        final VFXProfile profile;
        final VFXContext context;
        final ParticleOptions particle;
        /**
         * Position captured once at emit time. A loop that does not follow its entity keeps
         * bursting here.
         */
        final Vec3 origin;
        final int count;
        final int durationTicks;
        int elapsedTicks;

        LoopState(VFXProfile profile, VFXContext context, ParticleOptions particle,
                  Vec3 origin, int count, int durationTicks) {
            this.profile = profile; this.context = context; this.particle = particle;
            this.origin = origin; this.count = count; this.durationTicks = durationTicks; this.elapsedTicks = 0;
        }

        /**
         * Tracks the source entity's current position only when the profile asks to follow and the
         * entity is present. Otherwise it returns the fixed origin.
         */
        Vec3 followPos() {
            if (profile.isFollowEntity() && context.getSourceEntity() != null)
                return context.getSourceEntity().m_20182_();
            return origin;
        }
    }
}
