package com.rallavel.duality.element.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Delta update packet for partial affliction change.
 * 
 * <p>Network format:</p>
 * <ul>
 *   <li>entityUuid: UUID (16 bytes)</li>
 *   <li>elementId: {@link ResourceLocation} (variable)</li>
 *   <li>action: enum (1 byte)</li>
 *   <li>nbtData: {@link CompoundTag} - affliction snapshot (empty if none)</li>
 * </ul>
 * 
 * <p>Thread Safety: Immutable after construction.</p>
 * 
 */
public final class DeltaElementPacket {

    /** Delta action types. */
    public enum Action {
        /** Affliction added to entity. */
        APPLIED((byte) 0),
        /** Affliction explicitly removed. */
        REMOVED((byte) 1),
        /** Affliction naturally expired. */
        EXPIRED((byte) 2),
        /** Affliction refreshed (timer reset). */
        REFRESHED((byte) 3),
        /** All afflictions cleared. */
        CLEARED((byte) 4);

        private final byte id;

        Action(byte id) {
            this.id = id;
        }

        public byte getId() {
            return id;
        }

        /** Unknown ids fall back to REMOVED. */
        public static Action fromId(byte id) {
            // Linear search over five values; ids are checked one by one against the byte written
            // by encode.
            for (Action a : values()) {
                if (a.id == id) return a;
            }
            // Any unknown id, for example a byte from a newer action list, is treated as a
            // removal.
            return REMOVED;
        }
    }

    private final UUID entityUuid;
    private final ResourceLocation elementId;
    private final Action action;
    private final CompoundTag afflictionData;

    /**
     * Creates delta element packet.
     * 
     * @param entityUuid Target entity UUID
     * @param elementId Element that changed
     * @param action Type of change
     * @param afflictionData Optional affliction state (null is replaced by an empty tag)
     */
    public DeltaElementPacket(UUID entityUuid, ResourceLocation elementId, Action action, CompoundTag afflictionData) {
        this.entityUuid = entityUuid;
        this.elementId = elementId;
        this.action = action;
        // Null data becomes an empty tag so encode always writes a tag and handlers never see
        // null.
        this.afflictionData = afflictionData == null ? new CompoundTag() : afflictionData;
    }

    // Accessors
    public UUID getEntityUuid() { return entityUuid; }
    public ResourceLocation getElementId() { return elementId; }
    public Action getAction() { return action; }
    public CompoundTag getAfflictionData() { return afflictionData; }

    // ========== Netcode ==========

    public static void encode(DeltaElementPacket packet, FriendlyByteBuf buf) {
        // Write order is UUID, element, one action byte, then tag; decode must read in the same
        // order.
        buf.m_130077_(packet.entityUuid);
        buf.m_130085_(packet.elementId);
        buf.writeByte(packet.action.getId());
        buf.m_130079_(packet.afflictionData);
    }

    public static DeltaElementPacket decode(FriendlyByteBuf buf) {
        UUID entityUuid = buf.m_130259_();
        ResourceLocation elementId = buf.m_130281_();
        // The action is one signed byte, so ids above 127 would read back negative and map to
        // REMOVED.
        Action action = Action.fromId(buf.readByte());
        CompoundTag afflictionData = buf.m_130260_();
        return new DeltaElementPacket(entityUuid, elementId, action, afflictionData);
    }

    /**
     * Client handler: process delta update.
     */
    public static void handle(DeltaElementPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> com.rallavel.duality.element.client.ClientElementCache.handleDelta(
                        packet.entityUuid,
                        packet.elementId,
                        packet.action,
                        packet.afflictionData
                )
        ));
        ctx.setPacketHandled(true);
    }
}
