/*
 * Global loot modifier configured with a chance and a pool of item registry entries. When it
 * applies, one random draw is compared against the chance to decide whether anything is added. A
 * second draw picks one item, which is added as a single-item stack. It checks no table id, so
 * where it fires depends only on the loot conditions given in its data.
 */
package com.rallavel.duality.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Global loot modifier that injects exactly one random item from a configured
 * pool on roll of the configured chance.
 */
public class AddOneOfModifier extends LootModifier {

    /**
     * "items" is decoded through the item registry codec, so the data lists item ids; the getters
     * let the modifier be encoded back out.
     */
    public static final Codec<AddOneOfModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst)
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .and(ForgeRegistries.ITEMS.getCodec().listOf().fieldOf("items").forGetter(m -> m.items))
                    .apply(inst, AddOneOfModifier::new));

    private final float chance;
    private final List<Item> items;

    public AddOneOfModifier(LootItemCondition[] conditions, float chance, List<Item> items) {
        super(conditions);
        this.chance = chance;
        // List.copyOf makes an unmodifiable copy and throws if any element is null.
        this.items = List.copyOf(items);
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 net.minecraft.world.level.storage.loot.LootContext context) {
        // An empty pool adds nothing, which also keeps the index draw below from running on an
        // empty list.
        if (items.isEmpty()) return generatedLoot;
        // The item is added only when the draw is below the chance; a draw equal to or above it
        // leaves the loot untouched.
        if (context.m_230907_().m_188501_() >= chance) return generatedLoot;
        // Draws from the context's random source a second time, so the pick does not depend on the
        // chance draw.
        Item chosen = items.get(context.m_230907_().m_188503_(items.size()));
        generatedLoot.add(new ItemStack(chosen));
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
