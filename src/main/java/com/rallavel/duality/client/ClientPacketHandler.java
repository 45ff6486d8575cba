/*
 * Applies server packets to client-side state. The duality and energy sync handlers copy packet
 * fields into the local player's PlayerDualityData capability. The balance-break and relic-whisper
 * handlers play visuals and particles around a player. The alignment handler writes scores, item
 * counts and dominance into AlignmentManager under the packet's player id. Handlers that need the
 * local player or client level return early when it is null, so a packet that arrives before
 * either exists is dropped.
 */
package com.rallavel.duality.client;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.alignment.PlayerAlignmentData;
import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.client.hud.BalanceClientData;
import com.rallavel.duality.network.BalanceBreakEffectPacket;
import com.rallavel.duality.network.RelicWhisperPacket;
import com.rallavel.duality.network.SyncAlignmentPacket;
import com.rallavel.duality.network.SyncDualityDataPacket;
import com.rallavel.duality.network.SyncEnergyPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side packet handler.
 *
 * Receives server packets and updates local capability/state.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandler {

    /**
     * Static-only holder; never instantiated.
     */
    private ClientPacketHandler() {}

    public static void handleSyncDualityData(SyncDualityDataPacket packet) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player yet, the packet is discarded rather than queued.
        if (player == null) return;

        // ifPresent leaves state untouched when the capability is not attached. Both fields are
        // set together from the same packet.
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent((PlayerDualityData data) -> {
            data.setRelicEquipped(packet.isRelicEquipped());
            data.setActiveState(packet.getActiveState());
        });
    }

    public static void handleSyncEnergy(SyncEnergyPacket packet) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        // Corruption and holy-hit count are overwritten with the server's values, not added to.
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent((PlayerDualityData data) -> {
            data.setSoulCorruption(packet.getCorruption());
            data.setHolyHitCount(packet.getHolyHits());
        });
    }

    public static void handleBalanceBreakEffect(BalanceBreakEffectPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        // Looks up the entity for the packet's player id in the client level. Anything that is not
        // a Player, including a failed lookup, ends the handler before any effect is triggered.
        Entity entity = level.m_6815_(packet.getPlayerId());
        if (!(entity instanceof Player player)) return;

        // Trigger BreakBurst visual
        BalanceClientData.triggerBreakEffect();

        // Spawn a ring of burst particles around the player
        for (int i = 0; i < 40; i++) {
            // 40 evenly spaced angles around a full circle, 9 degrees apart; i = 10 gives pi/2, a
            // quarter turn.
            double angle = Math.PI * 2 * i / 40;
            // Fixed ring radius, applied through cos to the first coordinate and sin to the third.
            double radius = 2.5;
            // Each of the 40 points gets one particle of each of two types at the same position
            // and with the same velocity, 80 particles in all.
            level.m_7106_(ParticleTypes.f_123810_,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + 1.0,
                    player.m_20189_() + Math.sin(angle) * radius,
                    0, 0.08, 0);
            level.m_7106_(ParticleTypes.f_123745_,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + 1.0,
                    player.m_20189_() + Math.sin(angle) * radius,
                    0, 0.08, 0);
        }
    }

    public static void handleRelicWhisper(RelicWhisperPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns before the message is shown if there is no local player.
        if (mc.f_91074_ == null) return;

        // Show as HUD text (action bar style, italic)
        mc.f_91074_.m_5661_(
                Component.m_237113_(packet.getMessage())
                        .m_130944_(ChatFormatting.ITALIC,
                                   ChatFormatting.GRAY),
                true);

        // Ambient whisper particles near player
        ClientLevel level = mc.f_91073_;
        // Stored in a local so the loop below uses one player reference.
        LocalPlayer p = mc.f_91074_;
        // If the level is null, the message has still been shown; only the particles are skipped.
        if (level != null) {
            for (int i = 0; i < 6; i++) {
                // The random offsets for each pair are drawn afresh on every iteration.
                double ox = (p.m_217043_().m_188500_() - 0.5) * 0.5;
                double oy = p.m_217043_().m_188500_() * 1.6;
                double oz = (p.m_217043_().m_188500_() - 0.5) * 0.5;
                level.m_7106_(ParticleTypes.f_123810_,
                        p.m_20185_() + ox, p.m_20186_() + oy, p.m_20189_() + oz,
                        0, 0.01, 0);
                // The second particle mirrors the first's horizontal offsets (-ox, -oz) at the
                // same height, so each pair sits on opposite sides of the player.
                level.m_7106_(ParticleTypes.f_123745_,
                        p.m_20185_() - ox, p.m_20186_() + oy, p.m_20189_() - oz,
                        0, 0.01, 0);
            }
        }
    }

    /**
     * Unlike the other handlers, this one does not require a local player; it updates whichever
     * player id the packet names.
     */
    public static void handleSyncAlignment(SyncAlignmentPacket packet) {
        // There is no null check, so AlignmentManager.get must return a data object for any id it
        // is given.
        PlayerAlignmentData data = AlignmentManager.get(packet.getPlayerId());
        data.setScores(packet.getLightScore(), packet.getDarkScore(),
                       packet.getBalanceScore(), packet.getEffectiveDiff());
        // Scores and item counts are set in two calls, so another reader could briefly see new
        // scores alongside the old counts.
        data.setItemCounts(packet.getLightItems(), packet.getDarkItems(), packet.getBalanceItems());
        // Update client-side dominance reference
        AlignmentManager.setClientDominance(
                packet.getPlayerId(), packet.getDominance());
    }
}
