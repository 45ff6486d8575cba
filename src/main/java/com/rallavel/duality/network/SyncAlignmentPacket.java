/*
 * Carries a snapshot of one player's alignment from server to client, keyed by the player's UUID.
 * The snapshot holds three scores, an effective difference, three item counts, a dominance and a
 * current path. The constructor replaces a null dominance or path with BALANCED, so encode always
 * has a constant to write. decode reads the fields in exactly the order encode writes them. handle
 * passes the rebuilt packet to ClientPacketHandler, and only on the client.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.alignment.AlignmentType;
import com.rallavel.duality.client.ClientPacketHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: sync of the player's alignment data.
 */
public class SyncAlignmentPacket {

    /**
     * Written first on the wire, so it is also the first value decode reads.
     */
    private final UUID playerId;

    // Alignment scores
    private final int lightScore;
    private final int darkScore;
    private final int balanceScore;

    private final int effectiveDiff;

    // Item counts
    private final int lightItems;
    private final int darkItems;
    private final int balanceItems;

    private final AlignmentManager.Dominance dominance;
    private final AlignmentType currentPath;

    public SyncAlignmentPacket(UUID id,
                               int lightScore, int darkScore, int balanceScore,
                               int effectiveDiff,
                               int lightItems, int darkItems, int balanceItems,
                               AlignmentManager.Dominance dominance,
                               AlignmentType currentPath) {
        this.playerId     = id;
        this.lightScore   = lightScore;
        this.darkScore    = darkScore;
        this.balanceScore = balanceScore;
        this.effectiveDiff = effectiveDiff;
        this.lightItems   = lightItems;
        this.darkItems    = darkItems;
        this.balanceItems = balanceItems;
        // The fallback also applies to packets rebuilt by decode, since decode goes through this
        // constructor.
        this.dominance    = dominance != null ? dominance : AlignmentManager.Dominance.BALANCED;
        this.currentPath  = currentPath != null ? currentPath : AlignmentType.BALANCED;
    }

    public UUID getPlayerId()        { return playerId; }
    public int getLightScore()       { return lightScore; }
    public int getDarkScore()        { return darkScore; }
    public int getBalanceScore()     { return balanceScore; }
    public int getEffectiveDiff()   { return effectiveDiff; }
    public int getLightItems()       { return lightItems; }
    public int getDarkItems()        { return darkItems; }
    public int getBalanceItems()     { return balanceItems; }
    public AlignmentManager.Dominance getDominance() { return dominance; }
    public AlignmentType getCurrentPath()            { return currentPath; }

    /**
     * Wire order is the UUID, then seven fixed four-byte ints, then the two enums. Adding,
     * removing or reordering a field means changing encode and decode together, or every later
     * value shifts.
     */
    public static void encode(SyncAlignmentPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.writeInt(msg.lightScore);
        buf.writeInt(msg.darkScore);
        buf.writeInt(msg.balanceScore);
        buf.writeInt(msg.effectiveDiff);
        buf.writeInt(msg.lightItems);
        buf.writeInt(msg.darkItems);
        buf.writeInt(msg.balanceItems);
        // Enums are written by ordinal, so client and server need the same constant order in
        // Dominance and AlignmentType.
        buf.m_130068_(msg.dominance);
        buf.m_130068_(msg.currentPath);
    }

    public static SyncAlignmentPacket decode(FriendlyByteBuf buf) {
        // Each read is a separate local in declaration order, which keeps the read sequence
        // matching encode exactly.
        UUID pid         = buf.m_130259_();
        int light        = buf.readInt();
        int dark         = buf.readInt();
        int balance      = buf.readInt();
        int effDiff      = buf.readInt();
        int lightItems   = buf.readInt();
        int darkItems    = buf.readInt();
        int balanceItems = buf.readInt();
        // The enum class is passed so the ordinal read back maps to a constant of the right type.
        AlignmentManager.Dominance dom = buf.m_130066_(AlignmentManager.Dominance.class);
        AlignmentType path             = buf.m_130066_(AlignmentType.class);
        return new SyncAlignmentPacket(pid, light, dark, balance, effDiff,
                lightItems, darkItems, balanceItems, dom, path);
    }

    /**
     * DistExecutor runs the inner supplier only on the physical client. The double supplier keeps
     * ClientPacketHandler from being touched on a dedicated server.
     */
    public static void handle(SyncAlignmentPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleSyncAlignment(msg)));
        ctx.get().setPacketHandled(true);
    }
}
