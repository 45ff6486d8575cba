// Stand-in for Minecraft's net.minecraft.world.item.UseAnim: the pose shown while an item is being used.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    BLOCK,
    BOW
}
