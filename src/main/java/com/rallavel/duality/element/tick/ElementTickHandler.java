/*
 * Runs one tick of every affliction stored on an entity and reports whether anything changed. It
 * walks a copy of the affliction list and posts a cancellable pre-tick event. It then asks the
 * element's registered behavior for a TickResult, decrements the timer unless the result forbids
 * it, and posts a ticked event. Expiries are only collected during the loop. After iteration they
 * are removed from storage, their behaviour's onRemoved runs, the matching mob effect is cleared,
 * and an expired event is posted.
 */
package com.rallavel.duality.element.tick;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.registry.ModMobEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/**
 * Centralized tick processing pipeline for affliction system.
 * Handles modular per-tick behaviors, safe iteration over a snapshot,
 * duration decrements, and expiry.
 */
public final class ElementTickHandler {

    private ElementTickHandler() {
    }

    /**
     * Ticks all afflictions inside an entity's storage.
     *
     * @return true if any mutation occurred (duration ticked or state change).
     */
    public static boolean tickEntity(LivingEntity entity, ElementStorage storage, long currentGameTime) {
        // Returns false without touching anything for a null entity, null or empty storage, or
        // when the level's m_5776_ check is true.
        if (entity == null || entity.m_9236_().m_5776_() || storage == null || storage.isEmpty()) {
            return false;
        }

        boolean stateChanged = false;
        List<AfflictionSnapshot> expiredSnapshots = null;

        // Snapshot list to prevent ConcurrentModificationException
        List<ElementAffliction> afflictionsSnapshot = new ArrayList<>(storage.getAllAfflictions());
        
        for (ElementAffliction affliction : afflictionsSnapshot) {
            // Guard against being already removed mid-loop
            if (!storage.hasAffliction(affliction.getElementId())) {
                // A behavior or event handler earlier in this same loop may already have removed
                // this element from storage.
                continue;
            }

            AfflictionSnapshot snapshotBefore = affliction.createSnapshot();

            // Post pre-tick event
            ElementEvents.ElementTicking preEvent = new ElementEvents.ElementTicking(entity, snapshotBefore);
            if (MinecraftForge.EVENT_BUS.post(preEvent)) {
                // A cancelled pre-tick event skips everything for this affliction this tick:
                // behavior, timer decrement, expiry check and the ticked event.
                continue; // cancelled
            }

            // Delegate behavior logic
            ElementDefinition definition = ElementRegistry.get(affliction.getElementId());
            ElementBehavior behavior = ElementBehaviorRegistry.get(affliction.getElementId());
            // Age is game time minus the application timestamp, clamped at zero. For example, time
            // 1000 with timestamp 1040 gives 0, and time 1040 with timestamp 1000 gives 40.
            int ticksActive = (int) Math.max(0, currentGameTime - affliction.getTimestamp());
            ElementTickContext context = new ElementTickContext(entity, affliction, definition, currentGameTime, ticksActive);
            
            TickResult result = behavior.onTick(context);
            if (result.stateChanged()) {
                stateChanged = true;
            }

            // Decrement timer
            if (!result.cancelDefaultDurationDecrement()) {
                // Decrementing always counts as a state change, even when the behavior returned
                // PASS.
                affliction.tick();
                stateChanged = true;
            }

            // Schedule expiry
            if (affliction.isExpired() || result.shouldExpire()) {
                // Expiry comes either from the timer running out or from the behavior forcing it.
                // Removal waits until after the loop so the copied list and later storage checks
                // stay consistent.
                if (expiredSnapshots == null) {
                    expiredSnapshots = new ArrayList<>();
                }
                expiredSnapshots.add(affliction.createSnapshot());
                stateChanged = true;
            }

            // Post tick event
            MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementTicked(entity, affliction.createSnapshot(), result));
        }

        // Process expirations after iteration
        if (expiredSnapshots != null && !expiredSnapshots.isEmpty()) {
            for (AfflictionSnapshot expired : expiredSnapshots) {
                // The live affliction is fetched before removal so onRemoved still receives it.
                // After removal the lookup would no longer find it.
                ElementAffliction expiredAffliction = storage.getAffliction(expired.elementId());
                storage.removeAffliction(expired.elementId());
                
                ElementBehaviorRegistry.get(expired.elementId()).onRemoved(entity, expiredAffliction, ElementEvents.RemovalReason.EXPIRED);
                ModMobEffects.removeMobEffect(entity, expired.elementId());
                
                MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementExpired(entity, expired));
            }
        }

        // True if any behavior reported a change, any timer was decremented, or any affliction
        // expired.
        return stateChanged;
    }
}
