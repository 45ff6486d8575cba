package com.rallavel.duality.element.network;

import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet: Resistance profile snapshot (server -> client).
 *
 * Delivers an entity's resistance profile to clients.
 */
public record ResistanceSnapshotPacket(
    int entityId,
    ResistanceProfile profileSnapshot
) {

    public ResistanceSnapshotPacket {
        // The profile is required because encode writes it without a null check.
        Objects.requireNonNull(profileSnapshot, "ResistanceProfile snapshot cannot be null");
    }

    /**
     * Encode packet into buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        // The profile crosses the network as NBT, so toNBT and fromNBT must round-trip every field
        // the client needs.
        buf.m_130079_(profileSnapshot.toNBT());
    }

    /**
     * Decode packet from buffer.
     */
    public static ResistanceSnapshotPacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        CompoundTag tag = buf.m_130260_();
        // Rebuilt through fromNBT and then checked for null by the constructor.
        ResistanceProfile profile = ResistanceProfile.fromNBT(tag);
        return new ResistanceSnapshotPacket(id, profile);
    }

    /**
     * Handle packet on client thread.
     */
    public static void handle(ResistanceSnapshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientElementNetworkHandler.handleResistanceSnapshot(msg));
        ctx.get().setPacketHandled(true);
    }
}
