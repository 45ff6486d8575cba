package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.equipment.EquipmentRarity;
import com.rallavel.duality.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * STORMCHAIN.
 *
 * <p>Hits build a charge meter stored in the held stack's NBT. At full charge the
 * weapon discharges a chain that jumps from the struck target to nearby hostiles,
 * with per-link damage from {@link LegendaryRules.Stormchain#linkDamage}, and then
 * goes on a cooldown measured in game ticks. Hits during the cooldown build no charge.</p>
 */
public class StormchainItem extends SwordItem {

    /**
     * Charge reaching this value triggers a discharge. Stored charge stays within 0..100.
     */
    public static final int CHARGE_FULL = 100;

    /** Per-hit charge gain range (inclusive). */
    private static final int CHARGE_PER_HIT_MIN = 10;
    /**
     * Together with the minimum, this gives 16 possible gains from 10 to 25. A full meter takes
     * between 4 and 10 hits.
     */
    private static final int CHARGE_PER_HIT_MAX = 25;

    /**
     * Eighty ticks, which at 20 ticks per second is the 4.0 s shown in the tooltip.
     */
    private static final int    COOLDOWN_TICKS   = 4 * 20; // 4.0s
    /**
     * This counts the struck target, so at most five jumps follow it.
     */
    private static final int    MAX_TARGETS      = 6;
    /**
     * Shown in the tooltip only. The actual per-link damage comes from
     * LegendaryRules.Stormchain.linkDamage.
     */
    private static final float  CHAIN_BASE_DAMAGE = 12.0f;
    /**
     * Shown as a percent in the tooltip only. The per-hop damage is not computed from it here.
     */
    private static final float  CHAIN_FALLOFF = 0.8f;
    /**
     * Expands the previous link's bounding box on every side. Candidates are then ranked by centre
     * distance.
     */
    private static final double CHAIN_JUMP_RANGE = 6.5;

    /** Item-stack NBT key for the charge counter (units in [0, CHARGE_FULL]). */
    private static final String KEY_CHARGE    = "duality_storm_charge";

    /** Item-stack NBT key for the cooldown start (game-time stamp). */
    private static final String KEY_COOLDOWN  = "duality_storm_cooldown";

    public StormchainItem() {
        // Diamond tier with bonus 3 and speed -2.2. Stack size is capped at 1 and the rarity is
        // rare.
        super(Tiers.DIAMOND, 3, -2.2f,
                new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
    }

    // ---- accessors --------------------------------------------------------

    public static int charge(ItemStack stack) {
        // Reads the tag without creating one, so a fresh stack reports 0 charge and stays tagless.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        // Clamped on read, so values outside the range stored in NBT still behave.
        return Mth.m_14045_(tag.m_128451_(KEY_CHARGE), 0, CHARGE_FULL);
    }

    /**
     * Clamped on write. An overflow such as 115 would store 100, but callers reset to 0 on a
     * discharge anyway.
     */
    private static void setCharge(ItemStack stack, int value) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(KEY_CHARGE, Mth.m_14045_(value, 0, CHARGE_FULL));
    }

    /**
     * Cooling only while the stamp is at or before now and fewer than 80 ticks have passed.
     */
    private static boolean cooling(ItemStack stack, long serverTicks) {
        CompoundTag tag = stack.m_41783_();
        // A stack that has never discharged has no stamp and is never cooling.
        if (tag == null || !tag.m_128441_(KEY_COOLDOWN)) return false;
        long stored = tag.m_128454_(KEY_COOLDOWN);
        long elapsed = serverTicks - stored;
        // A stamp in the future gives a negative elapsed value, which does not count as cooling.
        // This stops a game-time reset from freezing the weapon.
        return elapsed >= 0 && elapsed < COOLDOWN_TICKS;
    }

    // ---- hit handler — accumulate charge; discharge on full --------------

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Non-player attackers never build charge.
        if (!(attacker instanceof ServerPlayer player)) return super.m_7579_(stack, target, attacker);
        // Client-side hits change no NBT. The charge is held by the server.
        if (player.m_9236_().m_5776_()) return super.m_7579_(stack, target, attacker);

        // Level game time in ticks, compared against the stamp saved at discharge.
        long now = player.m_9236_().m_46467_();

        // Cooldown gate — no charge is gained while cooling.
        if (cooling(stack, now)) return super.m_7579_(stack, target, attacker);

        // Gain charge.
        int gain = CHARGE_PER_HIT_MIN
                + player.m_217043_().m_188503_(CHARGE_PER_HIT_MAX - CHARGE_PER_HIT_MIN + 1);
        // The overflow past full is dropped. At 90 charge, a gain of 25 makes 115, which
        // discharges and resets to 0.
        int next = charge(stack) + gain;

        // The charge resets and the cooldown stamp is written before the chain runs.
        if (next >= CHARGE_FULL) {
            // Discharge on the struck target.
            setCharge(stack, 0);
            // Uses the same game-time value that cooling() compares against.
            stack.m_41784_().m_128356_(KEY_COOLDOWN, now);
            // Damage is dealt from inside the hit callback, separately from the vanilla swing's
            // damage.
            discharge(player, target);
        } else {
            // Only a sub-full value reaches this branch, so there is no overflow.
            setCharge(stack, next);
            // Tiny accumulator spark every hit whose build stays sub-threshold.
            spawnChargeTell(player.m_284548_(), target, next);
        }
        return super.m_7579_(stack, target, attacker);
    }

    /**
     * The chain discharge: up to {@link #MAX_TARGETS} links starting at the struck
     * target, each link's damage from {@link LegendaryRules.Stormchain#linkDamage},
     * jumping to the nearest unvisited hostile within {@link #CHAIN_JUMP_RANGE}
     * blocks of the previous link. Each jump spawns a spark particle arc.
     */
    private void discharge(ServerPlayer caster, LivingEntity struck) {
        // All links share one damage source, credited to the caster through the struck mob.
        ServerLevel level = caster.m_284548_();
        DamageSource ds = level.m_269111_().m_269104_(struck, caster);
        // Visited entities are tracked by UUID so the chain never hits the same entity twice.
        List<UUID> visited = new ArrayList<>();
        visited.add(struck.m_20148_());

        // Each jump is measured from the last entity hit, not from the caster, so the chain can
        // walk away from the player.
        LivingEntity cursor = struck;
        // Hop 0 is the struck mob. Later hops stop early when no candidate is found.
        for (int hop = 0; hop < MAX_TARGETS; hop++) {
            if (hop > 0) {
                // Re-route to nearest unvisited hostile from the current cursor.
                LivingEntity next = nearestUnvisited(level, caster, cursor, visited);
                // The chain ends at the first hop with no reachable hostile. Later hops are not
                // tried.
                if (next == null) break;
                visited.add(next.m_20148_());
                // The arc is drawn before the cursor moves so it runs from the old link to the new
                // one.
                arc(level, cursor, next);
                cursor = next;
            }
            // First target is the struck mob.
            cursor.m_6469_(ds, LegendaryRules.Stormchain.linkDamage(hop));
            // Each link gets a burst whether or not the damage took effect.
            burst(level, cursor);
        }
        // One sound plays at the struck target, however many links there were.
        level.m_6263_(null, struck.m_20185_(), struck.m_20186_(), struck.m_20189_(),
                ModSounds.STORMCHAIN_DISCHARGE.get(), SoundSource.PLAYERS, 0.9f, 1.1f);

        // A single flash on the struck target.
        level.m_8767_(ParticleTypes.f_123747_,
                struck.m_20185_(), struck.m_20186_() + struck.m_20206_() * 0.6, struck.m_20189_(),
                1, 0, 0, 0, 0);
    }

    /**
     * Nearest unvisited entity that WeaponTargeting treats as hostile, or null when none is in
     * reach.
     */
    private @Nullable LivingEntity nearestUnvisited(ServerLevel level, ServerPlayer caster,
            LivingEntity from, List<UUID> visited) {
        // A box, not a sphere. The corner reach extends past 6.5 blocks.
        AABB reach = from.m_20191_().m_82400_(CHAIN_JUMP_RANGE);
        List<LivingEntity> candidates = level.m_6443_(
                LivingEntity.class, reach,
                e -> WeaponTargeting.isHostile(caster, e) && !visited.contains(e.m_20148_()));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            // Squared distance is enough for ranking. On a tie, the first candidate in list order
            // wins.
            double d = e.m_20280_(from);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        // Null when the filtered list is empty.
        return best;
    }

    /** A compact directional spark line between hop targets — reads as a lightning fork. */
    private void arc(ServerLevel level, LivingEntity from, LivingEntity to) {
        // Both endpoints sit at 60% of their entity's height.
        Vec3 a = from.m_20182_().m_82520_(0, from.m_20206_() * 0.6, 0);
        Vec3 b = to.m_20182_().m_82520_(0, to.m_20206_() * 0.6, 0);
        double length = a.m_82554_(b);
        // About three sparks per block with a minimum of 4. A 5-block gap gives 15 steps, or 16
        // particles.
        int steps = Math.max(4, (int) (length * 3));
        // The loop is inclusive so both endpoints get a spark.
        for (int i = 0; i <= steps; i++) {
            Vec3 p = a.m_165921_(b, i / (double) steps);
            level.m_8767_(ParticleTypes.f_175830_,
                    p.f_82479_, p.f_82480_, p.f_82481_,
                    1, 0.04, 0.04, 0.04, 0.0);
        }
    }

    /**
     * Eight sparks and two of a second particle type, all at mid-height.
     */
    private void burst(ServerLevel level, LivingEntity at) {
        level.m_8767_(ParticleTypes.f_175830_,
                at.m_20185_(), at.m_20186_() + at.m_20206_() * 0.5, at.m_20189_(),
                8, 0.2, 0.3, 0.2, 0.05);
        level.m_8767_(ParticleTypes.f_175827_,
                at.m_20185_(), at.m_20186_() + at.m_20206_() * 0.5, at.m_20189_(),
                2, 0.12, 0.18, 0.12, 0.01);
    }

    /** A small accumulator flicker so the player can read charge state at a glance. */
    private void spawnChargeTell(ServerLevel level, LivingEntity target, int charge) {
        // One pip for each 25 charge, rounded up and limited to 1..4. Charge 30 gives 2 pips and
        // 80 gives 4.
        int pips = Math.max(1, Math.min(4, (charge + 24) / 25));
        double y = target.m_20186_() + target.m_20206_() * 0.7;
        for (int i = 0; i < pips; i++) {
            // Pips are evenly spaced. The charge*0.02 offset rotates the pattern so successive
            // hits look different.
            double a = 2.0 * Math.PI * i / pips + charge * 0.02;
            double rx = target.m_20185_() + Math.cos(a) * 0.45;
            double rz = target.m_20189_() + Math.sin(a) * 0.45;
            level.m_8767_(ParticleTypes.f_175830_, rx, y, rz,
                    1, 0.02, 0.02, 0.02, 0.02);
        }
    }

    // ---- enchantability + tooltips ---------------------------------------

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Enchantable while the meter is full. Stored charge never reaches full, because a hit at
        // full resets it to 0.
        return charge(stack) >= CHARGE_FULL || super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
            List<Component> tooltip, TooltipFlag flag) {
        // Identity lines come before the title.
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.LIGHT, EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.stormchain.tooltip.title")
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.stormchain.tooltip.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        int c = charge(stack);
        tooltip.add(Component.m_237110_("item.duality.stormchain.tooltip.charge",
                        c, CHARGE_FULL)
                .m_130940_(c >= CHARGE_FULL ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        tooltip.add(Component.m_237110_("item.duality.stormchain.tooltip.gain",
                        CHARGE_PER_HIT_MIN, CHARGE_PER_HIT_MAX)
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.stormchain.tooltip.discharge",
                        plain(CHAIN_BASE_DAMAGE), MAX_TARGETS)
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("item.duality.stormchain.tooltip.falloff",
                        pct(CHAIN_FALLOFF))
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Ticks are converted to seconds, so 80 prints as "4.0".
        tooltip.add(Component.m_237110_("item.duality.stormchain.tooltip.cooldown",
                        String.format("%.1f", COOLDOWN_TICKS / 20.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.stormchain.tooltip.no_banking")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static String plain(float value) {
        // Whole values print without a decimal, so 12.0 prints as "12".
        return (value == Math.rint(value)) ? String.valueOf((int) value) : String.valueOf(value);
    }

    /**
     * Rounded percent, so 0.8 becomes 80.
     */
    private static int pct(float fraction) {
        return Math.round(fraction * 100.0f);
    }
}
