/*
 * Darkness afflictions mark the affliction's metadata with CORRUPT_KEY. On entities that are not a
 * Player, they also hold a MULTIPLY_BASE modifier of -0.15, scaled by intensity, on
 * Attributes.f_22284_, and every 20 ticks they deal 1.0 damage scaled by intensity. onApplied and
 * each onTick call applyArmorShred, which adds the modifier if it is missing or swaps it when the
 * amount has changed. onRemoved clears the mark and removes the modifier through
 * DARKNESS_ARMOR_MODIFIER_UUID, the same key applyArmorShred uses.
 */
package com.rallavel.duality.element.behavior;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.tick.ElementBehavior;
import com.rallavel.duality.element.tick.ElementTickContext;
import com.rallavel.duality.element.tick.TickResult;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class DarknessBehavior implements ElementBehavior {

    /**
     * Stateless shared instance; the private constructor means this is the only instance.
     */
    public static final DarknessBehavior INSTANCE = new DarknessBehavior();
    public static final String CORRUPT_KEY = "duality:corrupt_marked";
    /**
     * Fixed key for finding, replacing and removing this modifier; a modifier added under a
     * different value would not be found by removeArmorShred.
     */
    public static final UUID DARKNESS_ARMOR_MODIFIER_UUID = UUID.fromString("e57f12a9-08b2-4d51-9f7a-821b01c349d6");

    private DarknessBehavior() {
    }

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        if (entity == null) {
            return;
        }

        // The flag is written before the entity checks below, so a Player's affliction, or one
        // where m_5776_() is true, is still marked.
        if (affliction != null && affliction.getMetadata() != null) {
            affliction.getMetadata().m_128379_(CORRUPT_KEY, true);
        }

        // applyArmorShred repeats this check, so this guard only skips the intensityOf call.
        if (entity.m_9236_().m_5776_() || entity instanceof Player) {
            return;
        }

        int intensity = ElementBehavior.intensityOf(affliction);
        applyArmorShred(entity, intensity);
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        LivingEntity entity = context.entity();
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return TickResult.PASS;
        }

        int intensity = context.affliction().getIntensity();
        // The shred is refreshed every tick before the damage step, so an intensity change shows
        // on the next tick instead of waiting for a multiple of 20.
        applyArmorShred(entity, intensity);

        // The > 0 test keeps counter 0 from dealing damage; counters 20, 40, 60 leave remainder 0
        // and deal damage, while 21 to 39 fall through to PASS.
        if (context.tickCounter() > 0 && context.tickCounter() % 20 == 0) {
            entity.m_6469_(entity.m_269291_().m_269251_(),
                    ElementBehavior.scaleByIntensity(
                            1.0F,
                            intensity
                    ));
            // MUTATED is returned only on ticks that dealt damage.
            return TickResult.MUTATED;
        }

        return TickResult.PASS;
    }

    @Override
    public void onRemoved(LivingEntity entity, ElementAffliction affliction, ElementEvents.RemovalReason reason) {
        // The key is deleted only if present; the modifier removal below runs whatever the reason
        // or metadata state.
        if (affliction != null
                && affliction.getMetadata() != null
                && affliction.getMetadata().m_128441_(CORRUPT_KEY)) {
            affliction.getMetadata().m_128473_(CORRUPT_KEY);
        }

        // removeArmorShred has no Player check, so a modifier under this UUID is removed from a
        // Player as well.
        removeArmorShred(entity);
    }

    private void applyArmorShred(LivingEntity entity, int intensity) {
        if (entity == null || entity.m_9236_().m_5776_() || entity instanceof Player) {
            return;
        }

        // Entities without this attribute get no shred and no error.
        AttributeInstance attr = entity.m_21051_(Attributes.f_22284_);
        if (attr == null) {
            return;
        }

        double shredAmount = ElementBehavior.scaleByIntensity(
                -0.15,
                intensity
        );

        AttributeModifier existing = attr.m_22111_(DARKNESS_ARMOR_MODIFIER_UUID);

        // MULTIPLY_BASE applies the amount as a fraction of the attribute's base value.
        if (existing == null) {
            attr.m_22118_(new AttributeModifier(
                    DARKNESS_ARMOR_MODIFIER_UUID,
                    "Duality Darkness Armor Shred",
                    shredAmount,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
            return;
        }

        // Double.compare demands an exact match; if the amount is unchanged nothing is touched,
        // otherwise the old modifier is removed first so the same UUID can be added again with the
        // new amount.
        if (Double.compare(existing.m_22218_(), shredAmount) != 0) {
            attr.m_22120_(DARKNESS_ARMOR_MODIFIER_UUID);
            attr.m_22118_(new AttributeModifier(
                    DARKNESS_ARMOR_MODIFIER_UUID,
                    "Duality Darkness Armor Shred",
                    shredAmount,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    private void removeArmorShred(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        AttributeInstance attr = entity.m_21051_(Attributes.f_22284_);
        if (attr == null) {
            return;
        }

        if (attr.m_22111_(DARKNESS_ARMOR_MODIFIER_UUID) != null) {
            attr.m_22120_(DARKNESS_ARMOR_MODIFIER_UUID);
        }
    }
}
