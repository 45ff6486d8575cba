/*
 * Ice afflictions hold one MULTIPLY_BASE modifier on Attributes.f_22279_, set to the configured
 * iceSlowAmount (default -0.25) scaled by intensity. onApplied and each onTick call applyModifier,
 * which adds the modifier when it is missing and replaces it when the exact amount differs.
 * onRemoved deletes it through ICE_SLOW_MODIFIER_UUID. Player entities are included, unlike the
 * nature entangle.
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

public final class IceBehavior implements ElementBehavior {

    public static final IceBehavior INSTANCE = new IceBehavior();

    /**
     * NatureBehavior places its modifier on the same attribute under a different UUID, so both can
     * be present at once without replacing each other.
     */
    public static final UUID ICE_SLOW_MODIFIER_UUID =
            UUID.fromString("6a117b18-472d-4c31-8f5b-9d5d852a4601");

    private IceBehavior() {
    }

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        applyModifier(entity, ElementBehavior.intensityOf(affliction));
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        // onTick deals no damage and always returns PASS; it only keeps the modifier in line with
        // the current intensity and config.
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

        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr == null) {
            return;
        }

        // Falls back to -0.25 when the config field is null; the sign of the final amount comes
        // from this value.
        double configured = ElementConfig.iceSlowAmount != null
                ? ElementConfig.iceSlowAmount.get()
                : -0.25D;

        double targetSlow = ElementBehavior.scaleByIntensity(configured, intensity);
        AttributeModifier existing = attr.m_22111_(ICE_SLOW_MODIFIER_UUID);

        if (existing == null) {
            attr.m_22118_(new AttributeModifier(
                    ICE_SLOW_MODIFIER_UUID,
                    "Duality Ice Slow",
                    targetSlow,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        } else if (Double.compare(existing.m_22218_(), targetSlow) != 0) {
            attr.m_22120_(ICE_SLOW_MODIFIER_UUID);
            attr.m_22118_(new AttributeModifier(
                    ICE_SLOW_MODIFIER_UUID,
                    "Duality Ice Slow",
                    targetSlow,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    /**
     * Removal has no Player check, matching applyModifier, which also applies to Players.
     */
    private void removeModifier(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr == null) {
            return;
        }

        // Checks before removing, so calling this on an entity without the modifier changes
        // nothing.
        if (attr.m_22111_(ICE_SLOW_MODIFIER_UUID) != null) {
            attr.m_22120_(ICE_SLOW_MODIFIER_UUID);
        }
    }
}
