/*
 * Sends one entity's complete affliction state, identified by UUID and held as an NBT compound, to
 * the client, where ClientElementCache.handleFullSync applies it on the main thread.
 */
package com.rallavel.duality.element.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Full-sync packet: sends ALL of an entity's afflictions to the client.
 */
public final class SyncElementPacket {

    private final UUID entityUuid;
    private final CompoundTag data;

    public SyncElementPacket(UUID entityUuid, CompoundTag data) {
        this.entityUuid = entityUuid;
        // A null compound becomes an empty one, so encode always has a tag to write and the client
        // receives an empty state rather than null.
        this.data = data != null ? data : new CompoundTag();
    }

    public static void encode(SyncElementPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.entityUuid);
        buf.m_130079_(packet.data);
    }

    public static SyncElementPacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        CompoundTag data = buf.m_130260_();
        return new SyncElementPacket(uuid, data);
    }

    public static void handle(SyncElementPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // handleFullSync runs only on the client dist, after being queued to the main thread.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> com.rallavel.duality.element.client.ClientElementCache
                            .handleFullSync(packet.entityUuid, packet.data)
            );
        });
        ctx.setPacketHandled(true);
    }
}
