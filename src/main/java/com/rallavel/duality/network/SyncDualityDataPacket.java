/*
 * Server-to-client packet carrying whether a relic is equipped and which duality state is active.
 * It is handed to ClientPacketHandler on the client only. A null state cannot be written as an
 * enum, so it travels as a HOLY placeholder plus a presence flag, and decode turns it back into
 * null.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.ClientPacketHandler;
import com.rallavel.duality.state.DualityState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet that syncs critical player duality capability data to the client.
 */
public class SyncDualityDataPacket {

    private final boolean relicEquipped;
    private final DualityState activeState;

    public SyncDualityDataPacket(boolean relicEquipped, DualityState activeState) {
        this.relicEquipped = relicEquipped;
        this.activeState = activeState;
    }

    public boolean isRelicEquipped() {
        return relicEquipped;
    }

    public DualityState getActiveState() {
        return activeState;
    }

    public static void encode(SyncDualityDataPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.relicEquipped);
        // Write a sentinel for null active state: if activeState == null, write HOLY as default
        buf.m_130068_(packet.activeState != null ? packet.activeState : DualityState.HOLY);
        // The flag comes after the enum, so decode must read the boolean, then the enum, then this
        // flag, in that order.
        buf.writeBoolean(packet.activeState != null);
    }

    public static SyncDualityDataPacket decode(FriendlyByteBuf buf) {
        boolean equipped = buf.readBoolean();
        DualityState state = buf.m_130066_(DualityState.class);
        boolean hasState = buf.readBoolean();
        // A real HOLY state arrives with hasState true, so it is kept apart from the placeholder.
        return new SyncDualityDataPacket(equipped, hasState ? state : null);
    }

    public static void handle(SyncDualityDataPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Dispatched only on the client, and wrapped so client-only classes are not referenced on
        // a server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleSyncDualityData(packet)));
        ctx.get().setPacketHandled(true);
    }
}
