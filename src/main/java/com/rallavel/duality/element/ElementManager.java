/*
 * Routes every element change on a living entity through static methods that look up its
 * ElementStorage from ElementStorageManager by UUID, change it, mark it dirty, run the element's
 * behavior hooks, sync the matching mob effect through ModMobEffects and post ElementEvents on the
 * Forge bus. applyElement is the main entry point: it validates, enforces the two-non-Wind limit
 * and the capacity limit, builds a proposed affliction from the definition's StackingBehavior and
 * posts a cancellable ElementApplying before it touches the new entry. The removal and mutation
 * methods share a guard-then-lookup pattern and return false when nothing is there to change.
 * applyElement calls removeElement for evictions and wipes, so those removals post their own
 * events before the new element's events.
 */
package com.rallavel.duality.element;

import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.reaction.ReactionStateManager;
import com.rallavel.duality.element.tick.ElementBehaviorRegistry;
import com.rallavel.duality.registry.ModMobEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/**
 * <h2>Central Element Management API</h2>
 *
 * <p>Element mutations go through this class to ensure:</p>
 * <ul>
 *   <li>Proper event sequencing (Applying → Mutation → Applied)</li>
 *   <li>Single source of truth for stacking logic</li>
 *   <li>Consistent enforcement of ElementDefinition rules</li>
 *   <li>Behavior hook invocation</li>
 * </ul>
 */
public final class ElementManager {

    private ElementManager() {
        // Static utility class
    }

    /**
     * Both the proposal in applyElement and the REFRESH and STACK mutations go through this
     * helper, so they compute the same escalated value, capped by the definition's maximum
     * intensity.
     */
    private static int escalatedIntensity(ElementAffliction existing, int requestedIntensity, ElementDefinition def) {
        return existing.escalatedIntensity(requestedIntensity, def.getMaxIntensity());
    }

    // =========================================================================
    // UNIFIED APPLICATION API
    // =========================================================================

    /**
     * Applies an element to an entity with full event sequencing.
     *
     * <p>Algorithm:</p>
     * <ol>
     *   <li>Check if element exists in registry</li>
     *   <li>Build the proposed affliction according to StackingBehavior</li>
     *   <li>Fire {@link ElementEvents.ElementApplying} (cancellable)</li>
     *   <li>Mutate ElementStorage</li>
     *   <li>Call behavior hooks</li>
     *   <li>Fire {@link ElementEvents.ElementApplied} or {@link ElementEvents.ElementRefreshed}</li>
     * </ol>
     *
     * @param entity   Target entity
     * @param elementId   Element to apply
     * @param durationTicks Duration in ticks (0 or less = use default)
     * @param intensity   Intensity level
     * @param source   Source of application
     * @return true if element was applied, false if cancelled/failed
     */
    public static boolean applyElement(
            LivingEntity entity,
            ResourceLocation elementId,
            int durationTicks,
            int intensity,
            AfflictionSource source
    ) {
        // Rejects a null entity, a false m_6084_ result or a true m_5776_ result from the level
        // before profiling starts or any storage is created.
        if (entity == null || !entity.m_6084_() || entity.m_9236_().m_5776_()) {
            return false;
        }
        if (elementId == null) {
            return false;
        }

        // The start time is only read on the existing-affliction path, where it feeds the trace
        // stage at the end; a fresh application returns without recording a trace.
        long appStart = System.nanoTime();
        // try-with-resources closes the profiler scope on every exit, including each early false
        // return inside it.
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.APPLICATION)) {
            // 1. Validate element exists
            ElementDefinition def = ElementRegistry.get(elementId);
            // An unregistered id fails here, before getOrCreate, so unknown elements never create
            // storage.
            if (def == null) {
                return false;
            }

            UUID uuid = entity.m_20148_();
            // Unlike the other methods, this uses getOrCreate, so storage for the entity exists
            // from here on even if a later check rejects the application or a listener cancels it.
            ElementStorage storage = ElementStorageManager.getOrCreate(uuid);
            ElementAffliction existing = storage.getAffliction(elementId);
            // This time value is stored in whichever proposed affliction is built below, fresh or
            // replacing.
            long now = entity.m_9236_().m_46467_();
            // A null source becomes AfflictionSource.unknown(), so no event below carries a null
            // source.
            AfflictionSource finalSource = (source == null) ? AfflictionSource.unknown() : source;

            // At most two non-Wind afflictions may coexist; Wind is exempt from this limit
            List<ElementAffliction> nonWindToWipe = List.of();
            // Only a brand-new non-Wind element triggers the wipe check. Example: storage holds
            // Fire, Water and Wind and Ice is applied; the filtered list is [Fire, Water], size 2,
            // so both are marked for wiping and Wind is kept.
            if (existing == null && !ElementIds.WIND.equals(elementId)) {
                List<ElementAffliction> nonWindAuras = storage.getAllAfflictions().stream()
                        .filter(a -> !ElementIds.WIND.equals(a.getElementId()))
                        .toList();
                
                // The wipe is only recorded here; the removals happen after ElementApplying has
                // gone uncancelled.
                if (nonWindAuras.size() >= 2) {
                    // Adding a third non-Wind aura wipes the existing non-Wind auras once the application proceeds
                    nonWindToWipe = nonWindAuras;
                }
            }

            // Check capacity
            int maxCapacity = ElementConfig.maxAfflictionsPerEntity != null ? ElementConfig.maxAfflictionsPerEntity.get() : 9;
            // Counts the pending non-Wind wipe as already removed from storage.size().
            if (existing == null && storage.size() - nonWindToWipe.size() >= maxCapacity) {
                // Remove lowest priority existing affliction
                ElementAffliction lowestAffliction = null;
                ElementDefinition lowestDef = null;
                // Searches for the lowest-priority survivor, starting above any real priority; an
                // affliction without a registered definition counts as priority 0. Example:
                // capacity 3 with Fire, Water and Wind stored, applying Ice gives 3 - 2 = 1, which
                // is below 3, so this block is skipped.
                int lowestPriority = Integer.MAX_VALUE;

                for (ElementAffliction a : storage.getAllAfflictions()) {
                    // Entries already marked for wiping are skipped, so the eviction never picks
                    // one that the wipe will remove anyway.
                    if (nonWindToWipe.contains(a)) {
                        continue;
                    }
                    ElementDefinition d = ElementRegistry.get(a.getElementId());
                    int priority = d != null ? d.getPriority() : 0;
                    // The strict comparison means that on equal priorities the first entry in
                    // iteration order is kept as the candidate.
                    if (priority < lowestPriority) {
                        lowestPriority = priority;
                        lowestAffliction = a;
                        lowestDef = d;
                    }
                }

                // The new element must strictly outrank the candidate; equal priority returns
                // false. This eviction runs before ElementApplying is posted, so it stands even if
                // a listener cancels later.
                if (def.getPriority() > lowestPriority && lowestAffliction != null) {
                    // Replace lowest priority
                    removeElement(entity, lowestAffliction.getElementId(), ElementEvents.RemovalReason.REPLACEMENT);
                } else {
                    // Cannot add - at capacity and new element is not higher priority
                    return false;
                }
            }

            // 2. Determine duration
            int finalDuration = durationTicks > 0 ? durationTicks : def.getDefaultDuration();
            // Intensity is clamped into [1, max]; with max 3, a request of 0 becomes 1 and a
            // request of 7 becomes 3. The duration line above falls back to the definition's
            // default for any value of 0 or less.
            int finalIntensity = Math.min(Math.max(1, intensity), def.getMaxIntensity());

            // 3. Create proposed snapshot for events
            ElementAffliction proposedAffliction;
            // isReplacement is set only by the REPLACE branch; it is passed to ElementApplying and
            // decides nothing else.
            boolean isReplacement = false;

            // A fresh affliction starts with one stack and an empty metadata tag.
            if (existing == null) {
                // New affliction
                proposedAffliction = new ElementAffliction(elementId, finalDuration, finalIntensity, 1, finalSource, now, new CompoundTag());
            } else {
                // Existing - apply stacking behavior
                StackingBehavior behavior = def.getStackingBehavior();
                // REJECT on an element that is already present ends with no event and no change to
                // the entry.
                if (behavior == StackingBehavior.REJECT) {
                    return false;
                }
                if (behavior == StackingBehavior.REPLACE) {
                    isReplacement = true;
                    // REPLACE builds a new affliction with one stack and the new duration and
                    // intensity, taking its metadata from m_6426_ on the existing tag.
                    proposedAffliction = new ElementAffliction(elementId, finalDuration, finalIntensity, 1, finalSource, now, existing.getMetadata().m_6426_());
                } else {
                    // For REFRESH / STACK / INTENSIFY: keep the LONGER of existing vs new duration
                    int proposedIntensity = (behavior == StackingBehavior.INTENSIFY)
                            ? Math.min(existing.getIntensity() + 1, def.getMaxIntensity())
                            : escalatedIntensity(existing, finalIntensity, def);
                    // Only STACK adds a stack, capped at the maximum; with 3 stacks and a max of 3
                    // the count stays 3. The other behaviors keep the current count.
                    int proposedStacks = (behavior == StackingBehavior.STACK)
                            ? Math.min(existing.getStackCount() + 1, def.getMaxStacks())
                            : existing.getStackCount();
                    // The proposal takes the longer duration; an existing max of 200 and a new 100
                    // propose 200. The mutation below calls refresh(finalDuration) on the stored
                    // entry.
                    proposedAffliction = new ElementAffliction(elementId,
                            Math.max(existing.getMaxDuration(), finalDuration),
                            proposedIntensity, proposedStacks, finalSource, now, existing.getMetadata().m_6426_());
                }
            }

            // 4. Fire pre-event
            AfflictionSnapshot proposedSnapshot = proposedAffliction.createSnapshot();
            // Listeners see only the snapshot of the proposal; the proposed object itself is not
            // passed to them.
            ElementEvents.ElementApplying preEvent = new ElementEvents.ElementApplying(
                    entity, proposedSnapshot, finalSource, isReplacement
            );
            // post returns true when a listener cancels. By then storage exists and any capacity
            // eviction has already run, but nothing has been wiped yet.
            if (MinecraftForge.EVENT_BUS.post(preEvent)) {
                return false; // Cancelled
            }

            // Each wiped aura goes through removeElement, so its hook, mob-effect removal and
            // ElementRemoved event with REPLACEMENT all happen before the new element is stored.
            for (ElementAffliction a : nonWindToWipe) {
                removeElement(entity, a.getElementId(), ElementEvents.RemovalReason.REPLACEMENT);
            }
            // Reaction state is reset once per wipe, not once per removed aura.
            if (!nonWindToWipe.isEmpty()) {
                // Reset reaction state once for the entity after the wipe
                ReactionStateManager.onAurasReset(entity);
            }

            // 5. Apply mutation
            if (existing == null) {
                // Apply new
                storage.setAfflictionDirect(proposedAffliction);
                // markActive is called only when a new entry is added; refresh-style paths leave
                // the activity flag unchanged.
                ElementStorageManager.markActive(uuid);
                ElementStorageManager.markDirty(uuid);

                // Call behavior
                ElementBehaviorRegistry.get(elementId).onApplied(entity, proposedAffliction);

                // Sync MC effect
                ModMobEffects.syncMobEffect(entity, elementId, finalDuration, finalIntensity);

                // Fire applied event
                MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementApplied(
                        entity, proposedAffliction.createSnapshot(), finalSource, false
                ));

                // The new-entry path returns here, so the trace stage further down is recorded
                // only for existing entries.
                return true;
            } else {
                // Refresh/Stack/Intensify/Replace
                AfflictionSnapshot oldSnapshot = existing.createSnapshot();
                // REJECT has already returned above, so only the four remaining behaviors can
                // reach this switch.
                StackingBehavior behavior = def.getStackingBehavior();

                switch (behavior) {
                    case REFRESH -> {
                        // The event type reports whether intensity actually rose. With an existing
                        // 2 escalated to 3 it is INTENSITY; if the value stays 2 it is DURATION.
                        int escalated = escalatedIntensity(existing, finalIntensity, def);
                        boolean intensityRose = escalated > existing.getIntensity();
                        // The mob effect gets the requested duration and the escalated intensity,
                        // matching what was just written to the entry.
                        existing.refresh(finalDuration);
                        existing.setIntensity(escalated, def.getMaxIntensity());
                        existing.setSource(finalSource);
                        ElementStorageManager.markDirty(uuid);
                        ModMobEffects.syncMobEffect(entity, elementId, finalDuration, escalated);
                        ElementEvents.RefreshType refreshType = intensityRose
                                ? ElementEvents.RefreshType.INTENSITY
                                : ElementEvents.RefreshType.DURATION;
                        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRefreshed(
                                entity, oldSnapshot, existing.createSnapshot(), refreshType, finalSource
                        ));
                    }
                    // Order matters: refresh the duration, add one capped stack, then escalate
                    // intensity from the entry as it now stands.
                    case STACK -> {
                        existing.refresh(finalDuration);
                        existing.addStacks(1, def.getMaxStacks());
                        existing.setIntensity(escalatedIntensity(existing, finalIntensity, def), def.getMaxIntensity());
                        existing.setSource(finalSource);
                        ElementStorageManager.markDirty(uuid);
                        ModMobEffects.syncMobEffect(entity, elementId, finalDuration, existing.getIntensity());
                        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRefreshed(
                                entity, oldSnapshot, existing.createSnapshot(), ElementEvents.RefreshType.STACK, finalSource
                        ));
                    }
                    // INTENSIFY ignores the requested intensity and raises the current one by one;
                    // setIntensity caps it at the definition's maximum.
                    case INTENSIFY -> {
                        existing.refresh(finalDuration);
                        existing.setIntensity(existing.getIntensity() + 1, def.getMaxIntensity());
                        existing.setSource(finalSource);
                        ElementStorageManager.markDirty(uuid);
                        ModMobEffects.syncMobEffect(entity, elementId, finalDuration, existing.getIntensity());
                        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRefreshed(
                                entity, oldSnapshot, existing.createSnapshot(), ElementEvents.RefreshType.INTENSITY, finalSource
                        ));
                    }
                    // REPLACE swaps in the proposed object, runs onApplied and posts
                    // ElementApplied with isReplacement true rather than ElementRefreshed.
                    // markActive is not called because the entry already existed.
                    case REPLACE -> {
                        storage.setAfflictionDirect(proposedAffliction);
                        ElementStorageManager.markDirty(uuid);
                        ElementBehaviorRegistry.get(elementId).onApplied(entity, proposedAffliction);
                        ModMobEffects.syncMobEffect(entity, elementId, finalDuration, finalIntensity);
                        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementApplied(
                                entity, proposedAffliction.createSnapshot(), finalSource, true
                        ));
                    }
                    // Any other value changes nothing but still returns true below.
                    default -> {
                    }
                }

                // Elapsed time covers everything since appStart, including the registry lookup,
                // the eviction and the event posting.
                long appDur = System.nanoTime() - appStart;
                ElementDebugManager.recordTraceStage(uuid, "Application", "Applied " + elementId, appDur);
                return true;
            }
        }
    }

    /**
     * No-op.
     */
    public static void registerCapability() {
    }

    // =========================================================================
    // REMOVAL API
    // =========================================================================

    /**
     * Removes an element from an entity with event sequencing.
     *
     * @param entity Target entity
     * @param elementId Element to remove
     * @param reason Reason for removal
     * @return true if element was removed
     */
    public static boolean removeElement(
            LivingEntity entity,
            ResourceLocation elementId,
            ElementEvents.RemovalReason reason
    ) {
        // Unlike applyElement, this does not check m_6084_, so removal runs whatever that call
        // would return.
        if (entity == null || entity.m_9236_().m_5776_() || elementId == null) {
            return false;
        }

        UUID uuid = entity.m_20148_();
        // get, not getOrCreate: an entity without storage returns false with no side effects.
        ElementStorage storage = ElementStorageManager.get(uuid);
        if (storage == null) {
            return false;
        }

        ElementAffliction affliction = storage.getAffliction(elementId);
        if (affliction == null) {
            return false;
        }

        // Create snapshot before removal
        AfflictionSnapshot snapshot = affliction.createSnapshot();

        // Remove from storage
        storage.removeAffliction(elementId);
        // Order: remove from storage, mark dirty, run onRemoved with the detached affliction, drop
        // the mob effect, then post ElementRemoved with the snapshot taken before removal.
        ElementStorageManager.markDirty(uuid);

        // Call behavior
        ElementBehaviorRegistry.get(elementId).onRemoved(entity, affliction, reason);

        // Remove MC effect
        ModMobEffects.removeMobEffect(entity, elementId);

        // Fire event
        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRemoved(entity, snapshot, reason));

        return true;
    }

    /**
     * Clears all elements from an entity.
     *
     * @param entity Target entity
     * @param reason Reason for clearing
     */
    public static void clearElements(LivingEntity entity, ElementEvents.ClearReason reason) {
        // Same level guard as removeElement; no entity state check beyond it.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        UUID uuid = entity.m_20148_();
        ElementStorage storage = ElementStorageManager.get(uuid);
        // Nothing stored means no hooks run and no ElementsCleared event is posted.
        if (storage == null || storage.isEmpty()) {
            return;
        }

        // Snapshot all before clearing
        List<AfflictionSnapshot> cleared = new ArrayList<>();
        // Each onRemoved hook runs with CLEARED while the entry is still in storage, before the
        // single clear call. No per-element ElementRemoved event is posted; the only event is
        // ElementsCleared.
        for (ElementAffliction affliction : storage.getAllAfflictions()) {
            cleared.add(affliction.createSnapshot());
            
            // Call behavior for each
            ElementBehaviorRegistry.get(affliction.getElementId())
                    .onRemoved(entity, affliction, ElementEvents.RemovalReason.CLEARED);
        }

        // Clear all
        storage.clear();
        // Storage is marked dirty once for the whole clear, not once per entry.
        ElementStorageManager.markDirty(uuid);

        // Clear all MC effects
        ModMobEffects.clearMobEffects(entity);

        // Fire event AFTER mutation
        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementsCleared(entity, cleared, reason));
    }

    // =========================================================================
    // MUTATION API
    // =========================================================================

    /**
     * Refreshes an element's duration.
     */
    public static boolean refreshElement(LivingEntity entity, ResourceLocation elementId, int newDuration) {
        // Returns false when the entity has no storage or the element is absent; storage is never
        // created here.
        if (entity == null || entity.m_9236_().m_5776_() || elementId == null) {
            return false;
        }

        UUID uuid = entity.m_20148_();
        ElementStorage storage = ElementStorageManager.get(uuid);
        if (storage == null) {
            return false;
        }

        ElementAffliction existing = storage.getAffliction(elementId);
        if (existing == null) {
            return false;
        }

        AfflictionSnapshot oldSnapshot = existing.createSnapshot();
        // The duration is passed as given, with no fallback to the default for values of 0 or
        // less, unlike applyElement.
        existing.refresh(newDuration);
        ElementStorageManager.markDirty(uuid);

        ModMobEffects.syncMobEffect(entity, elementId, newDuration, existing.getIntensity());

        // The refresh event reuses the affliction's current source, since this method takes none.
        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRefreshed(
                entity, oldSnapshot, existing.createSnapshot(), ElementEvents.RefreshType.DURATION, existing.getSource()
        ));

        return true;
    }

    /**
     * Modifies duration by delta ticks.
     */
    public static boolean modifyDuration(LivingEntity entity, ResourceLocation elementId, int deltaTicks) {
        if (entity == null || entity.m_9236_().m_5776_() || elementId == null) {
            return false;
        }

        UUID uuid = entity.m_20148_();
        ElementStorage storage = ElementStorageManager.get(uuid);
        if (storage == null) {
            return false;
        }

        ElementAffliction existing = storage.getAffliction(elementId);
        if (existing == null) {
            return false;
        }

        AfflictionSnapshot oldSnapshot = existing.createSnapshot();
        // The delta may be negative. Example: 40 ticks remaining and a delta of -50 leaves the
        // entry expired if isExpired reports it, and it is removed below.
        existing.modifyDuration(deltaTicks);
        ElementStorageManager.markDirty(uuid);

        // Expiry posts ElementExpired with the snapshot taken before the change rather than
        // ElementRemoved, and passes EXPIRED to the hook.
        if (existing.isExpired()) {
            storage.removeAffliction(elementId);
            ElementBehaviorRegistry.get(elementId).onRemoved(entity, existing, ElementEvents.RemovalReason.EXPIRED);
            ModMobEffects.removeMobEffect(entity, elementId);
            MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementExpired(entity, oldSnapshot));
        } else {
            // A surviving entry resyncs the mob effect with its remaining duration, not a full
            // duration.
            ModMobEffects.syncMobEffect(entity, elementId, existing.getRemainingDuration(), existing.getIntensity());
            MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRefreshed(
                    entity, oldSnapshot, existing.createSnapshot(), ElementEvents.RefreshType.DURATION, existing.getSource()
            ));
        }

        return true;
    }

    /**
     * Sets intensity (clamped to max).
     */
    public static boolean setIntensity(LivingEntity entity, ResourceLocation elementId, int newIntensity) {
        if (entity == null || entity.m_9236_().m_5776_() || elementId == null) {
            return false;
        }

        // The definition is required only for its maximum intensity; an unregistered element
        // returns false.
        ElementDefinition def = ElementRegistry.get(elementId);
        if (def == null) {
            return false;
        }

        UUID uuid = entity.m_20148_();
        ElementStorage storage = ElementStorageManager.get(uuid);
        if (storage == null) {
            return false;
        }

        ElementAffliction existing = storage.getAffliction(elementId);
        if (existing == null) {
            return false;
        }

        AfflictionSnapshot oldSnapshot = existing.createSnapshot();
        // setIntensity clamps to the maximum; a request of 9 with a max of 3 stores 3.
        existing.setIntensity(newIntensity, def.getMaxIntensity());
        ElementStorageManager.markDirty(uuid);

        ModMobEffects.syncMobEffect(entity, elementId, existing.getRemainingDuration(), existing.getIntensity());

        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRefreshed(
                entity, oldSnapshot, existing.createSnapshot(), ElementEvents.RefreshType.INTENSITY, existing.getSource()
        ));

        return true;
    }

    /**
     * Adds stacks (capped at max).
     */
    public static boolean addStacks(LivingEntity entity, ResourceLocation elementId, int stacksToAdd) {
        if (entity == null || entity.m_9236_().m_5776_() || elementId == null) {
            return false;
        }

        // The definition is required only for its maximum stack count.
        ElementDefinition def = ElementRegistry.get(elementId);
        if (def == null) {
            return false;
        }

        UUID uuid = entity.m_20148_();
        ElementStorage storage = ElementStorageManager.get(uuid);
        if (storage == null) {
            return false;
        }

        ElementAffliction existing = storage.getAffliction(elementId);
        if (existing == null) {
            return false;
        }

        AfflictionSnapshot oldSnapshot = existing.createSnapshot();
        // Stacks are capped at the maximum; 2 stacks plus 5 with a max of 4 leaves 4. The event is
        // posted even if the count did not change.
        existing.addStacks(stacksToAdd, def.getMaxStacks());
        ElementStorageManager.markDirty(uuid);

        ModMobEffects.syncMobEffect(entity, elementId, existing.getRemainingDuration(), existing.getIntensity());

        MinecraftForge.EVENT_BUS.post(new ElementEvents.ElementRefreshed(
                entity, oldSnapshot, existing.createSnapshot(), ElementEvents.RefreshType.STACK, existing.getSource()
        ));

        return true;
    }
}
