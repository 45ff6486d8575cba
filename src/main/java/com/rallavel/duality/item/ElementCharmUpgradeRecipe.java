/*
 * A shapeless crafting recipe that turns one charm into the next tier's variant. The grid must
 * hold exactly one charm plus exact counts of greater essence, prismatic gems and titanium plates,
 * and nothing else. matches and assemble both rely on findUpgrade, so the check and the result
 * cannot disagree.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModItems;
import com.rallavel.duality.registry.ModRecipeSerializers;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class ElementCharmUpgradeRecipe extends CustomRecipe {

   /**
    * Cost order is essence, gem, plate. MASTERWORK has no entry, so it can never be upgraded. For
    * example, ADVANCED needs 3 essence and 1 gem.
    */
   private static final Map<ElementCharmTier, Cost> COSTS = new EnumMap<>(Map.of(
      ElementCharmTier.BASIC, new Cost(1, 0, 0),
      ElementCharmTier.IMPROVED, new Cost(2, 0, 0),
      ElementCharmTier.ADVANCED, new Cost(3, 1, 0),
      ElementCharmTier.SUPERIOR, new Cost(4, 0, 1)
   ));

   public ElementCharmUpgradeRecipe(ResourceLocation id, CraftingBookCategory category) {
      super(id, category);
   }

   public boolean matches(CraftingContainer container, Level level) {
      return !findUpgrade(container).m_41619_();
   }

   public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
      return findUpgrade(container);
   }

   public boolean m_8004_(int width, int height) {
      // Every cost needs at least one material plus the charm, so any grid with fewer than two
      // slots can never match.
      return width * height >= 2;
   }

   public RecipeSerializer<?> m_7707_() {
      return ModRecipeSerializers.ELEMENT_CHARM_UPGRADE.get();
   }

   /**
    * Each occupied slot counts as one item, whatever the size of its stack.
    */
   private static ItemStack findUpgrade(CraftingContainer container) {
      Item sourceCharm = null;
      int greaterEssence = 0;
      int prismaticGem = 0;
      int titaniumPlate = 0;

      for (int i = 0; i < container.m_6643_(); i++) {
         ItemStack stack = container.m_8020_(i);
         if (stack.m_41619_()) {
            continue;
         }
         if (stack.m_150930_(ModItems.GREATER_ESSENCE.get())) {
            greaterEssence++;
         } else if (stack.m_150930_(ModItems.PRISMATIC_GEM.get())) {
            prismaticGem++;
         } else if (stack.m_150930_(ModItems.TITANIUM_PLATE.get())) {
            titaniumPlate++;
         } else if (stack.m_41720_() instanceof ElementCharmItem) {
            // A second charm anywhere in the grid rejects the whole recipe.
            if (sourceCharm != null) {
               return ItemStack.f_41583_;
            }
            sourceCharm = stack.m_41720_();
         } else {
            // Any item that is not a charm or one of the three materials rejects the recipe.
            return ItemStack.f_41583_;
         }
      }

      if (sourceCharm == null) {
         return ItemStack.f_41583_;
      }

      ElementCharmTier tier = ((ElementCharmItem) sourceCharm).getTier();
      Cost cost = COSTS.get(tier);
      // Counts must match exactly, so an extra essence fails the recipe in the same way as a
      // missing one.
      if (cost == null
         || greaterEssence != cost.essence
         || prismaticGem != cost.prismaticGem
         || titaniumPlate != cost.titaniumPlate) {
         return ItemStack.f_41583_;
      }

      // Returns the empty stack when no next variant is registered for this charm.
      Item next = ModItems.getNextCharmVariant(sourceCharm);
      return next == null ? ItemStack.f_41583_ : new ItemStack(next);
   }

   private record Cost(int essence, int prismaticGem, int titaniumPlate) {
   }

   // Untyped overloads that delegate to the crafting-container versions.
   public ItemStack m_5874_(Container container, RegistryAccess access) {
      // Casts without checking, so these overloads expect a CraftingContainer.
      return assemble((CraftingContainer) container, access);
   }

   public boolean m_5818_(Container container, Level level) {
      return matches((CraftingContainer) container, level);
   }
}
