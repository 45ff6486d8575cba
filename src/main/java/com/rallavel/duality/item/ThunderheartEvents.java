/*
 * Runs a short server-side visual sequence after an empowered hit. schedule stores the target's
 * entity id, the current game time and the target's position as a tag in the attacking player's
 * persistent data, and the end-of-tick player handler plays it back. Each tick the handler derives
 * an age from the stored start and follows the target while that id still resolves to a living
 * entity; otherwise it uses the stored coordinates. Ages 0 to 7 draw a shrinking particle ring,
 * age 8 a charge burst, age 9 the release, and ages 10 and up or below zero remove the entry. One
 * pending sequence exists per player, and scheduling again overwrites it.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality")
public final class ThunderheartEvents {
    static final String KEY_PENDING = "duality_thunderheart_core";
    private static final String TARGET_ID = "target";
    private static final String START = "start";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String Z = "z";
    /**
     * Ages above this are dropped straight away. Age 10 itself passes that check and is removed by
     * the final branch instead.
     */
    private static final int RELEASE_TICKS = 10;

    private ThunderheartEvents() {
    }

    /**
     * Writes a new tag under the pending key, replacing any sequence still running for this
     * player.
     */
    static void schedule(ServerPlayer player, LivingEntity target) {
        CompoundTag core = new CompoundTag();
        core.m_128405_(TARGET_ID, target.m_19879_());
        core.m_128356_(START, player.m_9236_().m_46467_());
        core.m_128347_(X, target.m_20185_());
        core.m_128347_(Y, target.m_20186_());
        core.m_128347_(Z, target.m_20189_());
        player.getPersistentData().m_128365_(KEY_PENDING, core);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase and only server players, so each sequence advances once per
        // server tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128441_(KEY_PENDING)) {
            return;
        }

        CompoundTag core = persistent.m_128469_(KEY_PENDING);
        long age = player.m_9236_().m_46467_() - core.m_128454_(START);
        // A negative age means the level's clock is behind the stored start. The entry is
        // discarded rather than waiting for the clock to catch up.
        if (age < 0 || age > RELEASE_TICKS) {
            persistent.m_128473_(KEY_PENDING);
            return;
        }

        ServerLevel level = player.m_284548_();
        // Looked up by stored numeric id in the player's level. A null or non-living result falls
        // back to the scheduled coordinates.
        Entity stored = level.m_6815_(core.m_128451_(TARGET_ID));
        double x = core.m_128459_(X);
        double y = core.m_128459_(Y);
        double z = core.m_128459_(Z);
        // Follow the target if it is still loaded, otherwise use the stored position
        if (stored instanceof LivingEntity living) {
            x = living.m_20185_();
            y = living.m_20186_();
            z = living.m_20189_();
        }

        if (age == 0L) {
            level.m_6263_(null, x, y, z, ModSounds.THUNDERHEART_SURGE.get(), SoundSource.PLAYERS, 0.35F, 0.65F);
        }

        if (age < 8L) {
            // Worked example: the ring shrinks linearly from full size at age 0 to 22% at age 7. A
            // target of width 0.6 gives 1.08, which is floored to 1.5, so the radius reaches 0.33.
            // A height of 1.8 gives 1.62, and the core is drawn centred at half that height.
            double fraction = age / 7.0D;
            double radius = Math.max(1.5D, stored instanceof LivingEntity living
                    ? living.m_20205_() * 1.8D : 1.5D) * (1.0D - fraction * 0.78D);
            double height = Math.max(1.5D, stored instanceof LivingEntity living
                    ? living.m_20206_() * 0.9D : 1.5D);
            drawCore(level, x, y + height * 0.5D, z, radius, height, age);
            return;
        }

        if (age == 8L) {
            level.m_8767_(ParticleTypes.f_175827_, x, y + 0.8D, z, 16, 0.08D, 0.08D, 0.08D, 0.02D);
            level.m_6263_(null, x, y, z, ModSounds.THUNDERHEART_SURGE.get(), SoundSource.PLAYERS, 0.55F, 1.35F);
            return;
        }

        // The entry is not removed at age 9, so the next tick reaches age 10 and clears it in the
        // else branch.
        if (age == 9L) {
            release(level, x, y, z);
        } else {
            persistent.m_128473_(KEY_PENDING);
        }
    }

    /**
     * Draws 18 points that rotate 0.18 radians per tick, each bobbing vertically by up to 28% of
     * the height. Every third point, offset by age so the pattern shifts each tick, adds a second
     * particle at 72% of the radius. A small centre burst scales with radius and height.
     */
    private static void drawCore(ServerLevel level, double x, double y, double z,
                                 double radius, double height, long age) {
        int points = 18;
        for (int index = 0; index < points; index++) {
            double angle = (Math.PI * 2.0D * index / points) + age * 0.18D;
            double spiral = y + Math.sin(angle * 2.0D + age * 0.12D) * height * 0.28D;
            level.m_8767_(
                    ParticleTypes.f_123810_,
                    x + Math.cos(angle) * radius,
                    spiral,
                    z + Math.sin(angle) * radius,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.01D);
            if ((index + age) % 3L == 0L) {
                level.m_8767_(
                        ParticleTypes.f_175830_,
                        x + Math.cos(angle) * radius * 0.72D,
                        y + Math.sin(angle) * 2.0D * height * 0.2D,
                        z + Math.sin(angle) * radius * 0.72D,
                        1,
                        0.02D,
                        0.02D,
                        0.02D,
                        0.02D);
            }
        }
        level.m_8767_(
                ParticleTypes.f_175827_,
                x,
                y,
                z,
                5,
                radius * 0.22D,
                height * 0.18D,
                radius * 0.22D,
                0.01D);
    }

    /**
     * Burst is placed 0.8 above the given position, matching the age 8 charge particles.
     */
    private static void release(ServerLevel level, double x, double y, double z) {
        level.m_8767_(ParticleTypes.f_123747_, x, y + 0.8D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123815_, x, y + 0.8D, z, 24, 0.45D, 0.45D, 0.45D, 0.12D);
        level.m_8767_(ParticleTypes.f_175830_, x, y + 0.8D, z, 20, 0.75D, 0.75D, 0.75D, 0.08D);
        level.m_6263_(null, x, y, z, ModSounds.THUNDERHEART_SURGE.get(), SoundSource.PLAYERS, 0.95F, 1.05F);
    }
}
