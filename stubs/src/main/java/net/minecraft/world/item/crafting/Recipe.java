// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe: matches a container's contents and assembles a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    /** matches. */
    boolean m_5818_(C container, Level level);

    /** assemble: the result for this container's contents. */
    ItemStack m_5874_(C container, RegistryAccess access);

    /** canCraftInDimensions. */
    boolean m_8004_(int width, int height);

    /** getId. */
    ResourceLocation m_6423_();

    /** getSerializer. */
    RecipeSerializer<?> m_7707_();
}
