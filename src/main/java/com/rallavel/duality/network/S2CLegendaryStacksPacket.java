/*
 * Carries five integer stack counts to the client, and on the main thread hands them to
 * LegendaryStacksClientData in a single call.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.hud.LegendaryStacksClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** S2C packet: sync 5 legendary relic stack counts to client. */
public class S2CLegendaryStacksPacket {
    private final int astral, ward, brace, seething, phantom;

    public S2CLegendaryStacksPacket(int astral, int ward, int brace, int seething, int phantom) {
        this.astral = astral; this.ward = ward; this.brace = brace;
        this.seething = seething; this.phantom = phantom;
    }

    /**
     * These accessors are package-private, so only classes in this package can read the counts.
     * Handle itself reads the fields directly.
     */
    int astral() { return astral; }
    int ward() { return ward; }
    int brace() { return brace; }
    int seething() { return seething; }
    int phantom() { return phantom; }

    public static void encode(S2CLegendaryStacksPacket packet, FriendlyByteBuf buf) {
        // The wire order is astral, ward, brace, seething, phantom, and decode depends on exactly
        // this order.
        buf.m_130130_(packet.astral); buf.m_130130_(packet.ward); buf.m_130130_(packet.brace);
        buf.m_130130_(packet.seething); buf.m_130130_(packet.phantom);
    }

    public static S2CLegendaryStacksPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the five reads fill the
        // parameters in the order encode wrote them. Reordering either side swaps values with no
        // error.
        return new S2CLegendaryStacksPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(S2CLegendaryStacksPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            LegendaryStacksClientData.set(
                packet.astral, packet.ward, packet.brace, packet.seething, packet.phantom));
        ctx.get().setPacketHandled(true);
    }
}
