package com.rallavel.duality.network;

import com.rallavel.duality.balance.BalanceManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: the player pressed the Equinox Slash key. All checks (relic, cooldown,
 * active balance break) are done by {@link BalanceManager#executeEquinoxSlash}.
 */
public class EquinoxSlashPacket {
    /** Carries no fields; the packet itself is the request. */
    public EquinoxSlashPacket() {}

    /**
     * Nothing is written and decode reads nothing, so the packet body is empty.
     */
    public static void encode(EquinoxSlashPacket msg, FriendlyByteBuf buf) {}
    public static EquinoxSlashPacket decode(FriendlyByteBuf buf) { return new EquinoxSlashPacket(); }

    public static void handle(EquinoxSlashPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the server thread so capability and world access stay off the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player there is nobody to act for, so the slash is dropped.
            if (player == null) return;
            BalanceManager.executeEquinoxSlash(player);
        });
        // Marked handled at once; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
