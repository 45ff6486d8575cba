/*
 * Earth afflictions keep two attribute modifiers on the entity. One is an ADDITION modifier on
 * Attributes.f_22278_ whose amount comes from ElementConfig and ignores intensity. The other is a
 * MULTIPLY_BASE modifier of -0.15, scaled by intensity, on Attributes.f_22283_. onApplied and
 * every onTick go through applyModifier, which adds each modifier if it is missing and swaps it
 * only when its amount differs. onRemoved deletes both by their UUIDs, and unlike the darkness
 * shred, Player entities are not excluded.
 */
package com.rallavel.duality.element.behavior;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.tick.ElementBehavior;
import com.rallavel.duality.element.tick.ElementTickContext;
import com.rallavel.duality.element.tick.TickResult;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class EarthBehavior implements ElementBehavior {

    public static final EarthBehavior INSTANCE = new EarthBehavior();

    /**
     * Each UUID keys one modifier; applyModifier and removeModifier depend on both using these
     * same values.
     */
    public static final UUID EARTH_KNOCKBACK_MODIFIER_UUID = UUID.fromString("b2c5890a-11e4-4d22-92ab-63e843f55099");
    public static final UUID EARTH_ATTACK_SPEED_MODIFIER_UUID = UUID.fromString("c3d6901b-22f5-5e33-a3bc-74f954066100");

    private EarthBehavior() {}

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        applyModifier(entity, ElementBehavior.intensityOf(affliction));
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        // Calling applyModifier every tick picks up changes: if earthKnockbackResistance changes,
        // the modifier is replaced on the next tick.
        applyModifier(context.entity(), context.affliction().getIntensity());
        return TickResult.PASS;
    }

    @Override
    public void onRemoved(LivingEntity entity, ElementAffliction affliction, ElementEvents.RemovalReason reason) {
        removeModifier(entity);
    }

    private void applyModifier(LivingEntity entity, int intensity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        // 1. Knockback resistance from the config, not scaled by intensity.
        AttributeInstance kbAttr = entity.m_21051_(Attributes.f_22278_);
        // A missing attribute skips only this block; the attack-speed block below still runs.
        if (kbAttr != null) {
            // Falls back to 0.3 when the config field is null.
            double targetValue = ElementConfig.earthKnockbackResistance != null ? ElementConfig.earthKnockbackResistance.get() : 0.3D;
            AttributeModifier existing = kbAttr.m_22111_(EARTH_KNOCKBACK_MODIFIER_UUID);

            if (existing == null) {
                kbAttr.m_22118_(new AttributeModifier(EARTH_KNOCKBACK_MODIFIER_UUID, "Duality Earth Knockback Resistance", targetValue, AttributeModifier.Operation.ADDITION));
            } else if (Double.compare(existing.m_22218_(), targetValue) != 0) {
                kbAttr.m_22120_(EARTH_KNOCKBACK_MODIFIER_UUID);
                kbAttr.m_22118_(new AttributeModifier(EARTH_KNOCKBACK_MODIFIER_UUID, "Duality Earth Knockback Resistance", targetValue, AttributeModifier.Operation.ADDITION));
            }
        }

        // 2. Heavy Stagger attack speed reduction, scaled by intensity.
        AttributeInstance atkSpdAttr = entity.m_21051_(Attributes.f_22283_);
        if (atkSpdAttr != null) {
            // The negative base makes the MULTIPLY_BASE amount reduce the attribute; it is
            // rescaled on each call, so an intensity change triggers replacement below.
            double atkSlow = ElementBehavior.scaleByIntensity(-0.15D, intensity);
            AttributeModifier existingAtk = atkSpdAttr.m_22111_(EARTH_ATTACK_SPEED_MODIFIER_UUID);

            if (existingAtk == null) {
                atkSpdAttr.m_22118_(new AttributeModifier(EARTH_ATTACK_SPEED_MODIFIER_UUID, "Duality Earth Heavy Stagger", atkSlow, AttributeModifier.Operation.MULTIPLY_BASE));
            } else if (Double.compare(existingAtk.m_22218_(), atkSlow) != 0) {
                atkSpdAttr.m_22120_(EARTH_ATTACK_SPEED_MODIFIER_UUID);
                atkSpdAttr.m_22118_(new AttributeModifier(EARTH_ATTACK_SPEED_MODIFIER_UUID, "Duality Earth Heavy Stagger", atkSlow, AttributeModifier.Operation.MULTIPLY_BASE));
            }
        }
    }

    /**
     * Runs even for Player entities, so anything added under either UUID is cleared.
     */
    private void removeModifier(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        // Each attribute is checked separately; one that is missing, or has no modifier, is
        // skipped without affecting the other.
        AttributeInstance kbAttr = entity.m_21051_(Attributes.f_22278_);
        if (kbAttr != null && kbAttr.m_22111_(EARTH_KNOCKBACK_MODIFIER_UUID) != null) {
            kbAttr.m_22120_(EARTH_KNOCKBACK_MODIFIER_UUID);
        }

        AttributeInstance atkSpdAttr = entity.m_21051_(Attributes.f_22283_);
        if (atkSpdAttr != null && atkSpdAttr.m_22111_(EARTH_ATTACK_SPEED_MODIFIER_UUID) != null) {
            atkSpdAttr.m_22120_(EARTH_ATTACK_SPEED_MODIFIER_UUID);
        }
    }
}
