/*
 * Carries a single entity id from server to client. Encode writes the id, decode rebuilds the
 * packet, and handle queues the work onto the main thread, where a client process alone passes the
 * packet to ClientPacketHandler to play the balance break effect.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: triggers the balance break effect on the client for the given player.
 */
public class BalanceBreakEffectPacket {

    private final int playerId;

    public BalanceBreakEffectPacket(int playerId) {
        this.playerId = playerId;
    }

    public int getPlayerId() { return playerId; }

    public static void encode(BalanceBreakEffectPacket msg, FriendlyByteBuf buf) {
        // The write here is paired with the read in decode, so changing either side alone
        // desynchronizes the stream.
        buf.m_130130_(msg.playerId);
    }

    public static BalanceBreakEffectPacket decode(FriendlyByteBuf buf) {
        return new BalanceBreakEffectPacket(buf.m_130242_());
    }

    public static void handle(BalanceBreakEffectPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandler.handleBalanceBreakEffect(msg)
            )
        );
        ctx.get().setPacketHandled(true);
    }
}
