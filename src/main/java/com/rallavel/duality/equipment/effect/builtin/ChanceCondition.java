package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentCondition;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * {@code duality:chance} — probabilistic gate using the context's random source.
 *
 * <p>Consumes one random float per evaluation unless the chance is at or outside
 * the {@code 0..1} bounds.
 *
 * <p><strong>Params</strong>
 * <ul>
 *   <li><strong>chance</strong> (float, default 1.0) — proc probability in
 *       {@code 0..1}. Values at or above 1 always pass; at or below 0 never pass.</li>
 * </ul>
 *
 * <p>Singleton — see {@link BuiltinEquipmentEffects#registerAll()}.
 */
public final class ChanceCondition implements EquipmentCondition {

    public static final ResourceLocation ID = new ResourceLocation("duality", "chance");
    public static final ChanceCondition INSTANCE = new ChanceCondition();

    private ChanceCondition() {}

    @Override
    public @Nonnull ResourceLocation id() { return ID; }

    @Override
    public boolean test(@Nonnull EquipmentEffectContext ctx, @Nonnull EffectParams params) {
        float chance = params.getFloat("chance", 1.0f);
        // Bounds are checked before drawing, so chances at or beyond 0 and 1 consume no random
        // value and stay deterministic.
        if (chance >= 1f) return true;
        if (chance <= 0f) return false;
        // A strict comparison with a float in [0, 1): chance 0.25 passes on draws below 0.25.
        return ctx.random().m_188501_() < chance;
    }

    @Override
    public @Nonnull String describe(@Nonnull EffectParams params) {
        float chance = params.getFloat("chance", 1.0f);
        // A guaranteed proc adds no text; 0.25 renders as "25% chance".
        if (chance >= 1f) return "";
        return EffectDescriptions.amount(chance * 100) + "% chance";
    }
}
