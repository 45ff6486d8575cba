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

    /** restoreFrom: the player made anew on respawn takes over from the old one (inventory and health only when
     * back from the End, keepEverything); Forge posts Clone here. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        m_20234_(that.m_19879_());
        m_20084_(that.m_20148_());
        // The keepInventory game rule is ignored here, unlike Minecraft, which keeps the inventory
        // on death under it.
        if (keepEverything) {
            shareInventory(that);
            m_21153_(that.m_21223_());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }
}
