/*
 * Carries one text string from server to client. Handle queues work on the main thread, and on a
 * client alone that work passes the packet to ClientPacketHandler to show the whisper.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: sends a relic whisper message to the client.
 */
public class RelicWhisperPacket {

    private final String message;

    public RelicWhisperPacket(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }

    public static void encode(RelicWhisperPacket msg, FriendlyByteBuf buf) {
        // This write is paired with the string read in decode, which rebuilds the packet from that
        // one string.
        buf.m_130070_(msg.message);
    }

    public static RelicWhisperPacket decode(FriendlyByteBuf buf) {
        return new RelicWhisperPacket(buf.m_130277_());
    }

    public static void handle(RelicWhisperPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientPacketHandler.handleRelicWhisper(msg)));
        ctx.get().setPacketHandled(true);
    }
}
