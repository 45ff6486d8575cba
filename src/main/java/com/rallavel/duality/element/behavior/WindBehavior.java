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

/**
 * WIND - non-player entities under it are slowed by a MULTIPLY_BASE modifier
 * on movement speed, scaled by the affliction's intensity.
 *
 * <p>The modifier uses a fixed uuid so it is replaced cleanly when the
 * intensity changes and removed when the affliction is removed. Players are
 * never given the modifier.</p>
 */
public final class WindBehavior implements ElementBehavior {

    public static final WindBehavior INSTANCE = new WindBehavior();

    /** Shared modifier uuid for all wind slow modifiers. */
    public static final UUID WIND_SPEED_MODIFIER_UUID =
            UUID.fromString("f931d8e2-895a-4b99-a477-1c6d1d2836bb");

    private WindBehavior() {}

    /**
     * Applies the slow right away so it takes effect before the first tick.
     */
    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        applyModifier(entity, ElementBehavior.intensityOf(affliction));
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        // Re-applied every tick so an intensity change while afflicted updates the slow within one
        // tick.
        applyModifier(context.entity(), context.affliction().getIntensity());
        return TickResult.PASS;
    }

    @Override
    public void onRemoved(LivingEntity entity,
                          ElementAffliction affliction,
                          ElementEvents.RemovalReason reason) {
        removeModifier(entity);
    }

    private void applyModifier(LivingEntity entity, int intensity) {
        // Only the logical (server) side changes the modifier; a client world returns early so
        // attribute state stays owned by the server.
        if (entity == null || entity.m_9236_().m_5776_()) return;
        // Players are skipped.
        if (entity instanceof Player) return;
        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr == null) return;

        // Base slow of 10%, scaled by intensity.
        double targetSlow = ElementBehavior.scaleByIntensity(-0.10, intensity);

        // One uuid per entity means at most one wind modifier exists; re-applying with the same
        // amount does nothing, so per-tick calls cost no add or remove.
        AttributeModifier existing = attr.m_22111_(WIND_SPEED_MODIFIER_UUID);
        if (existing == null) {
            attr.m_22118_(new AttributeModifier(
                    WIND_SPEED_MODIFIER_UUID,
                    "Duality Wind Slow",
                    targetSlow,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        } else if (Double.compare(existing.m_22218_(), targetSlow) != 0) {
            // Replace if the amount changed.
            attr.m_22120_(WIND_SPEED_MODIFIER_UUID);
            // The old modifier is removed before the new one is added because a second modifier
            // with the same uuid cannot coexist on the attribute.
            attr.m_22118_(new AttributeModifier(
                    WIND_SPEED_MODIFIER_UUID,
                    "Duality Wind Slow",
                    targetSlow,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    /**
     * Removal skips the player check; players never receive the modifier, so the lookup finds
     * nothing for them.
     */
    private void removeModifier(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        if (attr.m_22111_(WIND_SPEED_MODIFIER_UUID) != null) {
            attr.m_22120_(WIND_SPEED_MODIFIER_UUID);
        }
    }
}
