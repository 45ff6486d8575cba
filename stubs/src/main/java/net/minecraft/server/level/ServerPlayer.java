// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player in its ServerLevel.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** changeDimension: leaves its level, joins the other and posts PlayerChangedDimensionEvent. */
    public void changeDimension(ServerLevel destination) {
        m_284548_().moveOut(this);
        setLevel(destination);
        destination.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, destination.m_46472_()));
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }
}
