/*
 * Scales healing the wearer receives by contributing the configured value as a multiplier on the
 * HEALING_RECEIVED trigger only. Every other trigger contributes nothing. The tooltip shows the
 * value as a signed percentage of healing received. Negative values are marked as drawbacks, and
 * values near zero are hidden.
 */
package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Scales healing the wearer receives.
 *
 * <p><b>Parameters:</b> {@code value} (double) — a fraction of the incoming
 * healing; a negative value is shown as a drawback.
 */
public final class HealingPenaltyEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "healing_modifier");
    public static final HealingPenaltyEffectType INSTANCE = new HealingPenaltyEffectType();

    private HealingPenaltyEffectType() { }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public double contributeMultiplier(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        // An unset value defaults to 0.0, so the effect contributes nothing even on
        // HEALING_RECEIVED.
        return context.trigger() == EquipmentTrigger.HEALING_RECEIVED
                ? params.getDouble("value", 0.0)
                : 0.0;
    }

    @Override
    @Nonnull
    public List<Component> describe(@Nonnull EquipmentEffect effect) {
        double value = effect.params().getDouble("value", 0.0);
        // Values within 1e-6 of zero produce no tooltip line.
        if (Math.abs(value) < 1.0e-6) {
            return List.of();
        }
        String label = EffectDescriptions.percent(value) + " Healing received";
        // Only strictly negative values render as a drawback, for example -0.25.
        return List.of(value < 0 ? EffectDescriptions.drawback(label) : EffectDescriptions.benefit(label));
    }
}
