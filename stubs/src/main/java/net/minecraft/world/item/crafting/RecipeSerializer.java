// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer: reads a recipe from its JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** fromJson. */
    T m_6729_(ResourceLocation id, JsonObject json);
}
