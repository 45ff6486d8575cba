package com.rallavel.duality.item;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.equipment.EquipmentRarity;
import com.rallavel.duality.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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

import org.jetbrains.annotations.Nullable;

/**
 * Abyssal Cleaver ("Shred").
 *
 * <p>Netherite sword. On a hit, off cooldown:
 * <ul>
 *   <li><b>Shred</b> — marks the target for a short window during which damage it
 *       takes is amplified. The amplification itself lives in {@link AbyssalCleaverEvents}.</li>
 * </ul>
 *
 * <p>State is tracked in {@link LivingEntity#getPersistentData() persistent data}
 * keyed by expiry game tick. A stale tag is treated as absent.
 */
public class AbyssalCleaverItem extends SwordItem {

    /** Shred mark duration: 100 ticks = 5 s. */
    public static final int SHRED_DURATION = 100;
    /** Shred cooldown: 240 ticks = 12 s. */
    public static final int SHRED_COOLDOWN = 240;
    /** Amplification on shredded target: +50%. */
    public static final float SHRED_AMPLIFY = 0.5F;

    /** Persistent-data key for the shred expiry tick. */
    static final String KEY_SHRED = "duality_abyssal_shred";
    /** Persistent-data key for the attacker's shred cooldown. */
    private static final String KEY_COOLDOWN = "duality_abyssal_shred_cd";

    public AbyssalCleaverItem() {
        // Netherite tier with 4 and -2.6F passed to SwordItem. The stack size is 1, with EPIC
        // rarity.
        super(Tiers.NETHERITE, 4, -2.6F, new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    /* ====================== public hooks ====================== */

    /**
     * Returns the game-tick expiry of the shred mark on {@code target}, or {@code 0}
     * if the entity has no shred tag. Caller is responsible for the freshness check
     * via {@link #isShredded(LivingEntity, long)}.
     */
    public static long shredExpiry(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        // 0 is the "no mark" sentinel that AbyssalCleaverEvents uses as its fast path.
        return data.m_128441_(KEY_SHRED) ? data.m_128454_(KEY_SHRED) : 0L;
    }

    /**
     * True iff {@code target} is shredded at the current {@code now}, as decided by
     * {@link LegendaryRules.Abyssal#active}.
     */
    public static boolean isShredded(LivingEntity target, long now) {
        return LegendaryRules.Abyssal.active(now, shredExpiry(target));
    }

    /* ====================== on-hit ====================== */

    @Override
    public boolean m_7579_(ItemStack stack,
                           LivingEntity target,
                           LivingEntity attacker) {

        // Non-player attackers, the m_5776_ side and targets failing m_6084_ get the default
        // behaviour with no shred and no cooldown use.
        if (!(attacker instanceof ServerPlayer player)) {
            return super.m_7579_(stack, target, attacker);
        }
        if (player.m_9236_().m_5776_()) {
            return super.m_7579_(stack, target, attacker);
        }
        if (!target.m_6084_()) {
            return super.m_7579_(stack, target, attacker);
        }

        long now = player.m_9236_().m_46467_();
        // The cooldown is stored on the attacker, not the target. It is stamped only after ready
        // passes, so a hit during cooldown does not restart it.
        if (!WeaponStacks.ready(player, KEY_COOLDOWN, now, SHRED_COOLDOWN)) {
            return super.m_7579_(stack, target, attacker);
        }
        WeaponStacks.stamp(player, KEY_COOLDOWN, now);
        // A new shred overwrites the expiry rather than adding to it. For example, at now = 1000
        // the mark lasts until tick 1100.
        target.getPersistentData().m_128356_(KEY_SHRED, now + SHRED_DURATION);
        spawnShredVfx(player.m_284548_(), target);
        player.m_284548_().m_6263_(null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModSounds.ABYSSAL_CARVE.get(), SoundSource.PLAYERS, 0.8F, 0.7F);

        return super.m_7579_(stack, target, attacker);
    }

    /* ====================== vfx ====================== */

    private void spawnShredVfx(ServerLevel level, LivingEntity target) {
        // Ring of particles around the target, then a burst at chest height.
        for (int i = 0; i < 12; i++) {
            // 12 points 30° apart on a 0.6-block ring, at 55% of the target's height.
            double angle = (Math.PI * 2.0) * i / 12.0;
            level.m_8767_(ParticleTypes.f_123784_,
                    target.m_20185_() + Math.cos(angle) * 0.6,
                    target.m_20186_() + target.m_20206_() * 0.55,
                    target.m_20189_() + Math.sin(angle) * 0.6,
                    2, 0.04, 0.04, 0.04, 0.01);
        }
        level.m_8767_(ParticleTypes.f_235900_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                6, 0.25, 0.25, 0.25, 0.02);
    }

    /* ====================== tooltip ====================== */

    @Override
    public void m_7373_(ItemStack stack,
                        @Nullable Level level,
                        List<Component> tooltip,
                        TooltipFlag flag) {

        FactionWeaponTooltip.appendIdentity(tooltip, Affinity.DARK, EquipmentRarity.LEGENDARY);
        tooltip.add(Component.m_237115_("item.duality.abyssal_cleaver.tooltip.title")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.abyssal_cleaver.tooltip.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        tooltip.add(Component.m_237110_("item.duality.abyssal_cleaver.tooltip.shred.header", pct(SHRED_AMPLIFY))
                .m_130940_(ChatFormatting.RED));
        // Ticks are divided by 20 and shown without decimals: 100 shows "5" and 240 shows "12".
        tooltip.add(Component.m_237110_("item.duality.abyssal_cleaver.tooltip.shred.window", String.format("%.0f", SHRED_DURATION / 20.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_("item.duality.abyssal_cleaver.tooltip.shred.cooldown", String.format("%.0f", SHRED_COOLDOWN / 20.0))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.duality.abyssal_cleaver.tooltip.shred.note")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    private static String pct(float fraction) {
        float p = fraction * 100.0F;
        // Whole percentages drop the decimal: 0.5F gives "50", while 0.125F would give "12.5".
        return p == Math.rint(p) ? String.valueOf((int) p) : String.valueOf(p);
    }
}
