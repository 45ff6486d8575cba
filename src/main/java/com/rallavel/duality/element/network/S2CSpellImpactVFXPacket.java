/*
 * Tells the client to play a skill's element-specific impact effect at a world point. The record
 * carries the coordinates and the element and skill ids, encode and decode share a fixed field
 * order, and handle queues the call to ClientElementNetworkHandler on the main thread.
 */
package com.rallavel.duality.element.network;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * Plays the per-element impact VFX of a skill at the given position on the client.
 */
public record S2CSpellImpactVFXPacket(double x, double y, double z,
                                      ResourceLocation elementId,
                                      ResourceLocation skillId) {

    /**
     * Both ids are required, so a missing id fails at construction, including in decode.
     */
    public S2CSpellImpactVFXPacket {
        Objects.requireNonNull(elementId, "Element ID cannot be null in S2CSpellImpactVFXPacket");
        Objects.requireNonNull(skillId, "Skill ID cannot be null in S2CSpellImpactVFXPacket");
    }

    /**
     * Coordinates go first as three doubles, then the element id, then the skill id; decode
     * mirrors this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130085_(elementId);
        buf.m_130085_(skillId);
    }

    public static S2CSpellImpactVFXPacket decode(FriendlyByteBuf buf) {
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        ResourceLocation elementId = buf.m_130281_();
        ResourceLocation skillId = buf.m_130281_();
        return new S2CSpellImpactVFXPacket(x, y, z, elementId, skillId);
    }

    public static void handle(S2CSpellImpactVFXPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientElementNetworkHandler.handleSpellImpactVFX(msg));
        ctx.get().setPacketHandled(true);
    }
}
