package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.client.hud.LegendaryStacksClientData;
import com.rallavel.duality.equipment.EquipmentRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Everguard</b> — the legendary bulwark sword.
 *
 * <p>Netherite tier, fire-resistant and unstackable. Its brace builds up to
 * {@link #MAX_STACKS} stacks, each worth {@link #PER_STACK} of extra damage;
 * the tuning lives in {@link LegendaryRules.Everguard}. Its identity is
 * alignment <b>BALANCE</b> (see {@link com.rallavel.duality.alignment.Affinity#BALANCED}).</p>
 */
public class EverguardItem extends SwordItem {

    /** The brace's stack ceiling. */
    public static final int MAX_STACKS = 6;
    /** Damage gained per stack, as a fraction of the hit. */
    public static final float PER_STACK = 0.08F;
    /** Stack duration in ticks (20 = 1 s). */
    public static final int STACK_DURATION = 240;

    /** NBT key holding the Everguard brace level. */
    static final String KEY_BRACE = "duality_everguard_brace";

    /**
     * Netherite tier with a bonus of 3 and a speed of -2.4, the same base numbers as
     * GodslayersPrideItem; the properties make it unstackable, epic and fire-resistant.
     */
    public EverguardItem() {
        super(Tiers.NETHERITE, 3, -2.4F, new Item.Properties()
                .m_41487_(1) // not stackable
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    /** The bonus fraction of base damage at {@code stacks}. */
    public static float bonusFraction(int stacks) {
        // Defers to LegendaryRules.Everguard, so the tooltip shows whatever that rule computes and
        // cannot drift from it.
        return LegendaryRules.Everguard.bonusFraction(stacks);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Writes the identity block first (type, tier, alignment, then a blank line), so the title
        // always sits below it.
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.BALANCED, EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.everguard.tooltip.title")
                .m_130944_(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.BOLD}));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.everguard.tooltip.lore")
                .m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC}));
        tooltip.add(Component.m_237119_());
        // Per-stack bonus and ceiling, then the live brace level.
        tooltip.add(Component.m_237110_("item.duality.everguard.tooltip.brace.header",
                new Object[]{pct(PER_STACK), MAX_STACKS, pct(bonusFraction(MAX_STACKS))})
                .m_130940_(ChatFormatting.YELLOW));
        // Clamps the client-side brace value into 0..MAX_STACKS, so a stale or out-of-range count
        // never shows more than 6 stacks or a negative one.
        int brace = Math.max(0, Math.min(MAX_STACKS, LegendaryStacksClientData.brace()));
        tooltip.add(Component.m_237110_("item.duality.everguard.tooltip.brace.live",
                brace, MAX_STACKS, pct(bonusFraction(brace)))
                .m_130940_(brace > 0 ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.everguard.tooltip.brace.stats")
                .m_130940_(ChatFormatting.GRAY));
        // The 5 and 12 are literal seconds fed to the text; 12 matches STACK_DURATION of 240
        // ticks, and changing one does not change the other.
        tooltip.add(Component.m_237110_("item.duality.everguard.tooltip.brace.reset",
                        String.format("%.0f", 5.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.everguard.tooltip.brace.window",
                        String.format("%.0f", 12.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.everguard.tooltip.brace.note")
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}));
    }

    /** Formats a fraction as a percentage, without decimals when whole. */
    private static String pct(float fraction) {
        float p = fraction * 100f;
        // Whole percentages print without a decimal, e.g. 0.08 gives "8"; a fractional value such
        // as 2.5 keeps its float form.
        return p == Math.rint(p) ? String.valueOf((int) p) : String.valueOf(p);
    }
}
