// Stand-in for Forge's LootModifierManager: loads the global loot modifiers that data/forge/loot_modifiers/global_loot_modifiers.json lists, and applies them to rolled loot.
package net.minecraftforge.common.loot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootModifierManager implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootModifierManager.class);
    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    /** Every pack's forge:global_loot_modifiers list names modifier files; "replace" drops the entries before it. */
    @Override
    public void reloadNow(ResourceManager manager) {
        modifiers.clear();
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        // readFiles gives a Map, so each id has one text and only one pack's global_loot_modifiers
        // list is read. Forge instead reads that list from every pack in order, so there "replace"
        // can drop entries added by packs below.
        manager.readFiles("data", "loot_modifiers", ".json").forEach((id, text) -> {
            if (!id.equals(new ResourceLocation("forge", "global_loot_modifiers"))) return;
            JsonObject list = JsonParser.parseString(text).getAsJsonObject();
            if (list.has("replace") && list.get("replace").getAsBoolean()) entries.clear();
            list.getAsJsonArray("entries").forEach(e -> entries.add(new ResourceLocation(e.getAsString())));
        });
        Map<ResourceLocation, String> files = manager.readFiles("data", "loot_modifiers", ".json");
        MappedRegistry<Codec<? extends IGlobalLootModifier>> codecs =
                MappedRegistry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        for (ResourceLocation id : entries) {
            String text = files.get(id);
            if (text == null) {
                LOGGER.error("Couldn't find loot modifier {}", id);
                continue;
            }
            JsonElement json = JsonParser.parseString(text);
            Codec<? extends IGlobalLootModifier> codec =
                    codecs.getValue(new ResourceLocation(json.getAsJsonObject().get("type").getAsString()));
            if (codec == null) {
                LOGGER.error("Unknown loot modifier type in {}", id);
                continue;
            }
            codec.parse(JsonOps.INSTANCE, json).result().ifPresentOrElse(modifiers::add,
                    () -> LOGGER.error("Couldn't parse loot modifier {}", id));
        }
        LOGGER.info("Loaded {} global loot modifiers", modifiers.size());
    }

    /** What a loot table rolled, passed through every loaded modifier in list order. */
    public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }
}
