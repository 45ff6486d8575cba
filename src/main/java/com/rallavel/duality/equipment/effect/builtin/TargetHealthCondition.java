package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentCondition;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds while the target's health is below (or above) a fraction of its maximum.
 * The target is consulted, not remembered, so no per-target state is kept.
 *
 * <p>Params: {@code fraction} (default 0.35), {@code above} (default {@code
 * false}, i.e. act when hurt).
 */
public final class TargetHealthCondition implements EquipmentCondition {

    public static final ResourceLocation ID = new ResourceLocation("duality", "target_health");
    public static final TargetHealthCondition INSTANCE = new TargetHealthCondition();

    private TargetHealthCondition() {
    }

    @Nonnull
    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean test(@Nonnull final EquipmentEffectContext context,
                        @Nonnull final EffectParams params) {
        LivingEntity target = context.target();
        if (target == null) {
            return false;
        }
        float max = target.m_21233_();
        // A non-positive max would make the line meaningless, so the condition fails.
        if (max <= 0) {
            return false;
        }
        // At max 40 and fraction 0.35 the line is 14 health.
        double line = max * params.getDouble("fraction", 0.35);
        boolean above = params.getBoolean("above", false);
        // Comparisons are strict: health exactly on the line passes in neither mode.
        return above ? target.m_21223_() > line : target.m_21223_() < line;
    }

    @Nonnull
    @Override
    public String describe(@Nonnull final EffectParams params) {
        // Both modes use the same default fraction as test, so the text matches the threshold.
        String line = EffectDescriptions.percent(params.getDouble("fraction", 0.35))
                // Drop the leading character of the formatted percentage.
                .substring(1);
        return params.getBoolean("above", false)
                ? "vs targets above " + line + " health"
                : "vs targets below " + line + " health";
    }
}
