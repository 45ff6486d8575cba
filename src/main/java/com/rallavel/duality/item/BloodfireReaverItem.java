package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.client.hud.LegendaryStacksClientData;
import com.rallavel.duality.equipment.EquipmentRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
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
 * Legendary sword of War.
 *
 * <ul>
 *   <li><b>SEETHING RAGE</b> — every hit adds a Seething stack (up to
 *       {@link #SEETHING_MAX}, decaying after {@link #SEETHING_DURATION} ticks),
 *       raising the wielder's attack speed by {@link #attackSpeedBonus}.</li>
 *   <li><b>PHANTOM STRIKE</b> — while Seething is full, each hit charges a
 *       Phantom stack (up to {@link #PHANTOM_MAX}); a hit with the charges ready
 *       spends them and schedules a phantom strike on the target.</li>
 * </ul>
 */
public class BloodfireReaverItem extends SwordItem {
    /**
     * Seething stack cap: a hit that finds the count already at five keeps it at five and only
     * restarts the decay window.
     */
    public static final int SEETHING_MAX = 5;
    /**
     * Per-stack speed fraction as it is shown on the tooltip header: 0.1 renders as "10" through
     * pct.
     */
    public static final float SEETHING_PER_STACK = 0.1F;
    /** Seething decay window (ticks, ~5s). */
    public static final int SEETHING_DURATION = 100;
    /**
     * Kill reward counts, only fed into the kill tooltip line here.
     */
    public static final int SEETHING_ON_KILL = 2;

    /**
     * Charges needed before the next hit at full Seething fires the phantom strike instead of
     * charging.
     */
    public static final int PHANTOM_MAX = 3;
    public static final int PHANTOM_ON_KILL = 1;
    /** Phantom charge window (ticks, ~8s). */
    public static final int PHANTOM_DURATION = 160;
    /** Delay before the phantom strike lands (ticks, 0.15s). */
    public static final int PHANTOM_DELAY = 3;
    /** Phantom strike damage. */
    public static final float PHANTOM_DAMAGE = 7.0F;
    /**
     * Element intensity and duration for the phantom strike; PHANTOM_RANGE is also the number
     * printed on the phantom window line.
     */
    public static final int PHANTOM_ELEMENT_INTENSITY = 1;
    public static final int PHANTOM_ELEMENT_DURATION = 60;
    public static final double PHANTOM_RANGE = 8.0;
    static final float SWING_MODIFIER = 2.5F;

    /**
     * Per-player stack keys, each scoped by the player's UUID when passed to WeaponStacks.
     */
    static final String KEY_SEETHING = "duality_bloodfire_seething";
    static final String KEY_PHANTOM = "duality_bloodfire_phantom";
    static final String KEY_PENDING = "duality_bloodfire_pending";

    public BloodfireReaverItem() {
        // Single-item stack at epic rarity. With the netherite tier the damage bonus is 2 and the
        // speed offset is -2.5.
        super(Tiers.NETHERITE, 2, -2.5F, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    /** The Seething attack speed bonus at a stack count; shown on the tooltip. */
    public static float attackSpeedBonus(int stacks) {
        // Stays a thin delegate, so the tooltip and the hit logic share one formula.
        return LegendaryRules.Bloodfire.attackSpeedBonus(stacks);
    }

    /** Whether the seething count is at max. */
    public static boolean seethingFull(int seething) {
        return LegendaryRules.Bloodfire.seethingFull(seething);
    }

    /** Whether the phantom strike is charged and ready to fire. */
    public static boolean phantomReady(int charges) {
        return LegendaryRules.Bloodfire.phantomReady(charges);
    }

    /**
     * Melee strike: adds Seething, reconciles the attack speed, charges or fires
     * the phantom strike, plays the swing effects, then defers to the base class.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Only a server player gets stacks. Other attackers, such as mobs holding the sword, take
        // the plain base-class hit.
        if (attacker instanceof ServerPlayer player) {
            if (player.m_9236_().m_5776_()) {
                return super.m_7579_(stack, target, attacker);
            }
            // A target that is already dead adds no Seething and no Phantom charge, so the killing
            // blow never spends charges.
            if (!target.m_6084_()) {
                return super.m_7579_(stack, target, attacker);
            }
            long now = player.m_9236_().m_46467_();

            // Adding a stack returns the new count, and that count is what the speed
            // reconciliation and the swing effects use.
            int seething = WeaponStacks.add(player, KEY_SEETHING, player.m_20148_(), now, SEETHING_MAX, SEETHING_DURATION);
            BloodfireReaverEvents.reconcileSpeed(player, seething);

            boolean fired = false;
            // Phantom charges only build while Seething is full, so the first five hits of a fight
            // charge nothing.
            if (seethingFull(seething)) {
                int charges = WeaponStacks.stacks(player, KEY_PHANTOM, player.m_20148_(), now);
                if (phantomReady(charges)) {
                    // Charges are cleared before scheduling, so this hit cannot fire the strike
                    // twice; the next strike needs a full recharge.
                    WeaponStacks.clear(player, KEY_PHANTOM, player.m_20148_());
                    // Spend the charges and schedule the phantom strike on the target.
                    BloodfireReaverEvents.schedule(player, target, now);
                    fired = true;
                } else {
                    // When charges are not yet ready, this hit adds one instead of firing, so the
                    // firing hit never also charges.
                    WeaponStacks.add(player, KEY_PHANTOM, player.m_20148_(), now, PHANTOM_MAX, PHANTOM_DURATION);
                }
            }

            // Effects are played before super, so the same hit sees both the stack count and the
            // fired flag.
            BloodfireReaverEvents.spawnSwingVfx(player.m_284548_(), player, target, seething, fired);

            return super.m_7579_(stack, target, attacker);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Faction and tier identity lines.
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.BALANCED, EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.bloodfire_reaver.tooltip.title")
                .m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD}));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.bloodfire_reaver.tooltip.lore")
                .m_130944_(new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.ITALIC}));
        tooltip.add(Component.m_237119_());
        // Seething Rage.
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.seething.header",
                new Object[]{pct(SEETHING_PER_STACK), SEETHING_MAX, pct(attackSpeedBonus(SEETHING_MAX))})
                .m_130940_(ChatFormatting.GOLD));
        // The client stack value is clamped to 0..SEETHING_MAX, so a stale or out-of-range value
        // cannot show as more than full.
        int seeth = Math.max(0, Math.min(SEETHING_MAX, LegendaryStacksClientData.seething()));
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.seething.live",
                new Object[]{seeth, SEETHING_MAX, pct(attackSpeedBonus(seeth))})
                .m_130940_(seeth > 0 ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
        // Window in seconds at 20 ticks per second: 100 ticks renders as "5".
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.seething.window",
                new Object[]{String.format("%.0f", SEETHING_DURATION / 20.0)})
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237119_());
        // Phantom Strike.
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.phantom.header",
                new Object[]{PHANTOM_MAX})
                .m_130940_(ChatFormatting.DARK_RED));
        // Charges are clamped the same way as Seething, and both clamped values drive the "armed"
        // line below.
        int charges = Math.max(0, Math.min(PHANTOM_MAX, LegendaryStacksClientData.phantom()));
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.phantom.live",
                new Object[]{charges, PHANTOM_MAX})
                .m_130940_(charges > 0 ? ChatFormatting.DARK_RED : ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.phantom.window",
                new Object[]{String.format("%.0f", PHANTOM_RANGE)})
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Shown only when the next hit would actually fire, which mirrors the order of the checks
        // in the hit handler.
        if (phantomReady(charges) && seethingFull(seeth)) {
            tooltip.add(Component.m_237115_("item.duality.bloodfire_reaver.tooltip.phantom.armed")
                    .m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD}));
        }
        // With a 3-tick delay the delay renders as "0.15", and 7.0 damage renders as "7" through
        // plain.
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.phantom.hit",
                new Object[]{plain(PHANTOM_DAMAGE), String.format("%.2f", PHANTOM_DELAY / 20.0)})
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("item.duality.bloodfire_reaver.tooltip.phantom.note")
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_("item.duality.bloodfire_reaver.tooltip.kill",
                new Object[]{SEETHING_ON_KILL, PHANTOM_ON_KILL})
                .m_130940_(ChatFormatting.RED));
    }

    /** Render a float without a ".0" tail when it is a whole number. */
    private static String plain(float v) {
        // A whole number prints without a decimal tail: 7.0 gives "7" and 7.5 gives "7.5".
        return v == Math.rint(v) ? String.valueOf((int) v) : String.valueOf(v);
    }

    /** Render a 0–1 fraction as a percent: {@code 0.25 → "25"}. */
    private static String pct(float fraction) {
        // Float rounding can leave a fraction, so 0.1F * 100 may not be exactly 10. In that case
        // the float text is printed instead of the int.
        float p = fraction * 100.0F;
        return p == Math.rint(p) ? String.valueOf((int) p) : String.valueOf(p);
    }
}
