/*
 * A full list of affliction snapshots for one entity, stamped with server game time. encode writes
 * the entity id, UUID, time, count and then each AfflictionSnapshot; decode reads them in exactly
 * that order. handle queues ClientElementNetworkHandler.handleElementSnapshot on the main thread.
 * The compact constructor normalises null inputs so encode always has values to write.
 */
package com.rallavel.duality.element.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Full snapshot packet for all active afflictions on an entity.
 * 
 * <p>Network format:</p>
 * <ul>
 *   <li>entityId: varint</li>
 *   <li>entityUuid: UUID (16 bytes)</li>
 *   <li>serverGameTime: long (8 bytes)</li>
 *   <li>snapshotCount: varint</li>
 *   <li>snapshots[]: {@link AfflictionSnapshot}</li>
 * </ul>
 * 
 * <p>Thread Safety: Immutable record - thread-safe after construction.</p>
 * 
 */
public record ElementSnapshotPacket(
        int entityId,
        UUID entityUuid,
        List<AfflictionSnapshot> snapshots,
        long serverGameTime
) {
    /**
     * Takes no UUID and delegates with the same fixed UUID that the compact constructor uses for
     * null.
     */
    public ElementSnapshotPacket(int entityId, List<AfflictionSnapshot> snapshots, long serverGameTime) {
        this(entityId, new UUID(0L, 0L), snapshots, serverGameTime);
    }

    public ElementSnapshotPacket {
        // A null UUID is replaced, so encode never writes a null UUID.
        entityUuid = entityUuid == null ? new UUID(0L, 0L) : entityUuid;
        // A null list becomes empty (count 0). Otherwise the list is a read-only view of the
        // caller's list.
        snapshots = snapshots == null ? Collections.emptyList() : Collections.unmodifiableList(snapshots);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130077_(entityUuid);
        buf.m_130103_(serverGameTime);
        // The count sits between the time and the entries, and decode depends on that position.
        buf.m_130130_(snapshots.size());
        for (AfflictionSnapshot snap : snapshots) {
            snap.encode(buf);
        }
    }

    public static ElementSnapshotPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        UUID entityUuid = buf.m_130259_();
        long time = buf.m_130258_();
        int size = buf.m_130242_();
        
        // For example, a count of 3 gives three AfflictionSnapshot.decode calls, each reading its
        // five fields in turn.
        List<AfflictionSnapshot> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(AfflictionSnapshot.decode(buf));
        }
        return new ElementSnapshotPacket(entityId, entityUuid, list, time);
    }

    public static void handle(ElementSnapshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Work is queued so the cache update runs on the main thread, not on the network thread.
        ctx.get().enqueueWork(() ->
            ClientElementNetworkHandler.handleElementSnapshot(msg)
        );
        // Marked handled immediately, before the queued update runs.
        ctx.get().setPacketHandled(true);
    }
}
