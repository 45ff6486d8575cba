/*
 * Five ordered charm tiers, each holding fixed stat modifiers and translation-key rules. The
 * declaration order matters, because getRung, rungCount and next all use ordinals and
 * chestLootTier walks the tiers in that order. chestLootTier turns one chest roll into BASIC, a
 * weighted tier above BASIC, or nothing.
 */
package com.rallavel.duality.item;

import java.util.Locale;

import javax.annotation.Nullable;

public enum ElementCharmTier {
   /**
    * Arguments in order: intensity bonus, duration, cooldown, mana cost and power multipliers,
    * then cast-time bonus ticks.
    */
   BASIC(0, 1.0, 1.0, 1.0, 1.0, 0),
   IMPROVED(1, 1.15, 0.94, 1.10, 1.15, 4),
   ADVANCED(2, 1.3, 0.88, 1.22, 1.32, 8),
   SUPERIOR(3, 1.45, 0.82, 1.34, 1.52, 12),
   MASTERWORK(4, 1.6, 0.75, 1.45, 1.75, 16);

   private final int intensityBonus;
   private final double durationMultiplier;
   private final double cooldownMultiplier;
   private final double manaCostMultiplier;
   private final double powerMultiplier;
   private final int castTimeBonusTicks;
   /**
    * Share of the roll range that leads to a tier above BASIC, capped at the chest's own chance.
    */
   public static final float ABOVE_BASIC_CHEST_CHANCE = 0.025F;

   private ElementCharmTier(int intensityBonus, double durationMultiplier, double cooldownMultiplier,
                            double manaCostMultiplier, double powerMultiplier, int castTimeBonusTicks) {
      this.intensityBonus = intensityBonus;
      this.durationMultiplier = durationMultiplier;
      this.cooldownMultiplier = cooldownMultiplier;
      this.manaCostMultiplier = manaCostMultiplier;
      this.powerMultiplier = powerMultiplier;
      this.castTimeBonusTicks = castTimeBonusTicks;
   }

   @Nullable
   public String getNameKey() {
      // BASIC returns null so the item name is left unwrapped.
      return this == BASIC ? null : "item.duality.charm.tier." + this.name().toLowerCase(Locale.ROOT);
   }

   @Nullable
   public String getApplicationKey() {
      return this == BASIC ? null : "tooltip.duality.charm.application." + this.name().toLowerCase(Locale.ROOT);
   }

   public String getTierNameKey() {
      return "tooltip.duality.charm.rung." + this.name().toLowerCase(Locale.ROOT);
   }

   public int getRung() {
      // One-based, so BASIC is rung 1 and MASTERWORK is rung 5.
      return this.ordinal() + 1;
   }

   public static int rungCount() {
      return values().length;
   }

   public int getChestLootWeight() {
      // BASIC and MASTERWORK weigh 0, so the weighted pick never returns them. The weights total
      // 100.
      return switch (this) {
         case BASIC -> 0;
         case IMPROVED -> 60;
         case ADVANCED -> 30;
         case SUPERIOR -> 10;
         case MASTERWORK -> 0;
      };
   }

   public static int chestLootWeightTotal() {
      int sum = 0;
      for (ElementCharmTier tier : values()) {
         sum += tier.getChestLootWeight();
      }
      return sum;
   }

   @Nullable
   public static ElementCharmTier chestLootTier(float roll, float chance) {
      // Rejects rolls outside [0, chance). NaN is rejected too, because every comparison with it
      // is false.
      if (!(roll >= 0.0F && roll < chance)) {
         return null;
      }
      // With a chance of 0.1, a roll in [0.025, 0.1) gives BASIC and a roll below 0.025 goes to
      // the weighted pick.
      float above = Math.min(ABOVE_BASIC_CHEST_CHANCE, chance);
      if (roll >= above) {
         return BASIC;
      }
      int total = chestLootWeightTotal();
      if (total <= 0) {
         return BASIC;
      }
      // Maps the roll onto [0, total). A roll of 0.02 gives 0.8 × 100 = 80, which is past
      // IMPROVED's 60 but under 90, so the result is ADVANCED.
      double scaled = (double) roll / above * total;
      int acc = 0;
      ElementCharmTier last = BASIC;
      for (ElementCharmTier tier : values()) {
         int weight = tier.getChestLootWeight();
         if (weight <= 0) {
            continue;
         }
         acc += weight;
         last = tier;
         if (scaled < acc) {
            return tier;
         }
      }
      // Reached only if rounding pushes scaled to the total. It returns the last tier with a
      // positive weight.
      return last;
   }

   public int getIntensityBonus() {
      return this.intensityBonus;
   }

   public double getDurationMultiplier() {
      return this.durationMultiplier;
   }

   public double getCooldownMultiplier() {
      return this.cooldownMultiplier;
   }

   public double getManaCostMultiplier() {
      return this.manaCostMultiplier;
   }

   public double getPowerMultiplier() {
      return this.powerMultiplier;
   }

   public int getCastTimeBonusTicks() {
      return this.castTimeBonusTicks;
   }

   @Nullable
   public ElementCharmTier next() {
      int nextIndex = this.ordinal() + 1;
      // MASTERWORK has no next tier, so it returns null.
      return nextIndex < values().length ? values()[nextIndex] : null;
   }
}
