package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.DamageInteraction;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * An incoming hit that would leave the wearer at or below a health threshold is
 * cut down, and the wearer is granted absorption and Resistance afterwards.
 *
 * <p>Params:
 * <ul>
 *   <li>{@code fraction} (default 0.35) &mdash; the health line, as a fraction of
 *       the wearer's <em>maximum</em>.</li>
 *   <li>{@code absorb} (default 0.5, clamped to 0..0.9) &mdash; the fraction of the
 *       hit taken away.</li>
 *   <li>{@code absorption} (default 6) &mdash; absorption granted.</li>
 *   <li>{@code duration} (default 100), {@code resistance} (default 1) &mdash;
 *       Resistance amplifier; negative disables it.</li>
 *   <li>{@code particle} (default {@code totem}), {@code sound} (default {@code
 *       ward}).</li>
 * </ul>
 */
public final class ThresholdWardEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "threshold_ward");
    public static final ThresholdWardEffectType INSTANCE = new ThresholdWardEffectType();

    /** Keeps a sliver of the hit, so the effect is never full immunity. */
    private static final double MAX_ABSORB = 0.9;

    private ThresholdWardEffectType() {
    }

    @Nonnull
    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean execute(@Nonnull final EquipmentEffectContext context,
                           @Nonnull final EffectParams params) {

        DamageInteraction damage = context.damage();
        // Only incoming hits with positive damage are considered; outgoing or empty hits never
        // trigger the ward.
        if (damage == null || !damage.isIncoming() || damage.amount() <= 0) {
            return false;
        }

        final ServerPlayer wearer = context.wearer();
        // A wearer with no maximum health cannot form a threshold, so nothing is warded.
        final float max = wearer.m_21233_();
        if (max <= 0) {
            return false;
        }

        final double fraction = params.getDouble("fraction", 0.35);
        // Compares health after the raw hit, before any cut: 12 health taking 8 of 20 max ends at
        // 4, below the 7 line, so it is warded.
        final float after = wearer.m_21223_() - damage.amount();
        // Only a blow that ends at or below the line is warded.
        if (after > max * fraction) {
            return false;
        }

        // Negative absorb becomes 0 and anything above 0.9 becomes 0.9, so at least a tenth of the
        // hit always lands.
        final double absorb = Math.min(MAX_ABSORB, Math.max(0.0, params.getDouble("absorb", 0.5)));
        if (absorb > 0) {
            // With absorb 0.5 a hit of 8 becomes 4.
            damage.multiply((float)(1.0 - absorb));
        }

        final float absorption = params.getFloat("absorption", 6.0F);
        if (absorption > 0) {
            // Absorption stacks onto what the wearer already has rather than replacing it.
            wearer.m_7911_(wearer.m_6103_() + absorption);
        }

        final int duration = params.getInt("duration", 100);
        final int resistance = params.getInt("resistance", 1);
        // Resistance is skipped for a duration of 0 or less or a negative amplifier; absorption is
        // granted regardless.
        if (duration > 0 && resistance >= 0) {
            wearer.m_7292_(new MobEffectInstance(
                    MobEffects.f_19606_, duration, resistance, false, true));
        }

        Vec3 at = wearer.m_20182_();
        EffectFeedback.burst(context.level(), at.m_82520_(0, wearer.m_20206_() * 0.5, 0),
                EffectFeedback.particle(params.getString("particle", "totem")), 20, 0.6);
        EffectFeedback.play(context.level(), at,
                EffectFeedback.sound(params.getString("sound", "ward")), 0.6F, 1.4F);
        // True is returned even if absorb, absorption and resistance all turned out to be zero.
        return true;
    }

    @Nonnull
    @Override
    public List<Component> describe(@Nonnull final EquipmentEffect effect) {
        EffectParams params = effect.params();
        final double fraction = params.getDouble("fraction", 0.35);
        // Same clamp as execute so the shown cut is what is applied.
        final double absorb = Math.min(MAX_ABSORB, Math.max(0.0, params.getDouble("absorb", 0.5)));
        final float absorption = params.getFloat("absorption", 6.0F);
        final int duration = params.getInt("duration", 100);
        final int resistance = params.getInt("resistance", 1);

        List<Component> lines = new ArrayList<>(3);
        lines.add(EffectDescriptions.benefit("A hit that would drop you below "
                + EffectDescriptions.percent(fraction).substring(1) + " health is cut by "
                + EffectDescriptions.percent(absorb).substring(1)));

        StringBuilder aftermath = new StringBuilder();
        if (absorption > 0) {
            aftermath.append("Then grants ").append(EffectDescriptions.amount(absorption))
                     .append(" absorption");
        }
        if (duration > 0 && resistance >= 0) {
            aftermath.append(absorption > 0 ? " and " : "Then grants ")
                     .append("Resistance ").append(roman(resistance + 1))
                     .append(" for ").append(EffectDescriptions.seconds(duration));
        }
        if (aftermath.length() > 0) {
            lines.add(EffectDescriptions.benefit(aftermath.toString()));
        }
        // The cooldown is held on the effect, not in params, and is shown only when positive.
        if (effect.cooldownTicks() > 0) {
            lines.add(EffectDescriptions.drawback("Once every "
                    + EffectDescriptions.seconds(effect.cooldownTicks())));
        }
        return List.copyOf(lines);
    }

    /** Roman numeral for levels 1 to 5; other levels are written as digits. */
    private static String roman(final int level) {
        switch (level) {
            case 1: return "I";
            case 2: return "II";
            case 3: return "III";
            case 4: return "IV";
            case 5: return "V";
            default: return String.valueOf(level);
        }
    }
}
