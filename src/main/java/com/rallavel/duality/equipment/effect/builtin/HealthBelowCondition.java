package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentCondition;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only while the wearer's health is below a fraction of max health.
 *
 * <p><b>Parameters:</b>
 * <ul>
 *   <li>{@code fraction} (double, default {@code 0.3}): health fraction below
 *       which the condition holds</li>
 * </ul>
 */
public final class HealthBelowCondition implements EquipmentCondition {

    public static final ResourceLocation ID = new ResourceLocation("duality", "health_below");
    public static final HealthBelowCondition INSTANCE = new HealthBelowCondition();

    private HealthBelowCondition() {
    }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean test(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        double fraction = params.getDouble("fraction", 0.3);
        float health = context.wearer().m_21223_();
        float max = context.wearer().m_21233_();
        // Strictly below: with the default 0.3 and 20 max health the condition holds at 5.9 but
        // not at 6.0.
        return health < max * fraction;
    }

    @Override
    @Nonnull
    public String describe(@Nonnull EffectParams params) {
        // substring(1) drops the leading character of the percent text, taken here to be its sign,
        // so the phrase reads "below 30%" rather than "below +30%".
        return "while below " + EffectDescriptions.percent(params.getDouble("fraction", 0.3)).substring(1)
                + " health";
    }
}
