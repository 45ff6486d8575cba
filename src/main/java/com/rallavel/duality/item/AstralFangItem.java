/*
 * Defines a diamond-tier sword whose extra hit damage scales with Astral stacks, which come from
 * the player's first alignment item count clamped by LegendaryRules.AstralFang. On a server-side
 * hit it recomputes the stacks, deals the bonus through DualityDamageTypes, applies the Light
 * element if the target survives and emits particles sized by the stack count. The tooltip instead
 * reads the client-synced count from LegendaryStacksClientData, clamps it with the same rule, and
 * renders live and maximum bonuses through the private percent formatters.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.client.hud.LegendaryStacksClientData;
import com.rallavel.duality.element.ElementAPI;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.equipment.EquipmentRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Astral Fang — LEGENDARY LIGHT weapon.
 *
 * <h2>Mechanics</h2>
 * <ul>
 *   <li><b>Astral stacks</b> — derived from the player's LIGHT item count,
 *       clamped by {@link LegendaryRules.AstralFang}, up to
 *       {@value #MAX_STACKS}.</li>
 *   <li><b>Light on hit</b> — every sword strike deals extra light damage
 *       scaling with the current stacks and applies the Light element.</li>
 * </ul>
 */
public class AstralFangItem extends SwordItem {

    /** Maximum Astral stacks. */
    public static final int MAX_STACKS = 5;

    /** Per-stack speed bonus (8 % — 40 % at max). */
    public static final float SPEED_PER_STACK = 0.08F;
    /** Per-stack physical damage bonus. */
    public static final float PHYSICAL_PER_STACK = 0.05F;
    /** Per-stack bonus to light outgoing damage. */
    public static final float LIGHT_PER_STACK = 0.06F;

    /** Light-on-hit damage shown in the tooltip. */
    private static final float LIGHT_ON_HIT = 2.5f;
    /** Duration applied to the Light element on each connected hit. */
    private static final int LIGHT_DURATION = 60;
    /** Intensity applied to the Light element on each connected hit. */
    private static final int LIGHT_INTENSITY = 1;

    public AstralFangItem() {
        // Attack bonus 2 and speed -2.4 are added on top of the diamond tier; the properties limit
        // the stack to one item and set the vanilla RARE rarity.
        super(Tiers.DIAMOND, 2, -2.4f, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
    }

    /** Astral stacks derived from the player's LIGHT item count. */
    public static int stacks(Player player) {
        // Index 0 of the alignment item-count array is read as the LIGHT count; clamping keeps the
        // result within the rule's range, up to MAX_STACKS.
        int light = AlignmentManager.getItemCounts(player.m_20148_())[0];
        return LegendaryRules.AstralFang.clampStacks(light);
    }

    /** Return whether the Astral Fang is in the player's main hand. */
    public static boolean isWielding(Player player) {
        // Only the main hand is checked, so holding the Fang in the off hand returns false.
        return player.m_21205_().m_41720_() instanceof AstralFangItem;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer player) {
            // Both early exits still return the parent's result, so the bonus is skipped but the
            // normal hit handling runs.
            if (player.m_9236_().m_5776_()) return super.m_7579_(stack, target, attacker);
            if (!target.m_6084_()) return super.m_7579_(stack, target, attacker);

            // Stacks are recomputed on every hit rather than cached, so they follow changes to the
            // player's item counts immediately.
            int s = stacks(player);
            float damage = LegendaryRules.AstralFang.lightOnHit(s);
            DualityDamageTypes.through(target, player.m_9236_().m_269111_().m_269104_(target, player), damage);
            // Re-checked after the bonus damage so the element is not added to a target that the
            // extra hit just killed.
            if (target.m_6084_()) {
                ElementAPI.addElement(target, ElementIds.LIGHT, LIGHT_DURATION, LIGHT_INTENSITY);
            }

            // Particle count is 1 + s, so with 3 stacks 4 particles appear at 55 % of the target's
            // height.
            player.m_284548_().m_8767_(ParticleTypes.f_123810_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(),
                    1 + s, 0.15, 0.15, 0.15, 0.01);
            // Math.max keeps at least one particle even at zero stacks.
            player.m_284548_().m_8767_(ParticleTypes.f_175827_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(),
                    Math.max(1, s), 0.08, 0.12, 0.08, 0.01);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.LIGHT, EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.astral_fang.tooltip.title").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.astral_fang.tooltip.lore").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        tooltip.add(Component.m_237110_(
                "item.duality.astral_fang.tooltip.stacks.header",
                MAX_STACKS).m_130940_(ChatFormatting.WHITE));
        // The count is clamped again because the client value is not guaranteed to lie within
        // 0..MAX_STACKS.
        int currentStacks = LegendaryRules.AstralFang.clampStacks(LegendaryStacksClientData.astral());
        // For 3 stacks the speed figure is pct(0.24) = 24; the line turns dark gray when the count
        // is 0.
        tooltip.add(Component.m_237110_(
                "item.duality.astral_fang.tooltip.stacks.live",
                currentStacks,
                MAX_STACKS,
                pct(SPEED_PER_STACK * currentStacks),
                pctOne(PHYSICAL_PER_STACK * currentStacks),
                pctOne(LIGHT_PER_STACK * currentStacks)
        ).m_130940_(currentStacks > 0 ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_(
                "item.duality.astral_fang.tooltip.stacks.speed",
                pct(SPEED_PER_STACK),
                pct(SPEED_PER_STACK * MAX_STACKS)
        ).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_(
                "item.duality.astral_fang.tooltip.stacks.physical",
                pctOne(PHYSICAL_PER_STACK),
                pctOne(PHYSICAL_PER_STACK * MAX_STACKS)
        ).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_(
                "item.duality.astral_fang.tooltip.stacks.light",
                pctOne(LIGHT_PER_STACK),
                pctOne(LIGHT_PER_STACK * MAX_STACKS)
        ).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("item.duality.astral_fang.tooltip.stacks.active_only").m_130940_(ChatFormatting.DARK_GRAY));
        // Shows the fixed LIGHT_ON_HIT constant, formatted by plain, as "2.5".
        tooltip.add(Component.m_237110_(
                "item.duality.astral_fang.tooltip.light_hit", plain(LIGHT_ON_HIT)).m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Whole numbers drop the decimal point: 3.0 gives "3" while 2.5 stays "2.5".
     */
    private static String plain(float v) {
        return (v == Math.rint(v)) ? String.valueOf((int) v) : String.valueOf(v);
    }

    /**
     * Rounds a fraction to a whole percent, for example 0.08 becomes 8.
     */
    private static int pct(float fraction) {
        return Math.round(fraction * 100.0f);
    }

    /**
     * Whole percentages print without decimals, and any other value gets one decimal through
     * String.format with the default locale, so 12.5 prints as "12.5".
     */
    private static String pctOne(float fraction) {
        float value = fraction * 100.0f;
        return value == Math.rint(value)
                ? String.valueOf((int) value)
                : String.format("%.1f", value);
    }
}
