/*
 * Makes a sword that counts a server player's hits on a living target and, when
 * LegendaryRules.Leviathan allows, lands a DualityDamageTypes strike sized by deepWound from the
 * target's max health. WeaponStacks holds two pieces of state: a hit count on the target, keyed by
 * the player's UUID, and a cooldown stamp on the player. A proc clears that count, stamps the
 * cooldown, and plays particles and a sound. Otherwise, one of two particle tells shows either an
 * armed hit or a building count. Every path ends in the superclass hit handling, and the tooltip
 * reads the same constants, turning ticks into seconds.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.equipment.EquipmentRarity;
import com.rallavel.duality.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Leviathan's Fang, a Light-affinity legendary sword. Every 6th hit on the
 * same target within the hit window lands a true-damage strike scaled by the
 * target's max health, followed by a proc cooldown. Particle tells show the
 * building count and an armed hit.
 */
public class LeviathanFangItem extends SwordItem {

    /**
     * Passed to WeaponStacks.add along with the hit window; the tooltip header also shows this
     * number.
     */
    private static final int HITS_TO_PROC = 6;
    /**
     * In this file these three values feed only the tooltip text; the strike amount itself comes
     * from deepWound with the target's max health.
     */
    private static final float TRUE_DAMAGE_BASE = 18.0f;
    private static final float MAX_HEALTH_FRACTION = 0.06f;
    private static final float TRUE_DAMAGE_CAP = 60.0f;
    /**
     * Passed to WeaponStacks.ready as the lock length; the tooltip shows it as 120 / 20.0 = 6.0
     * seconds.
     */
    private static final int COOLDOWN_TICKS = 120;           // 6 s proc lock
    private static final int WINDOW_TICKS = 100;             // 5 s hit window
    /**
     * The hit key is used on the target together with the player's UUID, while the cooldown key is
     * used on the player.
     */
    private static final String KEY_HITS = "duality_leviathan_hits";
    private static final String KEY_COOLDOWN = "duality_leviathan_cooldown";

    public LeviathanFangItem() {
        super(Tiers.NETHERITE, 2, -2.0f, new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Only a ServerPlayer attacker builds a count; any other attacker goes straight to the
        // superclass.
        if (attacker instanceof ServerPlayer player) {
            // Both guards return before any state is touched, so a hit that fails either check
            // leaves the count and the cooldown unchanged.
            if (player.m_9236_().m_5776_()) return super.m_7579_(stack, target, attacker);
            if (!target.m_6084_()) return super.m_7579_(stack, target, attacker);

            // One tick value serves for adding the hit, checking readiness and stamping the
            // cooldown, so all three agree on the same moment.
            long now = player.m_9236_().m_46467_();
            // The hit is added before readiness is checked, so it is counted even while the
            // cooldown runs.
            int hits = WeaponStacks.add(target, KEY_HITS, player.m_20148_(), now,
                    HITS_TO_PROC, WINDOW_TICKS);
            boolean ready = WeaponStacks.ready(player, KEY_COOLDOWN, now, COOLDOWN_TICKS);

            // procs decides from the count and readiness together; when it returns false,
            // readyTell chooses between the armed tell and the building tell.
            if (LegendaryRules.Leviathan.procs(hits, ready)) {
                // One strike, then the hit count resets and the cooldown starts.
                DualityDamageTypes.strike(target, player,
                        LegendaryRules.Leviathan.deepWound(target.m_21233_()));
                // The clear uses the same target and player UUID as the add, and the stamp reuses
                // now from the readiness check.
                WeaponStacks.clear(target, KEY_HITS, player.m_20148_());
                WeaponStacks.stamp(player, KEY_COOLDOWN, now);
                spawnProcVfx(player.m_284548_(), target);
                player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        ModSounds.LEVIATHAN_PIERCE.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
            } else if (LegendaryRules.Leviathan.readyTell(hits)) {
                spawnReadyTell(player.m_284548_(), target);
            } else {
                spawnChargeTell(player.m_284548_(), target, hits);
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    /**
     * Proc visuals: a burst at the target's centre, a column rising through
     * the target, a ring around its feet and a final spread at its centre.
     */
    private void spawnProcVfx(ServerLevel level, LivingEntity target) {
        // h scales every vertical offset below, so the effect stretches to the target's height.
        double h = target.m_20206_();
        // single burst at the target's centre
        level.m_8767_(ParticleTypes.f_123747_,
                target.m_20185_(), target.m_20186_() + h * 0.55, target.m_20189_(),
                1, 0, 0, 0, 0);
        // f = i / 9.0 steps from 0 to exactly 1.0 over ten steps, so the column runs from the base
        // up to h; the even steps (5 of the 10) add a second particle.
        for (int i = 0; i < 10; i++) {
            double f = i / 9.0;
            level.m_8767_(ParticleTypes.f_123810_,
                    target.m_20185_(), target.m_20186_() + h * f, target.m_20189_(),
                    1, 0.05, 0.02, 0.05, 0.01);
            if (i % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123795_,
                        target.m_20185_(), target.m_20186_() + h * f, target.m_20189_(),
                        1, 0.08, 0.04, 0.08, 0.01);
            }
        }
        // ring around the target's feet
        double r = target.m_20205_() * 0.9;
        for (int i = 0; i < 14; i++) {
            // Gives fourteen evenly spaced angles about 25.7 degrees apart, at a radius of 0.9
            // times the value from m_20205_ and 0.1 above the base.
            double a = 2 * Math.PI * i / 14.0;
            level.m_8767_(ParticleTypes.f_175827_,
                    target.m_20185_() + Math.cos(a) * r, target.m_20186_() + 0.1,
                    target.m_20189_() + Math.sin(a) * r, 1, 0, 0.02, 0, 0);
        }
        // Eight particles at 55% of h, spread 0.35 sideways and 0.35·h vertically.
        level.m_8767_(ParticleTypes.f_175827_,
                target.m_20185_(), target.m_20186_() + h * 0.55, target.m_20189_(),
                8, 0.35, h * 0.35, 0.35, 0.02);
    }

    private void spawnReadyTell(ServerLevel level, LivingEntity target) {
        // Sits at 0.6 of h above the target's position and emits four particles with no speed.
        Vec3 eye = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
        level.m_8767_(ParticleTypes.f_175827_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 4, 0.25, 0.25, 0.25, 0.0);
    }

    /**
     * For example, with hits = 3 the horizontal spread is 0.10 + 3 × 0.02 = 0.16, and with hits =
     * 5 it is 0.20; this sits a little lower than the ready tell, at 0.55 of h.
     */
    private void spawnChargeTell(ServerLevel level, LivingEntity target, int hits) {
        Vec3 eye = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
        // spread widens as the hit count builds
        level.m_8767_(ParticleTypes.f_175827_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 1,
                0.10 + hits * 0.02, 0.10, 0.10 + hits * 0.02, 0.0);
        level.m_8767_(ParticleTypes.f_123795_, eye.f_82479_, eye.f_82480_, eye.f_82481_, 1,
                0.12, 0.12, 0.12, 0.01);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        // Identity lines come first, then the title, the lore and the count details, with empty
        // components as spacers.
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.LIGHT, EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.leviathans_fang.tooltip.title")
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.leviathans_fang.tooltip.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_("item.duality.leviathans_fang.tooltip.count.header", HITS_TO_PROC)
                .m_130940_(ChatFormatting.WHITE));
        // plain(18.0f) gives "18", pct(0.06f) gives 6 and plain(60.0f) gives "60".
        tooltip.add(Component.m_237110_("item.duality.leviathans_fang.tooltip.count.true_damage",
                        plain(TRUE_DAMAGE_BASE), pct(MAX_HEALTH_FRACTION), plain(TRUE_DAMAGE_CAP))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.duality.leviathans_fang.tooltip.count.pierces")
                .m_130940_(ChatFormatting.DARK_AQUA));
        // Ticks convert at 20 per second, so 100 / 20.0 shows as 5.0 seconds.
        tooltip.add(Component.m_237110_("item.duality.leviathans_fang.tooltip.count.window",
                        String.format("%.1f", WINDOW_TICKS / 20.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.leviathans_fang.tooltip.count.cooldown",
                        String.format("%.1f", COOLDOWN_TICKS / 20.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.leviathans_fang.tooltip.count.per_target")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static String plain(float f) {
        // Whole values print with no decimal part, so 18.0f becomes "18", while 0.5f stays "0.5".
        return f == Math.rint(f) ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static int pct(float fraction) {
        // Rounds to the nearest whole percent, so 0.06f gives 6.
        return Math.round(fraction * 100f);
    }
}
