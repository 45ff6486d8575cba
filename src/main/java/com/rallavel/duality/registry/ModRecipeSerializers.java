/*
 * Registers two crafting recipe serializers under the "duality" namespace, each building its
 * recipe through that recipe class's constructor; register(eventBus) must attach the register
 * before either object can be resolved.
 */
package com.rallavel.duality.registry;

import com.rallavel.duality.item.ElementCharmUpgradeRecipe;
import com.rallavel.duality.item.LegendaryUpgradeRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeSerializers {
    /**
     * Declared before the fields below because their initializers call SERIALIZERS.register when
     * the class loads.
     */
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(
                    ForgeRegistries.RECIPE_SERIALIZERS,
                    "duality"
            );

    /**
     * The registry name is the type string that recipe JSON uses to pick this serializer; the
     * simple serializer only constructs the recipe, so matching and output come from the recipe
     * class itself.
     */
    public static final RegistryObject<RecipeSerializer<ElementCharmUpgradeRecipe>> ELEMENT_CHARM_UPGRADE =
            SERIALIZERS.register(
                    "element_charm_upgrade",
                    () -> new SimpleCraftingRecipeSerializer<>(ElementCharmUpgradeRecipe::new)
            );

    public static final RegistryObject<RecipeSerializer<LegendaryUpgradeRecipe>> LEGENDARY_UPGRADE =
            SERIALIZERS.register(
                    "legendary_upgrade",
                    () -> new SimpleCraftingRecipeSerializer<>(LegendaryUpgradeRecipe::new)
            );

    private ModRecipeSerializers() {}

    /**
     * Call once with the mod event bus during setup, before registration fires.
     */
    public static void register(IEventBus eventBus) {
        SERIALIZERS.register(eventBus);
    }
}
