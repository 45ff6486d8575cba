package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.DamageInteraction;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * {@code duality:damage_scale} — scales (and/or offsets) the hit carried by the
 * context's damage interaction, multiplicatively then additively.
 *
 * <p>{@code execute} writes the resolved values into
 * {@link DamageInteraction#multiply}/{@code add} on the context's damage; it does
 * nothing when the context carries no damage.
 *
 * <p><strong>Params</strong>
 * <ul>
 *   <li><strong>factor</strong> (float, default 1.0) — multiplier; 1.5 = +50% damage.</li>
 *   <li><strong>flat</strong> (float, default 0.0) — flat offset added after the
 *       multiplier (negative reduces).</li>
 * </ul>
 *
 * <p>Singleton — see {@link BuiltinEquipmentEffects#registerAll()}.
 */
public final class DamageScaleEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "damage_scale");
    public static final DamageScaleEffectType INSTANCE = new DamageScaleEffectType();

    private DamageScaleEffectType() {}

    @Override
    public @Nonnull ResourceLocation id() { return ID; }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext ctx, @Nonnull EffectParams params) {
        DamageInteraction damage = ctx.damage();
        // Only contexts carrying a damage interaction can be scaled; others return false.
        if (damage == null) return false;

        float factor = params.getFloat("factor", 1.0f);
        float flat = params.getFloat("flat", 0f);
        // Nothing to do when the factor is neutral and there is no offset.
        if (Math.abs(factor - 1f) < 1e-5f && Math.abs(flat) < 1e-5f) return false;
        // Multiply first, then add: damage 10 with factor 1.5 and flat 2 becomes 17, not 18.
        damage.multiply(factor);
        damage.add(flat);
        return true;
    }

    @Override
    public @Nonnull List<Component> describe(@Nonnull EquipmentEffect effect) {
        EffectParams params = effect.params();
        float factor = params.getFloat("factor", 1.0f);
        float flat = params.getFloat("flat", 0f);
        // More damage dealt is a benefit; more damage taken is a drawback.
        boolean taken = effect.trigger() == EquipmentTrigger.DAMAGE_TAKEN;

        List<Component> lines = new ArrayList<>(2);
        if (Math.abs(factor - 1f) >= 1e-5f) {
            // factor 1.2 on taken damage = +20% — a drawback; on dealt = bonus.
            String text = taken
                    ? EffectDescriptions.percent(factor - 1.0f) + " damage taken"
                    : EffectDescriptions.percent(factor - 1.0f) + " damage dealt";
            // Equivalent to taken != (factor > 1): dealt 1.2 is a benefit, taken 1.2 a drawback,
            // taken 0.8 a benefit.
            boolean good = (taken == (factor > 1f)) == false;
            // "taken" scaled UP is bad; "dealt" scaled UP is good.
            lines.add(good ? EffectDescriptions.benefit(text) : EffectDescriptions.drawback(text));
        }
        if (Math.abs(flat) >= 1e-5f) {
            String text = EffectDescriptions.flat(flat)
                    + (taken ? " damage taken" : " damage dealt");
            // Same rule for the offset: +2 taken is red, -2 taken is green.
            boolean good = taken != (flat > 0f);
            lines.add(good ? EffectDescriptions.benefit(text) : EffectDescriptions.drawback(text));
        }
        return lines;
    }
}
