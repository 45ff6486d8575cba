package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.equipment.EquipmentRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Umbral Edge — legendary netherite dark blade: a strike that scales with the
 * target's missing health on a short cooldown, plus a kill-triggered ~2.5s
 * Concealment handled by {@link UmbralEdgeEvents}.
 */
public class UmbralEdgeItem extends SwordItem {

    /** Strike damage range shown in the tooltip: base, up to base plus max bonus. */
    private static final float UMBRAL_BASE = 7.0F;
    /**
     * The strike tops out at 7 + 18 = 25 damage in the tooltip text.
     */
    private static final float UMBRAL_MAX_BONUS = 18.0F;

    /** Strike cooldown in game ticks. */
    private static final int COOLDOWN_TICKS = 60;
    /**
     * Stored on the attacking player, so the strike cooldown is shared across every target that
     * player hits.
     */
    private static final String KEY_COOLDOWN = "duality_umbral_cooldown";

    /**
     * Umbral Mark: stamped on every hit here, read by {@link UmbralEdgeEvents}'s death
     * hook to find assisting players.
     */
    static final String KEY_MARK = "duality_umbral_mark";
    /** Mark window after a hit. */
    static final int RECENT_TICKS = 100;

    /**
     * Single-item stacks, epic rarity, and the last builder flag marks the item fire-resistant.
     */
    public UmbralEdgeItem() {
        super(Tiers.NETHERITE, 2, -2.1F, new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    /** Strike damage for the target's missing-health fraction. */
    public static float strikeDamage(final float missingHealthFraction) {
        return LegendaryRules.Umbral.strikeDamage(missingHealthFraction);
    }

    /** Every hit stamps the Umbral Mark; the strike fires when its cooldown is ready. */
    @Override
    public boolean m_7579_(final ItemStack stack, final LivingEntity target, final LivingEntity attacker) {
        // Non-player attackers get only the plain sword behaviour: no Mark and no strike.
        if (attacker instanceof ServerPlayer player) {
            if (player.m_9236_().m_5776_()) {
                return super.m_7579_(stack, target, attacker);
            }
            final long now = player.m_9236_().m_46467_();
            // Every hit (not just strike hits) stamps the Umbral Mark.
            WeaponStacks.add(target, UmbralEdgeItem.KEY_MARK, player.m_20148_(), now, 1, RECENT_TICKS);
            // The Mark is stamped even on the killing blow, so the killer also appears among the
            // Mark owners at death.
            if (!target.m_6084_()) {
                return super.m_7579_(stack, target, attacker);
            }
            // While cooling down, the hit still stamps the Mark but deals only the normal sword
            // damage.
            if (!WeaponStacks.ready(player, KEY_COOLDOWN, now, COOLDOWN_TICKS)) {
                return super.m_7579_(stack, target, attacker);
            }
            final float maxHealth = target.m_21233_();
            // A non-positive max health counts as zero missing, avoiding a division by zero; at 5
            // of 20 health the fraction is 0.75.
            final float missingFraction = maxHealth <= 0.0F ? 0.0F : 1.0F - target.m_21223_() / maxHealth;
            final float damage = strikeDamage(missingFraction);
            // Stamp before applying damage, so a re-entrant hit during the damage call
            // finds the gate already closed.
            WeaponStacks.stamp(player, KEY_COOLDOWN, now);
            // The strike is applied as separate damage on top of the sword's normal hit.
            DualityDamageTypes.through(target, player.m_9236_().m_269111_().m_269104_(target, player), damage);
            spawnStrikeVfx(player.m_284548_(), target, missingFraction);
            return super.m_7579_(stack, target, attacker);
        }
        return super.m_7579_(stack, target, attacker);
    }

    /**
     * Strike VFX scaled by missing-health fraction: the ring tightens and thickens as
     * the target nears death.
     */
    private void spawnStrikeVfx(final ServerLevel level, final LivingEntity target, final float missingFraction) {
        // At fraction 0 the ring has radius 1.2 and 10 particles; at fraction 1 it has radius 0.4
        // and 20.
        final double radius = 1.2D - 0.8D * missingFraction;
        final int count = 10 + (int) (10.0F * missingFraction);
        for (int i = 0; i < count; i++) {
            final double a = 2.0D * Math.PI * i / count;
            level.m_8767_(ParticleTypes.f_123762_,
                    target.m_20185_() + Math.cos(a) * radius,
                    target.m_20186_() + target.m_20206_() * 0.5D,
                    target.m_20189_() + Math.sin(a) * radius,
                    1, 0.0D, 0.0D, 0.0D, 0.02D);
        }
        level.m_8767_(ParticleTypes.f_235898_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.6D, target.m_20189_(),
                2, 0.1D, 0.1D, 0.1D, 0.01D);
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tooltip, final TooltipFlag flag) {
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.DARK, EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.umbral_edge.tooltip.title")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.umbral_edge.tooltip.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        tooltip.add(Component.m_237110_("item.duality.umbral_edge.tooltip.strike.header",
                plain(UMBRAL_BASE), plain(UMBRAL_BASE + UMBRAL_MAX_BONUS))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("item.duality.umbral_edge.tooltip.strike.fraction")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.umbral_edge.tooltip.strike.cooldown",
                String.format("%.1f", COOLDOWN_TICKS / 20.0D)).m_130940_(ChatFormatting.DARK_GRAY));

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_("item.duality.umbral_edge.tooltip.conceal.header",
                String.format("%.1f", UmbralEdgeEvents.CONCEAL_TICKS / 20.0D))
                .m_130940_(ChatFormatting.DARK_PURPLE));
        // The assist figure shown is a literal 5 and is not derived from RECENT_TICKS.
        tooltip.add(Component.m_237110_("item.duality.umbral_edge.tooltip.conceal.assist",
                5).m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.umbral_edge.tooltip.conceal.breaks")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static String plain(final float v) {
        // Whole values print without a decimal, so 25.0 shows as "25".
        return v == Math.rint(v) ? String.valueOf((int) v) : String.valueOf(v);
    }
}
