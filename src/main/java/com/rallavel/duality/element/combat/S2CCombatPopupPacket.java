package com.rallavel.duality.element.combat;

import com.rallavel.duality.element.combat.client.ClientCombatFeedback;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Floating combat popup for an entity: text, {@link CombatFeedbackManager.PopupType} ordinal,
 * value and the world position to show it at.
 */
public record S2CCombatPopupPacket(int entityId, String text, int typeOrdinal, float value,
                                   double x, double y, double z) {

    /**
     * Fields are written in declaration order; decode reads them back in the same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.m_130070_(text);
        // Sent as an ordinal, so the PopupType constant order must match on both sides.
        buf.writeInt(typeOrdinal);
        buf.writeFloat(value);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    public static S2CCombatPopupPacket decode(FriendlyByteBuf buf) {
        // Constructor arguments are evaluated left to right, so these reads run in the same order
        // as the writes in encode.
        return new S2CCombatPopupPacket(buf.readInt(), buf.m_130277_(), buf.readInt(),
                buf.readFloat(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(S2CCombatPopupPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread; DistExecutor keeps ClientCombatFeedback from loading on a
        // dedicated server.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ClientCombatFeedback.handlePopup(msg)));
        // Marked handled at once; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
