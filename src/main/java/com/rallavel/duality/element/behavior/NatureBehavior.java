/*
 * Nature afflictions slow entities that are not a Player with a MULTIPLY_BASE modifier of -0.10,
 * scaled by intensity, on Attributes.f_22279_. They heal Player entities by a configured amount
 * every natureTickInterval ticks. onTick refreshes the modifier before checking for a heal, and
 * onRemoved deletes the modifier through NATURE_SLOW_MODIFIER_UUID. Since applyModifier skips
 * Players and the heal requires a Player, each entity gets only one of the two effects.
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
import net.minecraft.world.entity.player.Player;

public final class NatureBehavior implements ElementBehavior {

    public static final NatureBehavior INSTANCE = new NatureBehavior();

    /**
     * IceBehavior uses the same attribute under a different UUID, so an entity can carry both
     * slows at once.
     */
    public static final UUID NATURE_SLOW_MODIFIER_UUID =
            UUID.fromString("d34e62a1-9481-4e2b-bb39-389f41029c88");

    private NatureBehavior() {
    }

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        applyModifier(entity, ElementBehavior.intensityOf(affliction));
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        LivingEntity entity = context.entity();

        if (entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return TickResult.PASS;
        }

        int intensity = context.affliction().getIntensity();
        // Refreshed on every live tick, so an intensity change updates the slow before the next
        // heal interval comes around.
        applyModifier(entity, intensity);

        // Falls back to 25 ticks when the config field is null.
        int interval = ElementConfig.natureTickInterval != null
                ? ElementConfig.natureTickInterval.get()
                : 25;

        // With the default 25, counters 25, 50, 75 can heal; counter 0 is skipped.
        if (context.tickCounter() > 0 && context.tickCounter() % interval == 0) {
            float amt = ElementConfig.natureHealAmount != null
                    ? ElementConfig.natureHealAmount.get().floatValue()
                    : 1.0F;

            amt = ElementBehavior.scaleByIntensity(amt, intensity);

            // Heals only when m_21223_() is below m_21233_(); a Player already at that value gets
            // PASS, so MUTATED marks only ticks that actually healed.
            if (entity instanceof Player && entity.m_21223_() < entity.m_21233_() && amt > 0.0F) {
                entity.m_5634_(amt);
                return TickResult.MUTATED;
            }
        }

        return TickResult.PASS;
    }

    @Override
    public void onRemoved(LivingEntity entity, ElementAffliction affliction, ElementEvents.RemovalReason reason) {
        removeModifier(entity);
    }

    private void applyModifier(LivingEntity entity, int intensity) {
        // The Player exclusion means Players receive only the heal, never the slow.
        if (entity == null || entity.m_9236_().m_5776_() || entity instanceof Player) {
            return;
        }

        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr == null) {
            return;
        }

        // A base of -0.10 scaled by intensity; an exact change in the value triggers replacement
        // below.
        double slowAmount = ElementBehavior.scaleByIntensity(-0.10D, intensity);
        AttributeModifier existing = attr.m_22111_(NATURE_SLOW_MODIFIER_UUID);

        // Adds the modifier if missing; otherwise it is swapped only when the stored amount
        // differs exactly.
        if (existing == null) {
            attr.m_22118_(new AttributeModifier(
                    NATURE_SLOW_MODIFIER_UUID,
                    "Duality Nature Entangle",
                    slowAmount,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        } else if (Double.compare(existing.m_22218_(), slowAmount) != 0) {
            attr.m_22120_(NATURE_SLOW_MODIFIER_UUID);
            attr.m_22118_(new AttributeModifier(
                    NATURE_SLOW_MODIFIER_UUID,
                    "Duality Nature Entangle",
                    slowAmount,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    private void removeModifier(LivingEntity entity) {
        // There is no Player check here, so a modifier under this UUID is removed from any entity.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr == null) {
            return;
        }

        if (attr.m_22111_(NATURE_SLOW_MODIFIER_UUID) != null) {
            attr.m_22120_(NATURE_SLOW_MODIFIER_UUID);
        }
    }
}
