/*
 * Announces an elemental reaction to clients with an entity id, a world position, the reaction id,
 * two element ids and a metadata tag. The compact constructor rejects null ids and supplies an
 * empty tag for null metadata. encode and decode move the fields in one fixed order, and handle
 * hands the decoded record to the client network handler on the game thread.
 */
package com.rallavel.duality.element.network;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet: Reaction triggered (server -> client).
 *
 * Notifies clients of an elemental reaction at a position, with the
 * reaction id, the two elements involved and a metadata tag.
 */
public record ReactionTriggeredPacket(
    int entityId,
    double x,
    double y,
    double z,
    ResourceLocation reactionId,
    ResourceLocation primaryElement,
    ResourceLocation secondaryElement,
    CompoundTag metadata
) {

    public ReactionTriggeredPacket {
        Objects.requireNonNull(reactionId, "Reaction ID cannot be null in ReactionTriggeredPacket");
        Objects.requireNonNull(primaryElement, "Primary element cannot be null in ReactionTriggeredPacket");
        Objects.requireNonNull(secondaryElement, "Secondary element cannot be null in ReactionTriggeredPacket");
        // Null metadata becomes an empty tag so encode always has a tag to write. The three ids
        // must be non-null because encode writes each one without a presence flag.
        metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
    }

    /**
     * Encode packet into buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130085_(reactionId);
        buf.m_130085_(primaryElement);
        buf.m_130085_(secondaryElement);
        buf.m_130079_(metadata);
    }

    /**
     * Decode packet from buffer.
     */
    public static ReactionTriggeredPacket decode(FriendlyByteBuf buf) {
        // Mirrors encode field for field. Because the record goes back through the constructor, a
        // null tag read from the buffer also ends up as an empty one.
        int id = buf.m_130242_();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        ResourceLocation reactionId = buf.m_130281_();
        ResourceLocation primary = buf.m_130281_();
        ResourceLocation secondary = buf.m_130281_();
        CompoundTag meta = buf.m_130260_();
        return new ReactionTriggeredPacket(id, x, y, z, reactionId, primary, secondary, meta);
    }

    /**
     * Handle packet on client thread.
     */
    public static void handle(ReactionTriggeredPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientElementNetworkHandler.handleReactionTriggered(msg));
        ctx.get().setPacketHandled(true);
    }
}
