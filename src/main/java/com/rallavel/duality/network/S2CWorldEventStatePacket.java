/*
 * Tells the client which world event id is active, or that none is, and stores the result in
 * ClientWorldEventState on the main thread of a client.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.ClientWorldEventState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Synced from server to client to know which world event is currently active.
 * Empty string = no active event.
 */
public class S2CWorldEventStatePacket {

    private final String eventId; // null = no event

    public S2CWorldEventStatePacket(String eventId) {
        this.eventId = eventId;
    }

    public static void encode(S2CWorldEventStatePacket msg, FriendlyByteBuf buf) {
        // Null goes on the wire as an empty string, and decode turns an empty string back into
        // null. An event id that is itself empty therefore arrives as no event.
        buf.m_130070_(msg.eventId != null ? msg.eventId : "");
    }

    public static S2CWorldEventStatePacket decode(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        return new S2CWorldEventStatePacket(id.isEmpty() ? null : id);
    }

    public static void handle(S2CWorldEventStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientWorldEventState.setActiveEvent(msg.eventId)));
        ctx.get().setPacketHandled(true);
    }
}
