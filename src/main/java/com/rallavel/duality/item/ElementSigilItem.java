/*
 * A charm variant with its own name key, fixed at BASIC tier, with no tier rung line in its
 * tooltip. The inherited tooltip reads its description from the name key plus ".desc".
 */
package com.rallavel.duality.item;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public class ElementSigilItem extends ElementCharmItem {

   private final String nameKey;

   public ElementSigilItem(@Nonnull ResourceLocation elementId,
                           @Nonnull ResourceLocation skillId,
                           @Nonnull Rarity rarity,
                           @Nonnull String nameKey) {
      // The tier is always BASIC, so every tier multiplier is 1.0 and the tier adds no application
      // line.
      super(elementId, skillId, rarity, ElementCharmTier.BASIC);
      this.nameKey = nameKey;
   }

   @Override
   public String m_5524_() {
      // Also drives the description key, because the inherited tooltip appends ".desc" to this
      // value.
      return this.nameKey;
   }

   @Override
   protected boolean showsTierRung() {
      return false;
   }

   @Override
   public Component m_7626_(@Nonnull ItemStack stack) {
      return Component.m_237115_(this.nameKey);
   }
}
