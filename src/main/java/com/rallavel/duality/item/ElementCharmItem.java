/*
 * A wearable charm item, usable as a Curios item, that ties one element and one skill to a tier
 * that scales the skill's numbers. The tier getters forward to ElementCharmTier. The element id
 * comes from the registered skill when there is one and from the constructor otherwise. The
 * tooltip method adds lines in a fixed order: tier rung, slot, element, tier application bonus and
 * alignment. When the skill is registered it then adds damage, cast time, cooldown and mana, each
 * scaled by the tier through ElementSkillContext. A blank line and the description key come last.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.ElementSkillRegistry;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class ElementCharmItem extends Item implements ICurioItem {

   /**
    * Used as the element only when the skill is not registered, but it always builds the
    * translation key, even when the skill names another element.
    */
   private final ResourceLocation elementId;
   private final ResourceLocation skillId;
   private final ElementCharmTier tier;

   public ElementCharmItem(@Nonnull ResourceLocation elementId,
                           @Nonnull ResourceLocation skillId,
                           @Nonnull Rarity rarity) {
      // Charms built without a tier are BASIC.
      this(elementId, skillId, rarity, ElementCharmTier.BASIC);
   }

   public ElementCharmItem(@Nonnull ResourceLocation elementId,
                           @Nonnull ResourceLocation skillId,
                           @Nonnull Rarity rarity,
                           @Nonnull ElementCharmTier tier) {
      super(new Item.Properties().m_41487_(1).m_41497_(rarity));
      this.elementId = elementId;
      this.skillId = skillId;
      // A null tier falls back to BASIC despite the annotation, so tierColor and the tooltip never
      // see a null tier.
      this.tier = tier == null ? ElementCharmTier.BASIC : tier;
   }

   public ResourceLocation getSkillId() {
      return this.skillId;
   }

   @Nullable
   public ElementSkill getSkill() {
      // Looked up on every call rather than cached, so it returns null until the skill is
      // registered.
      return ElementSkillRegistry.get(this.skillId);
   }

   public ResourceLocation getElementId() {
      ElementSkill skill = this.getSkill();
      // The registered skill's element wins over the constructor's, so the tooltip and the
      // alignment follow the skill.
      return skill != null ? skill.getElementId() : this.elementId;
   }

   public ElementCharmTier getTier() {
      return this.tier;
   }

   @Override
   public String m_5524_() {
      // Built from the constructor's element id, not getElementId, so the key stays fixed whether
      // or not the skill is registered.
      return "item.duality." + this.elementId.m_135815_() + "_charm";
   }

   public Component m_7626_(@Nonnull ItemStack stack) {
      Component base = Component.m_237115_(this.m_5524_());
      String key = this.tier.getNameKey();
      // BASIC has no name key and shows the plain base name. Higher tiers pass the base name as
      // the argument of their tier key.
      return key == null ? base : Component.m_237110_(key, new Object[]{base});
   }

   public int getApplicationIntensityBonus() {
      return this.tier.getIntensityBonus();
   }

   public double getApplicationDurationMultiplier() {
      return this.tier.getDurationMultiplier();
   }

   public double getCooldownMultiplier() {
      return this.tier.getCooldownMultiplier();
   }

   public double getManaCostMultiplier() {
      return this.tier.getManaCostMultiplier();
   }

   public double getPowerMultiplier() {
      return this.tier.getPowerMultiplier();
   }

   public String getAlignment() {
      return ElementRegistry.getAlignment(this.getElementId());
   }

   public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level,
                       @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
      // Shows the tier name in its color plus its rung out of the total. For ADVANCED this reads "
      // (3/5)".
      if (this.showsTierRung()) {
         tooltip.add(label("tooltip.duality.charm.tier")
            .m_7220_(Component.m_237115_(this.tier.getTierNameKey())
               .m_130944_(new ChatFormatting[]{this.tierColor(), ChatFormatting.BOLD}))
            .m_7220_(Component.m_237113_(" (" + this.tier.getRung() + "/" + ElementCharmTier.rungCount() + ")")
               .m_130940_(ChatFormatting.DARK_GRAY)));
      }

      tooltip.add(label("tooltip.duality.charm.slot")
         .m_7220_(Component.m_237115_("tooltip.duality.charm.slot_value")
            .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_GREEN, ChatFormatting.BOLD})));

      ResourceLocation elementId = this.getElementId();
      ElementDefinition element = ElementRegistry.get(elementId);
      // If the element is not registered, the raw id text is shown instead, without the element's
      // color.
      MutableComponent elementName = element != null
         ? Component.m_237115_(element.getDisplayNameKey())
         : Component.m_237113_(elementId.m_135815_());
      if (element != null) {
         elementName.m_130938_(style -> style.m_131148_(TextColor.m_131266_(element.getColor())));
      }

      tooltip.add(label("tooltip.duality.charm.element").m_7220_(elementName));

      String applicationKey = this.tier.getApplicationKey();
      // The key is null for BASIC, so this line is left out. For ADVANCED the arguments are 2 and
      // "1.3".
      if (applicationKey != null) {
         tooltip.add(Component.m_237110_(applicationKey,
            new Object[]{this.tier.getIntensityBonus(), oneDecimal(this.tier.getDurationMultiplier())})
            .m_130940_(ChatFormatting.LIGHT_PURPLE));
      }

      String alignment = this.getAlignment();
      // Only "light" and "dark" get their own color. Any other alignment is shown in gray, but its
      // name still goes into the translation key.
      ChatFormatting color = switch (alignment) {
         case "light" -> ChatFormatting.YELLOW;
         case "dark" -> ChatFormatting.DARK_PURPLE;
         default -> ChatFormatting.GRAY;
      };
      tooltip.add(label("tooltip.duality.charm.alignment")
         .m_7220_(Component.m_237115_("tooltip.duality.alignment." + alignment)
            .m_130944_(new ChatFormatting[]{color, ChatFormatting.BOLD})));

      ElementSkill skill = this.getSkill();
      if (skill != null) {
         tooltip.add(label("tooltip.duality.charm.skill")
            .m_7220_(skill.getDisplayName().m_6881_().m_130940_(ChatFormatting.AQUA)));

         // The skill's base damage is scaled by the tier's power multiplier.
         double power = ElementSkillContext.scalePower(skill.getBaseDamage(), this.tier.getPowerMultiplier());
         tooltip.add(label("tooltip.duality.charm.damage")
            .m_7220_(Component.m_237113_(oneDecimal(power)).m_130940_(ChatFormatting.RED)));

         // The tier's bonus ticks go in with the instant flag. A result of zero or less is shown
         // as instant; otherwise ticks are divided by 20, so 30 ticks show as "1.5".
         int castTime = ElementSkillContext.scaleCastTimeTicks(skill.getCastTimeTicks(), skill.isInstant(),
            this.tier.getCastTimeBonusTicks());
         Component castText = castTime <= 0
            ? Component.m_237115_("tooltip.duality.charm.instant").m_130940_(ChatFormatting.GREEN)
            : Component.m_237110_("tooltip.duality.charm.seconds", new Object[]{oneDecimal(castTime / 20.0)})
               .m_130940_(ChatFormatting.YELLOW);
         tooltip.add(label("tooltip.duality.charm.cast_time").m_7220_(castText));

         // The cooldown is scaled by the tier's multiplier and shown in seconds at 20 ticks per
         // second.
         int cooldown = ElementSkillContext.scaleCooldownTicks(skill.getCooldownTicks(), this.tier.getCooldownMultiplier());
         tooltip.add(label("tooltip.duality.charm.cooldown")
            .m_7220_(Component.m_237110_("tooltip.duality.charm.seconds", new Object[]{oneDecimal(cooldown / 20.0)})
               .m_130940_(ChatFormatting.GOLD)));

         double mana = ElementSkillContext.scaleManaCost(skill.getManaCost(), this.tier.getManaCostMultiplier());
         tooltip.add(label("tooltip.duality.charm.mana")
            .m_7220_(Component.m_237113_(oneDecimal(mana)).m_130940_(ChatFormatting.BLUE)));
      }

      // A blank line separates the stats from the description. The description key is the item key
      // plus ".desc", so subclasses that change the key also change the description.
      tooltip.add(Component.m_237119_());
      tooltip.add(Component.m_237115_(this.m_5524_() + ".desc"));
   }

   private ChatFormatting tierColor() {
      // Covers all five tiers, so no default branch is needed.
      return switch (this.tier) {
         case BASIC -> ChatFormatting.GRAY;
         case IMPROVED -> ChatFormatting.WHITE;
         case ADVANCED -> ChatFormatting.AQUA;
         case SUPERIOR -> ChatFormatting.LIGHT_PURPLE;
         case MASTERWORK -> ChatFormatting.GOLD;
      };
   }

   /**
    * Hook that lets subclasses drop the tier rung line; ElementSigilItem returns false.
    */
   protected boolean showsTierRung() {
      return true;
   }

   /**
    * Gray label text followed by ": ". Callers append the colored value.
    */
   private static MutableComponent label(@Nonnull String labelKey) {
      return Component.m_237115_(labelKey)
         .m_130940_(ChatFormatting.GRAY)
         .m_130946_(": ");
   }

   private static String oneDecimal(double value) {
      // Locale.ROOT keeps the decimal point as '.' whatever the default locale is.
      return String.format(Locale.ROOT, "%.1f", value);
   }
}
