// Stand-in for Forge's PlayerInteractEvent: player interactions, here the empty-air left click.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player, InteractionHand hand) {
        // Hand dropped, unlike Forge's getHand().
        super(player);
    }

    /** Left click on nothing (client side). */
    public static class LeftClickEmpty extends PlayerInteractEvent {
        public LeftClickEmpty(Player player) { super(player, InteractionHand.MAIN_HAND); }
    }
}
