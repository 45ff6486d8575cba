package com.rallavel.duality.element.skill.controller;

import com.rallavel.duality.element.skill.client.ClientSkillData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Syncs a player's skill state (vision, cast state ordinal, mana and ultimate energy) to the
 * client's {@link ClientSkillData}.
 */
public record S2CPlayerSkillStatePacket(String visionId, int castStateOrdinal,
                                        double currentMana, double maxMana,
                                        double ultimateEnergy) {

    /**
     * Fields are written in declaration order; decode reads them back in the same order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(visionId);
        // Ordinal of CastState, so its constant order must match on both sides; IDLE is 0.
        buf.writeInt(castStateOrdinal);
        buf.writeDouble(currentMana);
        buf.writeDouble(maxMana);
        buf.writeDouble(ultimateEnergy);
    }

    public static S2CPlayerSkillStatePacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads follow the write order in encode.
        return new S2CPlayerSkillStatePacket(buf.m_130277_(), buf.readInt(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(S2CPlayerSkillStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread; DistExecutor keeps ClientSkillData from loading on a dedicated
        // server.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ClientSkillData.updatePlayerState(msg)));
        // Marked handled at once; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
