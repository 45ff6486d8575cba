/*
 * A sword whose player hits on the server build a charge value in the stack's tag, clamped to 0 to
 * 100. When LegendaryRules reports the charge as armed, the next hit spends it for a fixed extra
 * damage hit. That hit may add the Light element and schedules the visual sequence in
 * ThunderheartEvents. Otherwise each hit adds a random gain through the rules and, when the rules
 * report the armed point was just crossed, draws a ring of particles at the player. The tooltip
 * and glint read the same charge value.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.element.ElementAPI;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.equipment.EquipmentRarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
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
 * Legendary Light blade. Hits build energize charge; once armed, the next hit
 * spends it on an empowered strike.
 */
public class ThunderheartItem extends SwordItem {
    public static final int ENERGIZE_FULL = 100;
    private static final int ENERGIZE_PER_HIT_MIN = 10;
    private static final int ENERGIZE_PER_HIT_MAX = 25;

    private static final float ENERGIZED_DAMAGE = 22.0F;
    private static final int LIGHT_DURATION = 100;
    private static final int LIGHT_INTENSITY = 1;

    private static final String KEY_ENERGIZE = "duality_thunderheart_energize";

    public ThunderheartItem() {
        super(Tiers.NETHERITE, 5, -2.6F, new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    /**
     * A stack with no tag reads as 0. Clamping also covers stored values that fall outside the
     * range.
     */
    public static int energize(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return 0;
        }
        return Mth.m_14045_(tag.m_128451_(KEY_ENERGIZE), 0, ENERGIZE_FULL);
    }

    /**
     * Every write goes through the same 0 to 100 clamp as reads, so overflowing gains are capped
     * at ENERGIZE_FULL.
     */
    private static void setEnergize(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(KEY_ENERGIZE, Mth.m_14045_(value, 0, ENERGIZE_FULL));
    }

    public static boolean isEnergized(ItemStack stack) {
        return LegendaryRules.Thunderheart.armed(energize(stack));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Attackers that are not server players, and client-side levels, get only the default hit
        // handling, with no charge change.
        if (!(attacker instanceof ServerPlayer player)) {
            return super.m_7579_(stack, target, attacker);
        }
        if (player.m_9236_().m_5776_()) {
            return super.m_7579_(stack, target, attacker);
        }

        // The charge is set to the rules' post-spend value before the extra damage. No gain is
        // added for this hit, so a spend hit never rearms the blade by itself.
        if (isEnergized(stack)) {
            setEnergize(stack, LegendaryRules.Thunderheart.energizeAfterSpend());
            // Extra damage of ENERGIZED_DAMAGE is dealt through DualityDamageTypes on top of the
            // normal sword hit, using a damage source built from target and player.
            DualityDamageTypes.through(target, player.m_9236_().m_269111_().m_269104_(target, player),
                    ENERGIZED_DAMAGE);
            // Whether Light is applied is decided by the rules from a boolean read off the target.
            if (LegendaryRules.Thunderheart.appliesLight(target.m_6084_())) {
                ElementAPI.addElement(target, ElementIds.LIGHT, LIGHT_DURATION, LIGHT_INTENSITY);
            }
            ThunderheartEvents.schedule(player, target);
            return super.m_7579_(stack, target, attacker);
        }

        // The random bound is 25 - 10 + 1 = 16, so a roll of 0 to 15 plus the minimum gives a gain
        // of 10 to 25 inclusive.
        int gain = ENERGIZE_PER_HIT_MIN + player.m_217043_().m_188503_(ENERGIZE_PER_HIT_MAX - ENERGIZE_PER_HIT_MIN + 1);
        int before = energize(stack);
        int after = LegendaryRules.Thunderheart.energizeAfterHit(before, gain);
        setEnergize(stack, after);
        // The particle tell fires only when the rules report the armed point crossed between
        // before and after, not on every hit while armed.
        if (!LegendaryRules.Thunderheart.armedTell(before, after)) {
            return super.m_7579_(stack, target, attacker);
        }

        spawnArmedTell(player.m_284548_(), player);
        return super.m_7579_(stack, target, attacker);
    }

    /**
     * Eight particles spaced 45 degrees apart on a 0.6 radius, one block above the player's
     * position.
     */
    private void spawnArmedTell(ServerLevel level, ServerPlayer player) {
        for (int index = 0; index < 8; index++) {
            double angle = (Math.PI * 2.0D * index) / 8.0D;
            level.m_8767_(
                    ParticleTypes.f_123810_,
                    player.m_20185_() + Math.cos(angle) * 0.6D,
                    player.m_20186_() + 1.0D,
                    player.m_20189_() + Math.sin(angle) * 0.6D,
                    1,
                    0.0D,
                    0.02D,
                    0.0D,
                    0.0D);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Shared faction identity lines come first, then weapon-specific lines built from the live
        // charge and the class constants.
        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.LIGHT, EquipmentRarity.LEGENDARY);

        tooltip.add(Component.m_237115_("item.duality.thunderheart.tooltip.title")
                .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.thunderheart.tooltip.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        // The progress line turns yellow while armed and white otherwise.
        tooltip.add(Component.m_237110_(
                "item.duality.thunderheart.tooltip.energize",
                energize(stack),
                ENERGIZE_FULL
        ).m_130940_(isEnergized(stack) ? ChatFormatting.YELLOW : ChatFormatting.WHITE));
        tooltip.add(Component.m_237110_(
                "item.duality.thunderheart.tooltip.gain",
                ENERGIZE_PER_HIT_MIN,
                ENERGIZE_PER_HIT_MAX
        ).m_130940_(ChatFormatting.DARK_GRAY));
        if (isEnergized(stack)) {
            tooltip.add(Component.m_237115_("item.duality.thunderheart.tooltip.armed")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        tooltip.add(Component.m_237110_("item.duality.thunderheart.tooltip.strike", plain(ENERGIZED_DAMAGE))
                .m_130940_(ChatFormatting.GOLD));
        // The displayed Light figure is LIGHT_INTENSITY times 5, so an intensity of 1 shows as 5.
        tooltip.add(Component.m_237110_("item.duality.thunderheart.tooltip.light", (LIGHT_INTENSITY * 5))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.thunderheart.tooltip.reset")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true while armed and otherwise defers to the superclass.
        return isEnergized(stack) || super.m_5812_(stack);
    }

    private static String plain(float value) {
        // Whole floats print as integers, so 22.0 shows as "22"; other values keep their default
        // float text.
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
