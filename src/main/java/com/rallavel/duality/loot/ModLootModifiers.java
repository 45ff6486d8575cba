package com.rallavel.duality.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the codecs of the mod's global loot modifiers. Loot modifier JSON names them by their
 * "duality" ids in its "type" field, so renaming a registration breaks existing modifier files.
 */
public class ModLootModifiers {
    /**
     * Every codec here is registered in the "duality" namespace.
     */
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "duality");

    /**
     * A modifier file whose "type" is "duality:add_item" is read with AddItemModifier.CODEC. The
     * supplier is called only when the registry fires.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> ADD_ITEM =
            LOOT_MODIFIER_SERIALIZERS.register("add_item", () -> AddItemModifier.CODEC);

    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> ADD_ONE_OF =
            LOOT_MODIFIER_SERIALIZERS.register("add_one_of", () -> AddOneOfModifier.CODEC);

    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> ADD_ELEMENT_CHARMS =
            LOOT_MODIFIER_SERIALIZERS.register("add_element_charms", () -> AddElementCharmsModifier.CODEC);

    /**
     * Call this once on the mod event bus, before registries fire, so the codecs exist before
     * loot modifier JSON is read.
     */
    public static void register(IEventBus eventBus) {
        LOOT_MODIFIER_SERIALIZERS.register(eventBus);
    }
}
