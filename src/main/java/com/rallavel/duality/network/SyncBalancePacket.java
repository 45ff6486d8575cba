/*
 * Server-to-client packet that copies five balance values into the static BalanceClientData fields
 * the HUD reads: balance, break timer, break-active flag, equinox cooldown end and combat flag.
 * encode writes them in constructor order and decode reads them back in that same order. Unlike
 * the other sync packets here, handle calls the client statics directly rather than through
 * DistExecutor.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.client.hud.BalanceClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet that syncs all balance-related state to the client HUD.
 */
public class SyncBalancePacket {

    private final int balance;
    private final int balanceBreakTimer;
    private final boolean balanceBreakActive;
    private final long equinoxCooldownEnd;
    private final boolean inCombat;

    public SyncBalancePacket(int balance, int balanceBreakTimer, boolean balanceBreakActive, long equinoxCooldownEnd, boolean inCombat) {
        this.balance = balance;
        this.balanceBreakTimer = balanceBreakTimer;
        this.balanceBreakActive = balanceBreakActive;
        this.equinoxCooldownEnd = equinoxCooldownEnd;
        this.inCombat = inCombat;
    }

    public static void encode(SyncBalancePacket msg, FriendlyByteBuf buf) {
        // VarInt encoding: small non-negative values take fewer bytes, while a negative value
        // takes the full five bytes.
        buf.m_130130_(msg.balance);
        buf.m_130130_(msg.balanceBreakTimer);
        buf.writeBoolean(msg.balanceBreakActive);
        // The cooldown end is a long, so it is written as a VarLong.
        buf.m_130103_(msg.equinoxCooldownEnd);
        buf.writeBoolean(msg.inCombat);
    }

    public static SyncBalancePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in encode order: VarInt,
        // VarInt, boolean, VarLong, boolean.
        return new SyncBalancePacket(buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.m_130258_(), buf.readBoolean());
    }

    public static void handle(SyncBalancePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Each field is set on the client's main thread, so the HUD never reads these values from
        // the network thread.
        ctx.get().enqueueWork(() -> {
            BalanceClientData.setBalance(msg.balance);
            BalanceClientData.setBalanceBreakTimer(msg.balanceBreakTimer);
            BalanceClientData.setBalanceBreakActive(msg.balanceBreakActive);
            BalanceClientData.setEquinoxCooldownEnd(msg.equinoxCooldownEnd);
            BalanceClientData.setInCombat(msg.inCombat);
        });
        ctx.get().setPacketHandled(true);
    }
}
