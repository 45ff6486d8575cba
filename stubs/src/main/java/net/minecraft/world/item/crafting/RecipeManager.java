// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: reads data/<ns>/recipes/*.json through the serializer its "type" names, and finds the recipe a grid matches.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public RecipeManager() {
        super(new Gson(), "recipes");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        recipes.clear();
        files.forEach((id, json) -> {
            // A missing "type" or a serializer exception escapes apply here, unlike Minecraft,
            // which catches parse errors per recipe and logs them.
            String type = json.getAsJsonObject().get("type").getAsString();
            RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(type));
            if (serializer == null) LOGGER.error("Parsing error loading recipe {}: unknown type {}", id, type);
            else recipes.put(id, serializer.m_6729_(id, json.getAsJsonObject()));
        });
        LOGGER.info("Loaded {} recipes", recipes.size());
    }

    /** The first crafting recipe that fits the grid's size and matches its contents. */
    @SuppressWarnings("unchecked")
    public Optional<Recipe<CraftingContainer>> getRecipeFor(CraftingContainer grid, int width, int height, Level level) {
        // Every loaded recipe is tried here, regardless of recipe type, unlike Minecraft, which
        // only searches recipes of the requested type.
        for (Recipe<?> recipe : recipes.values()) {
            Recipe<CraftingContainer> r = (Recipe<CraftingContainer>) recipe;
            if (r.m_8004_(width, height) && r.m_5818_(grid, level)) return Optional.of(r);
        }
        return Optional.empty();
    }
}
