/*
 * Carries a discovery notification's title, description and accent colour from server to client.
 * On the client, handle passes them to DiscoveryNotificationOverlay.showNotification. Encode
 * writes the two strings and then the colour as an int, and decode reads them back in that same
 * order, so changing one side means changing the other.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.gui.DiscoveryNotificationOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: shows a discovery toast (title, subtitle, accent colour) on the client.
 */
public class S2CDiscoveryNotificationPacket {

    private final String title;
    private final String description;
    /**
     * Sent as a plain int and passed to the overlay as it is.
     */
    private final int accentColor;

    public S2CDiscoveryNotificationPacket(String title, String description, int accentColor) {
        this.title = title;
        this.description = description;
        this.accentColor = accentColor;
    }

    public static void encode(S2CDiscoveryNotificationPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.title);
        buf.m_130070_(msg.description);
        buf.writeInt(msg.accentColor);
    }

    public static S2CDiscoveryNotificationPacket decode(FriendlyByteBuf buf) {
        return new S2CDiscoveryNotificationPacket(buf.m_130277_(), buf.m_130277_(), buf.readInt());
    }

    /**
     * Queued onto the main thread; DistExecutor keeps the overlay class from loading on a
     * dedicated server.
     */
    public static void handle(S2CDiscoveryNotificationPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> DiscoveryNotificationOverlay.showNotification(msg.title, msg.description, msg.accentColor)));
        // The packet is marked handled right away, while the overlay call itself runs later in the
        // queued task.
        ctx.get().setPacketHandled(true);
    }
}
