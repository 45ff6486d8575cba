// Stand-in for Minecraft's net.minecraft.world.level.ItemLike: anything that stands for an item.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** asItem: an Item is its own item. */
    default Item m_5456_() {
        // A non-Item that keeps this default throws ClassCastException.
        return (Item) this;
    }
}
