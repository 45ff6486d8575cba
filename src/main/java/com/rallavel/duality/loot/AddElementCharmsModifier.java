/*
 * Global loot modifier that may append one elemental charm to chest loot tables. The codec reads
 * the standard loot conditions plus a float chance. When it applies, one random draw and that
 * chance go to ElementCharmTier.chestLootTier, which either picks a tier or returns null for no
 * drop. A second draw then picks one of seven elements, and ModItems maps the element and tier to
 * a charm item.
 */
package com.rallavel.duality.loot;

import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.item.ElementCharmTier;
import com.rallavel.duality.registry.ModItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Adds an Elemental Charm of a random element to chest loot tables, with the
 * tier rolled by {@link ElementCharmTier#chestLootTier}.
 *
 * <p>Rolls at most one charm per table.
 */
public class AddElementCharmsModifier extends LootModifier {

    /**
     * The serialized form is the conditions read by codecStart plus a required "chance" float; the
     * getter lets the modifier be encoded back out.
     */
    public static final Codec<AddElementCharmsModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst)
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .apply(inst, AddElementCharmsModifier::new));

    private final float chance;

    /**
     * Fixed element pool; the index drawn below selects from this list, so its size sets how many
     * elements can be chosen.
     */
    private static final List<ResourceLocation> ELEMENTS = List.of(
            ElementIds.WATER, ElementIds.FIRE, ElementIds.ICE,
            ElementIds.LIGHTNING, ElementIds.EARTH, ElementIds.NATURE, ElementIds.WIND);

    public AddElementCharmsModifier(LootItemCondition[] conditions, float chance) {
        super(conditions);
        this.chance = chance;
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 net.minecraft.world.level.storage.loot.LootContext context) {
        ResourceLocation tableId = context.getQueriedLootTableId();
        // Only touch chest tables (paths starting with "chests/").
        if (tableId == null || !tableId.m_135815_().startsWith("chests/")) return generatedLoot;

        RandomSource random = context.m_230907_();
        // The draw and the configured chance both feed chestLootTier, which decides how they map
        // to a tier; a null tier means this table gets no charm.
        ElementCharmTier tier = ElementCharmTier.chestLootTier(random.m_188501_(), chance);
        if (tier == null) return generatedLoot;

        // A second draw from the same random source picks the element; it happens only after a
        // tier was rolled.
        Item charm = ModItems.getCharmVariant(
                ELEMENTS.get(random.m_188503_(ELEMENTS.size())), tier);
        // A null lookup means no item exists for that element and tier pair, so the loot is
        // returned unchanged.
        if (charm != null) {
            generatedLoot.add(new ItemStack(charm));
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
