package com.rallavel.duality.client.particle;

import com.rallavel.duality.balance.BalanceZone;
import com.rallavel.duality.client.hud.BalanceClientData;
import com.rallavel.duality.client.vfx.EntityParticleEmitter;
import com.rallavel.duality.registry.DualityConfig;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ambient balance particle band around the local player, emitted client-side.
 *
 * <p>Position model — a cylindrical aura around the player:
 * <ul>
 *   <li><b>Horizontal:</b> {@link #RING_RADIUS} around the player's axis.</li>
 *   <li><b>Vertical:</b> the ring is anchored to the feet, {@link #BAND_BOTTOM} above the
 *       player's Y. In first-person the top stays {@link #EYE_CLEARANCE} below the eye so
 *       particles do not cover the view; in third-person the top follows the bounding box
 *       height.</li>
 * </ul>
 *
 * <p>Particles are only emitted for the overload zones, for the leaning zones, and for
 * perfect balance while in combat. All emission routes through {@link EntityParticleEmitter}.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class BalanceParticleHandler {

    /** Horizontal distance of the ring from the player's axis (blocks). */
    static final double RING_RADIUS = 0.95;

    /** Height of the ring bottom above the player's feet. */
    static final double BAND_BOTTOM = 0.15;

    /**
     * Distance kept between the band's top and the player's eye in first-person.
     * Unused in third-person.
     */
    static final double EYE_CLEARANCE = 0.45;

    /** Floor on band height so the ring can never collapse onto the feet. */
    static final double MIN_BAND = 0.2;

    /**
     * Counts only ticks that reach the emission logic; the modulo gates below and the ring phase
     * both derive from it. Overflow after about two billion ticks makes it negative, and the
     * modulo tests then skip ticks because Java's remainder keeps the sign.
     */
    private static int tickCounter = 0;

    private BalanceParticleHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick; without the phase check every counter, gate and fade would advance
        // twice as fast.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        // While the game is paused nothing advances, so the break fade and ring rotation freeze
        // instead of jumping ahead.
        if (mc.m_91104_()) return;

        // Local animation lifecycles (break fade) run regardless of option toggles.
        BalanceClientData.tickBreakEffect();

        // Incremented before the suppression and config checks, so the rotation keeps moving while
        // particles are hidden and resumes at the same speed.
        tickCounter++;

        if (EntityParticleEmitter.suppressed(mc) || !enabled()) return;

        int balance = BalanceClientData.getBalance();
        BalanceZone zone = BalanceZone.fromValue(balance);
        Vec3 carry = EntityParticleEmitter.inheritedMotion(player);
        double bandTop = bandTop(mc, player);
        // 0.11 rad per tick is roughly 57 ticks, about three seconds, per full turn of the ring.
        double cycle = tickCounter * 0.11;

        switch (zone) {
            case LIGHT_OVERLOAD -> {
                // Bright motes climbing the band, every third tick.
                if (tickCounter % 3 == 0) {
                    // count() may return 0 when density is 0, in which case ring emits nothing.
                    ring(mc, player, carry, ParticleTypes.f_123810_, count(2), 0.020, cycle, bandTop);
                }
            }
            case DARK_OVERLOAD -> {
                // Two layers half a turn apart, every third tick.
                if (tickCounter % 3 == 0) {
                    ring(mc, player, carry, ParticleTypes.f_123762_, count(2), 0.010, cycle, bandTop);
                    // Offsetting the phase by PI places this layer's motes opposite the first
                    // layer's.
                    ring(mc, player, carry, ParticleTypes.f_123746_,
                            count(2), 0.010, cycle + Math.PI, bandTop);
                }
            }
            case PERFECT_BALANCE -> {
                // Only in combat: two rings half a turn apart.
                if (BalanceClientData.isInCombat() && tickCounter % 6 == 0) {
                    ring(mc, player, carry, ParticleTypes.f_123810_, count(2), 0.030, cycle, bandTop);
                    ring(mc, player, carry, ParticleTypes.f_123745_,
                            count(2), 0.030, cycle + Math.PI, bandTop);
                }
            }
            case LIGHT_LEANING, DARK_LEANING -> {
                // Sparse hint of the leaning side.
                if (tickCounter % 5 == 0) {
                    // One mote every fifth tick keeps the leaning zones visibly sparser than the
                    // overloads.
                    ring(mc, player, carry, ParticleTypes.f_123815_, count(1), 0.010, cycle, bandTop);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Emits one ring of {@code count} motes around the player's axis, feet-anchored:
     * even angular spread plus a slow sinusoidal height wobble scaled by {@code bandTop}.
     * Each mote inherits {@code carry} and rises with vertical speed {@code rise}.
     */
    private static void ring(@Nonnull Minecraft mc,
                             @Nonnull Player player,
                             @Nonnull Vec3 carry,
                             @Nonnull ParticleOptions type,
                             int count,
                             double rise,
                             double phase,
                             double bandTop) {
        for (int i = 0; i < count; i++) {
            // With count 2 the motes sit PI apart; Math.max guards the division when count is 0,
            // though the loop then never runs.
            double angle = phase + (Math.PI * 2.0 * i / Math.max(1, count));
            // Wobble stays within 0 to 1, so y ranges from BAND_BOTTOM up to BAND_BOTTOM + bandTop
            // above the feet.
            double wobble = 0.5 + 0.5 * Math.sin(phase * 0.7 + i * 1.7);
            double x = player.m_20185_() + Math.cos(angle) * RING_RADIUS;
            double y = player.m_20186_() + BAND_BOTTOM + wobble * bandTop;
            double z = player.m_20189_() + Math.sin(angle) * RING_RADIUS;
            EntityParticleEmitter.emit(mc, carry, type, x, y, z, 0.0, rise, 0.0, EntityParticleEmitter.DEFAULT_LIFETIME);
        }
    }

    /**
     * Top of the particle band for the current camera mode; see
     * {@link #bandTop(boolean, double, double)}.
     */
    private static double bandTop(@Nonnull Minecraft mc, @Nonnull Player player) {
        // The boolean is the camera type's first-person flag; eye and bounding-box heights come
        // from the player's current pose.
        return bandTop(mc.f_91066_.m_92176_().m_90612_(),
                player.m_20206_(), player.m_20192_());
    }

    /**
     * Top-of-band rule. Third-person returns {@code bbHeight * 1.05 - BAND_BOTTOM};
     * first-person returns {@code eyeHeight - EYE_CLEARANCE - BAND_BOTTOM}. Both are
     * floored at {@link #MIN_BAND}.
     */
    static double bandTop(boolean firstPerson, double bbHeight, double eyeHeight) {
        if (!firstPerson) {
            // Example: a 1.8-block player gives 1.8 * 1.05 - 0.15 = 1.74, so the ring top ends
            // just above the head.
            return Math.max(MIN_BAND, bbHeight * 1.05 - BAND_BOTTOM);
        }
        // Example: eye height 1.62 gives 1.62 - 0.45 - 0.15 = 1.02; when crouching or swimming a
        // low eye would go below 0.2 and is floored.
        return Math.max(MIN_BAND, eyeHeight - EYE_CLEARANCE - BAND_BOTTOM);
    }

    /**
     * Scales a base mote count by the density setting. Any positive density yields at least one
     * mote; e.g. base 2 at 0.3 rounds to 1, and at 1.6 rounds to 3.
     */
    private static int count(int base) {
        double density = density();
        if (density <= 0.0) return 0;
        return Math.max(1, (int) Math.round(base * density));
    }

    /** Defaults to enabled when the config spec has not been initialized yet. */
    private static boolean enabled() {
        return DualityConfig.balanceParticlesEnabled == null
                || DualityConfig.balanceParticlesEnabled.get();
    }

    /**
     * Falls back to full density before the config spec loads, mirroring enabled().
     */
    private static double density() {
        return DualityConfig.balanceParticleDensity != null
                ? DualityConfig.balanceParticleDensity.get() : 1.0;
    }
}
