// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties: item -> property id -> predicate.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    public static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ClampedItemPropertyFunction register(Item item, ResourceLocation id, ClampedItemPropertyFunction fn) {
        PROPERTIES.computeIfAbsent(item, k -> new LinkedHashMap<>()).put(id, fn);
        return fn;
    }
}
