// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer: holds the player model.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.player.Player;

public class PlayerRenderer {
    private final PlayerModel<Player> model = new PlayerModel<>();

    public PlayerModel<Player> m_7200_() {
        return model;
    }
}
