// Stand-in for Minecraft's net.minecraft.world.item.crafting.CustomRecipe: a crafting recipe whose matching is code, not data; it keeps its id.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

public abstract class CustomRecipe implements Recipe<Container> {
    private final ResourceLocation id;

    /**
     * The category is dropped, unlike Minecraft.
     */
    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
        this.id = id;
    }

    /** getId. */
    public ResourceLocation m_6423_() { return id; }
}
