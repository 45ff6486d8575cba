/*
 * Carries an empty client-to-server request that, on the server thread, cycles the sender's
 * duality state, but only if the sender has a relic equipped. The handler then tells
 * BalanceManager about the switch and stamps the combat timer with the current game time. Next it
 * plays a switch sound whose pitch depends on the new state and pushes the updated capability data
 * back to the client. Finally, if this world's saved memory has no "first_alignment_shift" event
 * yet, it records one chronicle entry. cycleState runs first so that the sound pitch and the sync
 * both see the new state.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.balance.BalanceManager;
import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.registry.ModSounds;
import com.rallavel.duality.state.DualityState;
import com.rallavel.duality.worldmemory.WorldMemoryData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: cycle the player's duality state.
 */
public class StateSwitchPacket {
    public StateSwitchPacket() {}

    /**
     * The packet has no fields, so encode writes nothing and decode builds a fresh instance; the
     * packet's arrival is the whole message.
     */
    public static void encode(StateSwitchPacket msg, FriendlyByteBuf buf) {}
    public static StateSwitchPacket decode(FriendlyByteBuf buf) { return new StateSwitchPacket(); }

    public static void handle(StateSwitchPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued so that capability, world and sound changes run on the main server thread rather
        // than the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
                // Without a relic the request is dropped: there is no state change, no sound and
                // no sync.
                if (!data.hasRelicEquipped()) return;
                data.cycleState();
                BalanceManager.onStateSwitch(player);
                // The stored value is the level's game time in ticks, so any later comparison
                // against it must also use ticks.
                data.setLastCombatTime(player.m_9236_().m_46467_()); // reset combat timer

                // Play switch sound on server, pitch depends on the new state
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.STATE_SWITCH.get(), SoundSource.PLAYERS, 0.6f, data.getActiveState() == DualityState.HOLY ? 1.5f : 0.5f);

                // Runs after cycleState, so the client receives the state the player just switched
                // to.
                ModNetwork.syncDualityData(player);

                // Trigger Chronicle: shifting alignment state for the first time
                WorldMemoryData worldMemory = WorldMemoryData.get(player.m_284548_());
                // The check and the record both use world-saved data, so this block runs once per
                // world, for whichever player shifts first.
                if (!worldMemory.hasEventOccurred("first_alignment_shift")) {
                    worldMemory.recordEvent("first_alignment_shift");
                    worldMemory.addChronicleEntry("Duality Awakening", "Shifted alignment state for the first time.", player.m_9236_().m_46467_());
                    ModNetwork.sendNotification(player, "NEW CHRONICLE ENTRY", "Duality Awakening", 0xFFCC);
                }
            });
        });
        // Marked handled straight away; the queued work runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}
