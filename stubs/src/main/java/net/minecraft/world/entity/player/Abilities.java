// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: the player's game-mode flags.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: items are not used up. */
    public boolean f_35937_;
}
