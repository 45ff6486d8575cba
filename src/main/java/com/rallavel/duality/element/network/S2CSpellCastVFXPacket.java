package com.rallavel.duality.element.network;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet: Spell cast visual effects (server -> client).
 *
 * Carries the caster, the element and the skill of a spell cast.
 */
public record S2CSpellCastVFXPacket(
    int casterEntityId,
    ResourceLocation elementId,
    ResourceLocation skillId
) {

    public S2CSpellCastVFXPacket {
        // Both ids are required because encode writes them without a null check.
        Objects.requireNonNull(elementId, "Element ID cannot be null in S2CSpellCastVFXPacket");
        Objects.requireNonNull(skillId, "Skill ID cannot be null in S2CSpellCastVFXPacket");
    }

    /**
     * Encode packet into buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(casterEntityId);
        buf.m_130085_(elementId);
        buf.m_130085_(skillId);
    }

    /**
     * Decode packet from buffer.
     */
    public static S2CSpellCastVFXPacket decode(FriendlyByteBuf buf) {
        // The caster is sent by network entity id, which only means something to a client that
        // already knows that entity.
        int casterId = buf.m_130242_();
        ResourceLocation elementId = buf.m_130281_();
        ResourceLocation skillId = buf.m_130281_();

        // Going back through the constructor applies the same non-null checks on the client side.
        return new S2CSpellCastVFXPacket(casterId, elementId, skillId);
    }

    /**
     * Handle packet on client thread.
     * Delegates to ClientElementNetworkHandler.
     */
    public static void handle(S2CSpellCastVFXPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientElementNetworkHandler.handleSpellCastVFX(msg));
        ctx.get().setPacketHandled(true);
    }
}
