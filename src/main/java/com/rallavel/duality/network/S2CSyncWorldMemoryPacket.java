/*
 * Ships one compound tag to the client, where handle stores it as the entire contents of a static
 * cache that ClientMemoryCache.getCache returns.
 */
package com.rallavel.duality.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Đồng bộ dữ liệu ghi nhớ thế giới từ Server -> Client.
 */
public class S2CSyncWorldMemoryPacket {

    private final CompoundTag memoryData;

    public S2CSyncWorldMemoryPacket(CompoundTag memoryData) {
        this.memoryData = memoryData;
    }

    public static void encode(S2CSyncWorldMemoryPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.memoryData);
    }

    public static S2CSyncWorldMemoryPacket decode(FriendlyByteBuf buf) {
        return new S2CSyncWorldMemoryPacket(buf.m_130260_());
    }

    public static void handle(S2CSyncWorldMemoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The update runs only on a client, so a server process never touches the static cache.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMemoryCache.updateCache(msg.memoryData)
        ));
        ctx.get().setPacketHandled(true);
    }

    // Nested class helper để lưu data ở Client
    public static class ClientMemoryCache {
        /**
         * Starts as an empty tag, so getCache returns a non-null tag even before any packet
         * arrives.
         */
        private static CompoundTag cachedData = new CompoundTag();

        public static void updateCache(CompoundTag tag) {
            // A null tag is ignored and the previous cache is kept. A non-null tag replaces the
            // stored reference outright, with no merge of old keys.
            if (tag != null) {
                cachedData = tag;
            }
        }

        public static CompoundTag getCache() {
            return cachedData;
        }
    }
}
