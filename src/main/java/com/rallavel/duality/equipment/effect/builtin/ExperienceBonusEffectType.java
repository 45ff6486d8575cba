/*
 * Scales experience gains by contributing the configured value as a multiplier on the XP_GAIN
 * trigger only. Every other trigger contributes nothing. The tooltip shows the same value as a
 * signed percentage of experience. A negative value is shown as a drawback, and a value near zero
 * is hidden.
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
 * Scales experience gained by the wearer.
 *
 * <p><b>Parameters:</b> {@code value} (double) — a fraction of the experience
 * gained (use a negative value for a penalty).
 */
public final class ExperienceBonusEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "experience_bonus");
    public static final ExperienceBonusEffectType INSTANCE = new ExperienceBonusEffectType();

    private ExperienceBonusEffectType() { }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public double contributeMultiplier(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        // An unset value defaults to 0.0, so the effect has no impact even on XP_GAIN.
        return context.trigger() == EquipmentTrigger.XP_GAIN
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
        String label = EffectDescriptions.percent(value) + " Experience";
        // Only strictly negative values render as a drawback.
        return List.of(value < 0 ? EffectDescriptions.drawback(label) : EffectDescriptions.benefit(label));
    }
}
