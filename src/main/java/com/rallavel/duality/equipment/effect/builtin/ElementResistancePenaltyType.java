/*
 * Contributes this effect's value as a resistance multiplier, but only when the trigger is
 * ELEMENT_RESISTANCE and the declared element scope covers the element in the context. Matching
 * goes through ElementScope.matches, so category keywords and exact element ids follow the same
 * rules as the other elemental effects. The tooltip line uses the same value and scope label, and
 * is tinted by sign.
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
 * Modifies the wearer's resistance to the element named in the effect's
 * parameters.
 *
 * <p><b>Parameters:</b> {@code element} (string), {@code value} (double) — a
 * <em>negative</em> value means reduced resistance to that element, a drawback.
 */
public final class ElementResistancePenaltyType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "element_resistance_penalty");
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final ElementResistancePenaltyType INSTANCE = new ElementResistancePenaltyType();

    private ElementResistancePenaltyType() { }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public double contributeMultiplier(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        // Any other trigger contributes nothing, whatever the value.
        if (context.trigger() != EquipmentTrigger.ELEMENT_RESISTANCE) {
            return 0.0;
        }
        // An unset element never matches, because ElementScope.matches rejects an empty scope.
        // "universal" or "balanced" cover every element, and an id such as duality:fire covers
        // only that element.
        if (!ElementScope.matches(params.getString("element", ""), context.elementId())) {
            return 0.0;
        }
        // Negative = reduced resistance, positive = increased resistance.
        return params.getDouble("value", 0.0);
    }

    @Override
    @Nonnull
    public List<Component> describe(@Nonnull EquipmentEffect effect) {
        EffectParams p = effect.params();
        double value = p.getDouble("value", 0.0);
        // Values within 1e-6 of zero get no tooltip line, so an unset or zero value stays hidden.
        if (Math.abs(value) < 1.0e-6) {
            return List.of();
        }
        String element = p.getString("element", "");
        // The scope label maps "dark" to "Darkness" and an empty element to "Elemental".
        String label = EffectDescriptions.percent(value) + " " + ElementScope.label(element) + " Resistance";
        return List.of(value < 0 ? EffectDescriptions.drawback(label) : EffectDescriptions.benefit(label));
    }
}
