package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.AttributeContribution;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Damage multiplier for spells whose element matches the effect's element
 * scope.
 *
 * <p>The multiplier is {@code 0} for anything but skill damage. When
 * {@code affects_melee} holds, the value is also added to the wearer's attack
 * damage as an attribute modifier.
 *
 * <p><b>Parameters:</b> {@code element} (string), {@code value} (double),
 * {@code affects_melee} (boolean — also buff base, non-skill damage via
 * attack damage; defaults true for a universal scope, false otherwise).
 */
public final class ElementDamageEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "element_damage");
    public static final ElementDamageEffectType INSTANCE = new ElementDamageEffectType();

    private ElementDamageEffectType() { }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public double contributeMultiplier(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        // Only spell damage of the matching element is boosted.
        if (context.trigger() != EquipmentTrigger.SKILL_DAMAGE) {
            return 0.0;
        }
        // An empty or missing element never matches, so an effect without an element boosts no
        // spell at all.
        if (!ElementScope.matches(params.getString("element", ""), context.elementId())) {
            return 0.0;
        }
        // The raw value is returned unchanged, so 0.25 means a quarter more damage and a negative
        // value weakens matching spells; how contributions combine is left to the caller.
        return params.getDouble("value", 0.0);
    }

    @Override
    public void collectAttributes(@Nonnull EffectParams params, @Nonnull Consumer<AttributeContribution> sink) {
        if (!affectsMelee(params)) {
            return; // a spell-only boost
        }
        double value = params.getDouble("value", 0.0);
        // A value within 1e-6 of zero adds no modifier, so an unset value leaves no zero-amount
        // entry on the attribute.
        if (Math.abs(value) < 1.0e-6) {
            return;
        }
        // The contribution's key carries the element name.
        sink.accept(new AttributeContribution(
                Attributes.f_22281_, value, AttributeModifier.Operation.MULTIPLY_BASE,
                "eledmg_" + params.getString("element", "any")));
    }

    /** Whether this instance boosts base (non-skill) damage too. */
    private static boolean affectsMelee(@Nonnull EffectParams params) {
        // An explicit affects_melee always wins; without it only a universal scope also buffs
        // attack damage, so a fire-only item stays spell-only.
        return params.getBoolean("affects_melee",
                ElementScope.isUniversal(params.getString("element", "")));
    }

    @Override
    @Nonnull
    public List<Component> describe(@Nonnull EquipmentEffect effect) {
        EffectParams p = effect.params();
        double value = p.getDouble("value", 0.0);
        if (Math.abs(value) < 1.0e-6) {
            return List.of();
        }
        String element = p.getString("element", "");
        String label = EffectDescriptions.percent(value) + " " + ElementScope.label(element) + " Damage";
        // Label carries the same melee rule as collectAttributes, so the tooltip and the attribute
        // never disagree.
        if (!affectsMelee(p)) {
            label += " (spells only)";
        }
        // Sign alone picks the styling: negative shows as a drawback, positive as a benefit.
        return List.of(value < 0 ? EffectDescriptions.drawback(label) : EffectDescriptions.benefit(label));
    }
}
