/*
 * Runs the Blood Moon world event on DualityWorldEvent's timer. onStart writes a start record and
 * chronicle entry to WorldMemoryData, completes the blood_moon codex chronicle entry, and alerts
 * the players from level.m_6907_() by chat and notification packet. While the event is active,
 * onTick pulses every 40 ticks with particles near each player and effects on nearby monsters, and
 * onEnd records the cursed aftermath and sends a closing message.
 */
package com.rallavel.duality.worldevent;

import com.rallavel.duality.codex.CodexCategory;
import com.rallavel.duality.codex.CodexMemoryData;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.network.S2CDiscoveryNotificationPacket;
import com.rallavel.duality.worldmemory.WorldMemoryData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.network.PacketDistributor;

public class BloodMoonEvent extends DualityWorldEvent {

    public BloodMoonEvent() {
        // With 7200 ticks, onTick sees remaining counts from 7200 down to 1, which gives 180
        // pulses at the multiples of 40.
        super("blood_moon", 7200);
    }

    @Override
    protected void onStart(ServerLevel level) {
        long gameTime = level.m_46467_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        worldMemory.recordEvent("blood_moon_started");
        worldMemory.addChronicleEntry("The Crimson Horizon", "A sinister Blood Moon rose over the realm.", gameTime);
        
        CodexMemoryData codexMemory = CodexMemoryData.get(level);
        codexMemory.completeEntry("blood_moon", CodexCategory.CHRONICLE);

        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_("§c§l[WORLD EVENT] The sky turns crimson... Blood Moon has begun."));

            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CDiscoveryNotificationPacket("BLOOD MOON", "The Crimson Horizon Rises", 0xFF0000)
            );
        }
    }

    @Override
    protected void onTick(ServerLevel level, int remainingTicks) {
        // remainingTicks starts at 7200, a multiple of 40, so the first pulse lands on the very
        // first tick.
        if (remainingTicks % 40 == 0) {
            for (ServerPlayer player : level.m_6907_()) {
                double px = player.m_20185_();
                double py = player.m_20186_() + 1.0;
                double pz = player.m_20189_();

                // Each of the three draws from level.f_46441_ shifts the spawn point; for a draw r
                // the horizontal offset is (r - 0.5) * 6.0, so r = 0.75 gives +1.5 blocks.
                level.m_8767_(ParticleTypes.f_123744_, px + (level.f_46441_.m_188500_() - 0.5) * 6.0, py + (level.f_46441_.m_188500_() * 2.0), pz + (level.f_46441_.m_188500_() - 0.5) * 6.0, 3, 0.1, 0.1, 0.1, 0.02);

                player.m_9236_().m_45976_(Monster.class, player.m_20191_().m_82400_(30.0)).forEach(mob -> {
                    // The 80-tick effects outlast the 40-tick gap between pulses, so monsters that
                    // stay in range keep them without a break; the two false flags make them
                    // non-ambient and without visible particles.
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80, 0, false, false));
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, 0, false, false));
                });
            }
        }
    }

    @Override
    protected void onEnd(ServerLevel level) {
        long gameTime = level.m_46467_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        // This key is written in onEnd, which stop calls whether the timer ran out or stop was
        // called directly.
        worldMemory.recordEvent("blood_moon_consequence_cursed");
        worldMemory.addChronicleEntry("Aftermath of the Blood Moon", "The crimson haze subsided, leaving cursed remnants upon the soil.", gameTime);

        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_("§eThe crimson haze fades... Cursed remnants linger on the land."));

            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CDiscoveryNotificationPacket("EVENT ENDED", "Blood Moon Cursed Remnants Linger", 0xCC0000)
            );
        }
    }
}
