/*
 * Adds one stack of a configured item to generated loot when a roll falls below the configured
 * chance. The conditions go to LootModifier, which checks them before doApply runs. CODEC reads
 * the conditions from codecStart, plus "item" and "chance" from the modifier JSON, and codec()
 * hands back that same CODEC.
 */
package com.rallavel.duality.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Global loot modifier that adds one stack of a single configured item on roll of the
 * configured chance.
 */
public class AddItemModifier extends LootModifier {

    /**
     * JSON supplies "item", a registry id, plus "chance".
     */
    public static final Codec<AddItemModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst)
                    .and(ForgeRegistries.ITEMS.getCodec().fieldOf("item").forGetter(m -> m.item))
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .apply(inst, AddItemModifier::new));

    private final Item item;
    private final float chance;

    /**
     * The conditions are passed up unchanged, so this class never checks them itself.
     */
    public AddItemModifier(LootItemCondition[] conditions, Item item, float chance) {
        super(conditions);
        this.item = item;
        this.chance = chance;
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 net.minecraft.world.level.storage.loot.LootContext context) {
        // A roll at or above chance returns the list untouched; with chance 0.25, a roll of 0.1
        // adds the item and a roll of 0.25 does not.
        if (context.m_230907_().m_188501_() >= chance) return generatedLoot;
        // The new stack holds one item and is appended to the list it was given, after the loot
        // already there.
        generatedLoot.add(new ItemStack(item));
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        // This is the same CODEC that ModLootModifiers registers as add_item.
        return CODEC;
    }
}
