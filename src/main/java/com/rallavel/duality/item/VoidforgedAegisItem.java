/*
 * Defines a netherite sword that also blocks like a shield: it plays the block animation, starts a
 * long use on right-click and advertises the shield-block tool action. VoidforgedAegisEvents reads
 * MAX_STACKS, STACK_DURATION and KEY_WARD to bank Ward stacks on blocks and to reduce damage while
 * the Aegis is held. The static reduction helpers hand the math to LegendaryRules.Aegis, so the
 * events and the tooltip both get their numbers from one place. The tooltip shows the client's
 * current Ward count next to the fixed per-stack and full-stack figures.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.client.hud.LegendaryStacksClientData;
import com.rallavel.duality.equipment.EquipmentRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import org.jetbrains.annotations.Nullable;

/**
 * Voidforged Aegis — legendary netherite blade that blocks like a shield: each
 * successful block banks a Ward stack, and while the Aegis is held the Ward reduces
 * physical damage and damage that bypasses armor by a share per stack.
 */
public class VoidforgedAegisItem extends SwordItem {

    /** The stack cap. */
    public static final int MAX_STACKS = 6;
    /** Per-stack reduction shares shown in the tooltip. */
    public static final float ARMOR_PER_STACK = 0.07F;
    public static final float MAGIC_PER_STACK = 0.07F;

    /** 5s ward window in game ticks. */
    public static final int STACK_DURATION = 100;

    /**
     * Persistent-data key for the Ward meter on the player, with the player's own UUID as the
     * owner entry.
     */
    static final String KEY_WARD = "duality_void_ward";

    public VoidforgedAegisItem() {
        super(Tiers.NETHERITE, 3, -2.2F, new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    @Override
    public UseAnim m_6164_(final ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(final ItemStack stack) {
        // Use lasts 72000 ticks (one hour at 20 TPS), so the block stance holds until the player
        // releases use.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);
        // Starting the use here makes this stack the player's use item, which
        // VoidforgedAegisEvents.onShieldBlock checks before banking a stack.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public boolean canPerformAction(final ItemStack stack, final ToolAction toolAction) {
        // Keeps the normal sword actions and adds SHIELD_BLOCK; without it, Forge would not let
        // the raised Aegis block hits.
        return ToolActions.DEFAULT_SWORD_ACTIONS.contains(toolAction)
                || ToolActions.SHIELD_BLOCK.equals(toolAction);
    }

    public static float physicalReduction(final int stacks) {
        return LegendaryRules.Aegis.physicalReduction(stacks);
    }

    public static float magicReduction(final int stacks) {
        return LegendaryRules.Aegis.magicReduction(stacks);
    }

    /** Which reduction applies to a hit. */
    public static float reductionFor(final boolean bypassesArmor, final int stacks) {
        // Damage that bypasses armor takes the magic reduction and all other damage the physical
        // one, matching the flag onDamage passes.
        return bypassesArmor ? magicReduction(stacks) : physicalReduction(stacks);
    }

    /** Applies the Ward's reduction for {@code stacks} to the given amount. */
    public static float reduce(final float amount, final boolean bypassesArmor, final int stacks) {
        // onDamage only applies the result when it is lower than the incoming amount.
        return LegendaryRules.Aegis.reduce(amount, bypassesArmor, stacks);
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tooltip, final TooltipFlag flag) {
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.BALANCED, EquipmentRarity.LEGENDARY,
                FactionWeaponTooltip.ItemType.SHIELDING);
        tooltip.add(Component.m_237115_("item.duality.voidforged_aegis.tooltip.title")
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.voidforged_aegis.tooltip.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        // STACK_DURATION of 100 ticks shows as "5" seconds through %.0f.
        tooltip.add(Component.m_237110_("item.duality.voidforged_aegis.tooltip.ward.header",
                MAX_STACKS, String.format("%.0f", STACK_DURATION / 20.0D))
                .m_130940_(ChatFormatting.AQUA));
        // The live count comes from client-side HUD data and goes through clampStacks first, so
        // the shown count and both percentages come from one value.
        final int live = LegendaryRules.Aegis.clampStacks(LegendaryStacksClientData.ward());
        tooltip.add(Component.m_237110_("item.duality.voidforged_aegis.tooltip.ward.live",
                live, MAX_STACKS, pct(physicalReduction(live)), pct(magicReduction(live)))
                .m_130940_(live > 0 ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
        // Shows the per-stack share and the full reduction at MAX_STACKS, whatever the current
        // count.
        tooltip.add(Component.m_237110_("item.duality.voidforged_aegis.tooltip.ward.physical",
                pct(ARMOR_PER_STACK), pct(physicalReduction(MAX_STACKS)))
                .m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237110_("item.duality.voidforged_aegis.tooltip.ward.magic",
                pct(MAGIC_PER_STACK), pct(magicReduction(MAX_STACKS)))
                .m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237110_("item.duality.voidforged_aegis.tooltip.ward.reset",
                String.format("%.0f", STACK_DURATION / 20.0D))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.voidforged_aegis.tooltip.ward.note")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    /** Percent rendering of a reduction fraction, without decimals when whole. */
    private static String pct(final float fraction) {
        final float p = fraction * 100.0F;
        // Whole percents drop the decimal: 0.5 gives "50", while 0.125 gives "12.5".
        return p == Math.rint(p) ? String.valueOf((int) p) : String.valueOf(p);
    }
}
