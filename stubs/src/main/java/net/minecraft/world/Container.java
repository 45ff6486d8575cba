// Stand-in for Minecraft's net.minecraft.world.Container: a numbered set of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize. */
    int m_6643_();

    /** getItem: the stack in a slot (ItemStack.EMPTY when none). */
    ItemStack m_8020_(int slot);
}
