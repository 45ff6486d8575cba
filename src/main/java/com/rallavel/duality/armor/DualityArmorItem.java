/*
 * Armor item whose tier decides its rarity, fire resistance, optional animated texture and
 * tooltip. The tooltip shows the tier name and, for aligned tiers, alignment lines. It then shows
 * either fixed ECLIPSE resonance and ward text or a set-bonus list built from the tier's passives,
 * with fractions as whole percentages.
 */
package com.rallavel.duality.armor;

import com.rallavel.duality.alignment.DualityStateResolver;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DualityArmorItem extends ArmorItem {

    /**
     * An animated texture moves one frame per 8 counts of f_19797_ and loops over frames 0 to 5.
     */
    private static final int FRAME_TICKS = 8;
    private static final int FRAME_COUNT = 6;

    private final DualityArmorTier tier;

    public DualityArmorItem(DualityArmorTier tier, ArmorItem.Type type) {
        super(tier, type, properties(tier));
        this.tier = tier;
    }

    /**
     * This runs as a super() argument, before the field is set, so the tier is passed in rather
     * than read from the field.
     */
    private static Item.Properties properties(DualityArmorTier tier) {
        Item.Properties properties = new Item.Properties().m_41497_(tier.rarity());
        return tier.isFireResistant() ? properties.m_41486_() : properties;
    }

    public DualityArmorTier tier() {
        return tier;
    }

    @Override
    @Nullable
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                  String type) {
        // Animated paths apply only when type is null; otherwise null is returned. Leggings use
        // layer 2 and other slots layer 1, giving paths such as
        // duality:textures/models/armor/<id>_layer_1_3.png.
        if (type == null && tier.isAnimated()) {
            int layer = (slot == EquipmentSlot.LEGS) ? 2 : 1;
            int frame = frameFor(entity);
            return "duality:textures/models/armor/" + tier.id() + "_layer_" + layer + "_" + frame
                    + ".png";
        }
        return null;
    }

    /**
     * A null entity gets frame 0, and negative counts are flipped before dividing; for example,
     * 100 gives 100 / 8 = 12, then 12 % 6 = 0.
     */
    private static int frameFor(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        int tick = entity.f_19797_;
        if (tick < 0) {
            tick = -tick;
        }
        return (tick / FRAME_TICKS) % FRAME_COUNT;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("armor.duality.tier." + tier.id())
                .m_130944_(tier.alignment().color(), ChatFormatting.BOLD));

        if (tier.alignment().isDualityAligned()) {
            tooltip.add(Component.m_237110_("armor.duality.alignment_line", tier.alignment().label())
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("armor.duality.always_equippable")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }

        // Passives are resolved for BALANCED because the tooltip has no wearer to read a state
        // from.
        DualityArmorPassives passives = tier.passives(DualityStateResolver.ResonantState.BALANCED);
        if (tier == DualityArmorTier.ECLIPSE) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237115_("armor.duality.eclipse.resonance")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237115_("armor.duality.eclipse.resonance.light")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("armor.duality.eclipse.resonance.balanced")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("armor.duality.eclipse.resonance.dark")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237119_());
            // These ward figures are literals; pct turns 0.3 and 0.5 into 30 and 50.
            tooltip.add(Component.m_237110_("armor.duality.eclipse.ward",
                    pct(0.3),
                    5,
                    pct(0.5),
                    90).m_130940_(ChatFormatting.AQUA));
            // ECLIPSE returns here, so the generic bonus list is never built for it.
            return;
        }

        // Tiers with no passives stop after the name and alignment lines.
        if (passives.isEmpty()) {
            return;
        }

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("armor.duality.set_bonus")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("armor.duality.set_bonus.scaling")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));

        if (passives.lightDamage() > 0.0D) {
            tooltip.add(bonus("light_damage", pct(passives.lightDamage())));
        }
        if (passives.darkDamage() > 0.0D) {
            tooltip.add(bonus("dark_damage", pct(passives.darkDamage())));
        }
        if (passives.lightResistance() > 0.0D) {
            tooltip.add(bonus("light_resistance", pct(passives.lightResistance())));
        }
        if (passives.darkResistance() > 0.0D) {
            tooltip.add(bonus("dark_resistance", pct(passives.darkResistance())));
        }
        if (passives.damageReduction() > 0.0D) {
            tooltip.add(bonus("damage_reduction", pct(passives.damageReduction())));
        }
        if (passives.hasRegeneration()) {
            // regenCycleTicks is divided by 20, so 100 shows as 5 and 50 as 2.5.
            tooltip.add(Component.m_237110_("armor.duality.bonus.regeneration",
                    trim(passives.regenAmount()),
                    trim(passives.regenCycleTicks() / 20.0F)).m_130940_(ChatFormatting.GRAY));
        }
        if (passives.hasLifesteal()) {
            tooltip.add(Component.m_237110_("armor.duality.bonus.lifesteal",
                    pct(passives.lifestealFraction()),
                    trim(passives.lifestealCap())).m_130940_(ChatFormatting.GRAY));
        }
        if (passives.attackDamageBonus() > 0.0D) {
            // The flat bonus is rounded to a whole number, so 1.5 shows as 2.
            tooltip.add(bonus("attack_damage",
                    (int) Math.round(passives.attackDamageBonus())));
        }
        if (passives.nightVision()) {
            tooltip.add(Component.m_237115_("armor.duality.bonus.night_vision")
                    .m_130940_(ChatFormatting.GRAY));
        }
        // A positive factor is listed as a bonus, a negative one as a red penalty with the sign
        // flipped; -0.1 shows as 10.
        if (passives.movementSpeedFactor() > 0.0D) {
            tooltip.add(bonus("movement_speed", pct(passives.movementSpeedFactor())));
        } else if (passives.movementSpeedFactor() < 0.0D) {
            tooltip.add(Component.m_237110_("armor.duality.bonus.movement_penalty",
                    pct(-passives.movementSpeedFactor())).m_130940_(ChatFormatting.RED));
        }
    }

    private static Component bonus(String key, Object value) {
        return Component.m_237110_("armor.duality.bonus." + key, value)
                .m_130940_(ChatFormatting.GRAY);
    }

    /**
     * Rounds to the nearest whole percent: 0.125 becomes 13 and 0.004 becomes 0.
     */
    private static int pct(double fraction) {
        return (int) Math.round(fraction * 100.0D);
    }

    /**
     * Whole values print without a decimal point (2.0 as 2); others print as String.valueOf gives
     * them (2.5 as 2.5).
     */
    private static String trim(float value) {
        return (value == Math.rint(value)) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
