/*
 * Runs the Solar Eclipse world event on DualityWorldEvent's timer. It logs its start and end to
 * WorldMemoryData, completes the eclipse codex chronicle entry at start, and alerts the players
 * from level.m_6907_() by chat and notification packet. While active it only spawns particles
 * around players and touches neither mobs nor players.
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
import net.minecraftforge.network.PacketDistributor;

public class EclipseEvent extends DualityWorldEvent {

    public EclipseEvent() {
        // With 7200 ticks there are 180 particle pulses, one at each remaining count divisible by
        // 40.
        super("eclipse", 7200);
    }

    @Override
    protected void onStart(ServerLevel level) {
        long gameTime = level.m_46467_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        worldMemory.recordEvent("eclipse_started");
        worldMemory.addChronicleEntry("The Total Eclipse", "The sun was shrouded in absolute darkness.", gameTime);

        // The codex entry is completed at start, so it is recorded even if the event is later
        // stopped early or reset.
        CodexMemoryData codexMemory = CodexMemoryData.get(level);
        codexMemory.completeEntry("eclipse", CodexCategory.CHRONICLE);

        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_("§8§l[WORLD EVENT] The sun is shrouded in darkness... Solar Eclipse has begun."));

            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CDiscoveryNotificationPacket("SOLAR ECLIPSE", "The Sun Shrouded in Shadow", 0x555555)
            );
        }
    }

    @Override
    protected void onTick(ServerLevel level, int remainingTicks) {
        if (remainingTicks % 40 == 0) {
            for (ServerPlayer player : level.m_6907_()) {
                double px = player.m_20185_();
                double py = player.m_20186_() + 1.0;
                double pz = player.m_20189_();

                // Four particles per pulse are scattered by (r - 0.5) * 6.0 on x and z and by r *
                // 2.0 above py; r = 0.25 gives -1.5 blocks on x and +0.5 on y.
                level.m_8767_(ParticleTypes.f_123762_, px + (level.f_46441_.m_188500_() - 0.5) * 6.0, py + (level.f_46441_.m_188500_() * 2.0), pz + (level.f_46441_.m_188500_() - 0.5) * 6.0, 4, 0.1, 0.1, 0.1, 0.01);
            }
        }
    }

    @Override
    protected void onEnd(ServerLevel level) {
        // The consequence key is written here, which stop reaches whether the timer ran out or
        // stop was called directly.
        long gameTime = level.m_46467_();
        WorldMemoryData worldMemory = WorldMemoryData.get(level);
        worldMemory.recordEvent("eclipse_consequence_shadowed");
        worldMemory.addChronicleEntry("The Sun Returns", "The eclipse passed, and light reclaimed the sky.", gameTime);

        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_("§fLight returns to the realm. The Eclipse has concluded."));

            ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2CDiscoveryNotificationPacket("EVENT CONCLUDED", "The Sun Reclaims the Sky", 0x555555)
            );
        }
    }
}
