// Stand-in for Minecraft's net.minecraft.world.inventory.TransientCraftingContainer: the slots of a crafting grid, filled row by row.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Fills a width-by-height grid from contents row by row, padding with empty stacks.
 */
public class TransientCraftingContainer implements CraftingContainer {
    private final ItemStack[] slots;

    public TransientCraftingContainer(int width, int height, List<ItemStack> contents) {
        slots = new ItemStack[width * height];
        for (int i = 0; i < slots.length; i++) slots[i] = i < contents.size() ? contents.get(i) : ItemStack.f_41583_;
    }

    @Override
    public int m_6643_() {
        return slots.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slots[slot];
    }
}
