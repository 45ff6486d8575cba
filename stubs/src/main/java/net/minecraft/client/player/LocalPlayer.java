// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's copy of the server player (same id, UUID, inventory; follows its position).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_6302_());
        this.server = server;
        m_20234_(server.m_19879_());
        m_20084_(server.m_20148_());
        shareInventory(server);
        follow();
    }

    private void follow() {
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        m_146922_(server.m_146908_());
        m_146926_(server.m_146909_());
    }

    /** The old position is taken before following, so the tick sees the step the server player made. */
    @Override
    public void m_146867_() {
    }

    @Override
    public void m_8119_() {
        super.m_146867_();
        follow();
        super.m_8119_();
    }
}
