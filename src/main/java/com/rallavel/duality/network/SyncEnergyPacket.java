/*
 * Sends the player's corruption and holy-hit counts from server to client as two VarInts. decode
 * reads them back in the same order into a new packet. handle forwards that packet to
 * ClientPacketHandler only on the client, on the main thread.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet that syncs the player's corruption and holy hit counts
 * to the client.
 */
public class SyncEnergyPacket {

    private final int corruption;
    private final int holyHits;

    public SyncEnergyPacket(int corruption, int holyHits) {
        this.corruption = corruption;
        this.holyHits = holyHits;
    }

    public int getCorruption() {
        return corruption;
    }

    public int getHolyHits() {
        return holyHits;
    }

    public static void encode(SyncEnergyPacket packet, FriendlyByteBuf buf) {
        // Written as VarInts, so small non-negative counts take fewer bytes than fixed ints.
        buf.m_130130_(packet.corruption);
        buf.m_130130_(packet.holyHits);
    }

    public static SyncEnergyPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so corruption is read before holyHits, matching
        // encode.
        return new SyncEnergyPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SyncEnergyPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The double supplier keeps ClientPacketHandler from being touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleSyncEnergy(packet)));
        ctx.get().setPacketHandled(true);
    }
}
