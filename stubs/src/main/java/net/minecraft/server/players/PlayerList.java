// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players logged into the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** placeNewPlayer (the launcher's login): lists the player and adds it to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        // Unlike vanilla, loads no saved data and sends no packets.
        players.add(player);
        player.m_284548_().m_7967_(player);
    }

    /** remove (the launcher's logout, after the player was saved): unlists the player and takes it out of its level at once. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.m_146870_();
        player.m_284548_().moveOut(player);
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }
}
