/*
 * Carries a cast input from client to server. encode and decode move slot index, release flag and
 * charge ticks in one fixed order, and handle queues PlayerSkillController.handleCastInput for the
 * sending player.
 */
package com.rallavel.duality.element.skill.network;

import com.rallavel.duality.element.skill.controller.PlayerSkillController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-Server network packet for casting an elemental skill.
 */
public record C2SCastSkillPacket(int slotIndex, boolean isRelease, int chargeTicks) {

    public static void encode(C2SCastSkillPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.slotIndex);
        buf.writeBoolean(pkt.isRelease);
        buf.writeInt(pkt.chargeTicks);
    }

    /**
     * Reads fields in exactly the order encode writes them, so changing either side alone would
     * misalign every field.
     */
    public static C2SCastSkillPacket decode(FriendlyByteBuf buf) {
        return new C2SCastSkillPacket(buf.readInt(), buf.readBoolean(), buf.readInt());
    }

    public static void handle(C2SCastSkillPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Input is dropped when the context carries no sending player.
            if (player != null) {
                PlayerSkillController.handleCastInput(
                        player,
                        pkt.slotIndex(),
                        pkt.isRelease(),
                        pkt.chargeTicks()
                );
            }
        });
        ctx.setPacketHandled(true);
    }
}
