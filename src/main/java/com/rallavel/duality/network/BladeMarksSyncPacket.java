/*
 * Syncs one entity's per-hit mark flags to the client, either replacing the client's stored marks
 * or clearing them. The constructor folds a null list into a flag plus an empty list. Encode
 * writes the flag before any marks, and decode reads the same layout back before handle applies it
 * on the main thread.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.hud.BladeMarksClientData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet: sends blade hit mark data to client for HUD display.
 * Each boolean tells whether the hit at that index has a mark.
 */
public class BladeMarksSyncPacket {

    private final int entityId;
    private final boolean hasMarks;
    private final List<Boolean> marks;

    /** If marks is null, clears the cache for this entity. */
    public BladeMarksSyncPacket(int entityId, List<Boolean> marks) {
        this.entityId = entityId;
        // The flag, not the list, separates clearing from setting: an empty non-null list still
        // sets zero marks instead of clearing.
        this.hasMarks = marks != null;
        this.marks = marks != null ? marks : List.of();
    }

    public static void encode(BladeMarksSyncPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.writeBoolean(packet.hasMarks);
        // The layout is id, flag, then a count and one boolean per mark, written only when
        // flagged. For example, marks [true, false] for id 7 write 7, true, 2, true, false.
        if (packet.hasMarks) {
            buf.writeInt(packet.marks.size());
            for (Boolean b : packet.marks) {
                buf.writeBoolean(b);
            }
        }
    }

    public static BladeMarksSyncPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        boolean hasMarks = buf.readBoolean();
        List<Boolean> marks = null;
        if (hasMarks) {
            int size = buf.readInt();
            marks = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                marks.add(buf.readBoolean());
            }
        }
        return new BladeMarksSyncPacket(entityId, marks);
    }

    public static void handle(BladeMarksSyncPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (packet.hasMarks) {
                BladeMarksClientData.setMarks(packet.entityId, packet.marks);
            } else {
                BladeMarksClientData.clearMarks(packet.entityId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
