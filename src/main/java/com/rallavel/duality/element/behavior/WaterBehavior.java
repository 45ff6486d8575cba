/*
 * Water afflictions call m_20095_() on the entity when applied and set a WET_KEY flag in the
 * affliction's metadata. onTick does nothing, and onRemoved deletes the flag if it is present.
 */
package com.rallavel.duality.element.behavior;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.tick.ElementBehavior;
import com.rallavel.duality.element.tick.ElementTickContext;
import com.rallavel.duality.element.tick.TickResult;

import net.minecraft.world.entity.LivingEntity;

public final class WaterBehavior implements ElementBehavior {

    public static final WaterBehavior INSTANCE = new WaterBehavior();

    /**
     * Metadata key written as true in onApplied and deleted in onRemoved.
     */
    public static final String WET_KEY = "duality:wet";

    private WaterBehavior() {
    }

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        // No m_5776_() guard here; the metadata flag below is set even when the entity is null.
        if (entity != null) {
            entity.m_20095_();
        }

        if (affliction != null && affliction.getMetadata() != null) {
            affliction.getMetadata().m_128379_(WET_KEY, true);
        }
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        // Always PASS, since water has no effect per tick.
        return TickResult.PASS;
    }

    @Override
    public void onRemoved(LivingEntity entity, ElementAffliction affliction, ElementEvents.RemovalReason reason) {
        // Deleted only when present; the entity itself is not touched on removal.
        if (affliction != null
                && affliction.getMetadata() != null
                && affliction.getMetadata().m_128441_(WET_KEY)) {
            affliction.getMetadata().m_128473_(WET_KEY);
        }
    }
}
