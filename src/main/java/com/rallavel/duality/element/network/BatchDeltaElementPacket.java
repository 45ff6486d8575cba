/*
 * Groups several DeltaElementPacket deltas into one message. encode writes the count and then each
 * delta through DeltaElementPacket.encode, and decode reads them back in the same order. handle
 * replays every delta on the client through ClientElementCache.handleDelta, keeping list order.
 * The list is fixed once constructed.
 */
package com.rallavel.duality.element.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Batch variant of {@link DeltaElementPacket} to reduce packet spam when multiple mutations land in the same window.
 *
 * <p>Thread Safety: Immutable data holder after construction.</p>
 *
 * @implNote Client handler enqueues work on the client main thread.
 */
public final class BatchDeltaElementPacket {

    private final List<DeltaElementPacket> packets;

    public BatchDeltaElementPacket(List<DeltaElementPacket> packets) {
        // A null list becomes an empty batch, which encodes as a count of 0.
        // Collections.unmodifiableList wraps the caller's list as a read-only view rather than
        // copying it.
        this.packets = packets == null ? Collections.emptyList() : Collections.unmodifiableList(packets);
    }

    public List<DeltaElementPacket> getPackets() {
        return packets;
    }

    public static void encode(BatchDeltaElementPacket batch, FriendlyByteBuf buf) {
        // The count must come before the entries, because decode sizes its loop from it.
        buf.m_130130_(batch.packets.size());
        for (DeltaElementPacket p : batch.packets) {
            DeltaElementPacket.encode(p, buf);
        }
    }

    public static BatchDeltaElementPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // Capacity comes from the count read off the buffer, so the list is sized once for all
        // entries.
        List<DeltaElementPacket> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(DeltaElementPacket.decode(buf));
        }
        return new BatchDeltaElementPacket(list);
    }

    public static void handle(BatchDeltaElementPacket batch, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the loop onto the main thread. DistExecutor runs the inner runnable
        // only on the client dist; on the server nothing is applied.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> {
                    // Deltas apply in list order, so a later change to the same entity and element
                    // overrides an earlier one in the batch.
                    for (DeltaElementPacket packet : batch.getPackets()) {
                        com.rallavel.duality.element.client.ClientElementCache.handleDelta(packet.getEntityUuid(),
                                packet.getElementId(),
                                packet.getAction(),
                                packet.getAfflictionData());
                    }
                }
        ));
        // The packet is marked handled right away, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
