package com.rallavel.duality.element;

import com.rallavel.duality.element.tick.TickResult;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * <h2>Element System Event Contracts</h2>
 *
 * <p>Defines all events for the element system lifecycle:</p>
 * <ul>
 *   <li>Application: {@link ElementApplying}, {@link ElementApplied}</li>
 *   <li>Removal: {@link ElementRemoved}, {@link ElementExpired}, {@link ElementsCleared}</li>
 *   <li>Refresh: {@link ElementRefreshed}</li>
 *   <li>Ticking: {@link ElementTicking}, {@link ElementTicked}</li>
 * </ul>
 */
public final class ElementEvents {

    /**
     * Holder for nested event and enum types only; it is never instantiated.
     */
    private ElementEvents() {}

    // =========================================================================
    // REMOVAL REASONS
    // =========================================================================

    public enum RemovalReason {
        /** Removed by explicit API call. */
        MANUAL,

        /** Removed as part of bulk clear operation. */
        CLEARED,

        /** Removed due to entity death. */
        DEATH,

        /** Removed due to replacement by another element. */
        REPLACEMENT,

        /** Removed because duration expired. */
        EXPIRED
    }

    // =========================================================================
    // REFRESH TYPES
    // =========================================================================

    public enum RefreshType {
        /** Duration was refreshed. */
        DURATION,

        /** Stack count was increased. */
        STACK,

        /** Intensity was increased. */
        INTENSITY,

        /** Full refresh. */
        FULL
    }

    // =========================================================================
    // CLEAR REASON
    // =========================================================================

    public enum ClearReason {
        MANUAL,
        DEATH,
        /**
         * ClearReason is separate from RemovalReason; a bulk clear hands each behavior hook
         * RemovalReason.CLEARED, and the ClearReason travels only on ElementsCleared.
         */
        DISPLACEMENT
    }

    // =========================================================================
    // APPLICATION EVENTS
    // =========================================================================

    /**
     * Fired BEFORE an element is applied to an entity.
     * Cancellable — if cancelled, element will not be applied.
     */
    @Cancelable
    public static class ElementApplying extends Event {

        private final LivingEntity entity;
        /**
         * The proposal is built before storage changes; for a refresh or stack its values can
         * differ from what is finally stored, since ElementApplied or ElementRefreshed carry the
         * stored result.
         */
        private final AfflictionSnapshot proposedSnapshot;
        private final AfflictionSource source;
        /**
         * Set only for StackingBehavior.REPLACE on an existing affliction; a brand-new affliction,
         * or a refresh, stack or intensify, reports false.
         */
        private final boolean isReplacement;

        public ElementApplying(
                LivingEntity entity,
                AfflictionSnapshot proposedSnapshot,
                AfflictionSource source,
                boolean isReplacement
        ) {
            this.entity = entity;
            this.proposedSnapshot = proposedSnapshot;
            this.source = source;
            this.isReplacement = isReplacement;
        }

        /** Gets the entity receiving the element. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets a snapshot of the proposed affliction (read-only proposal). */
        public AfflictionSnapshot getProposedSnapshot() {
            return proposedSnapshot;
        }

        /** Gets the source of this application. */
        public AfflictionSource getSource() {
            return source;
        }

        /** True if this would replace an existing affliction. */
        public boolean isReplacement() {
            return isReplacement;
        }
    }

    /**
     * Fired AFTER an element has been successfully applied.
     */
    public static class ElementApplied extends Event {

        private final LivingEntity entity;
        private final AfflictionSnapshot snapshot;
        private final AfflictionSource source;
        private final boolean isReplacement;

        public ElementApplied(
                LivingEntity entity,
                AfflictionSnapshot snapshot,
                AfflictionSource source,
                boolean isReplacement
        ) {
            this.entity = entity;
            this.snapshot = snapshot;
            this.source = source;
            this.isReplacement = isReplacement;
        }

        /** Gets the entity that received the element. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets a snapshot of the applied affliction. */
        public AfflictionSnapshot getSnapshot() {
            return snapshot;
        }

        /** Gets the source of this application. */
        public AfflictionSource getSource() {
            return source;
        }

        /** True if this replaced an existing affliction. */
        public boolean isReplacement() {
            return isReplacement;
        }
    }

    // =========================================================================
    // REMOVAL EVENTS
    // =========================================================================

    /**
     * Fired when an element is removed from an entity.
     */
    public static class ElementRemoved extends Event {

        private final LivingEntity entity;
        private final AfflictionSnapshot snapshot;
        private final RemovalReason reason;
        
        public ElementRemoved(
                LivingEntity entity,
                AfflictionSnapshot snapshot,
                RemovalReason reason
        ) {
            this.entity = entity;
            this.snapshot = snapshot;
            this.reason = reason;
        }

        /** Gets the entity the element was removed from. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets a snapshot of the removed affliction. */
        public AfflictionSnapshot getSnapshot() {
            return snapshot;
        }

        /** Gets the reason for removal. */
        public RemovalReason getReason() {
            return reason;
        }
    }

    /**
     * Fired when an element expires (duration reached zero).
     */
    public static class ElementExpired extends Event {

        /**
         * ElementManager.modifyDuration posts this in place of ElementRemoved when a duration
         * change leaves the affliction expired, so listeners of removals alone do not see it.
         */
        private final LivingEntity entity;
        private final AfflictionSnapshot snapshot;

        public ElementExpired(LivingEntity entity, AfflictionSnapshot snapshot) {
            this.entity = entity;
            this.snapshot = snapshot;
        }

        /** Gets the entity whose element expired. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets a snapshot of the expired affliction. */
        public AfflictionSnapshot getSnapshot() {
            return snapshot;
        }
    }

    // =========================================================================
    // REFRESH EVENTS
    // =========================================================================

    /**
     * Fired when an existing element is refreshed (duration/stacks/intensity changed).
     */
    public static class ElementRefreshed extends Event {

        private final LivingEntity entity;
        /**
         * Taken before the mutation, so comparing old and new shows what changed, for example
         * intensity 2 to 3 for an INTENSITY refresh.
         */
        private final AfflictionSnapshot oldSnapshot;
        private final AfflictionSnapshot newSnapshot;
        private final RefreshType refreshType;
        private final AfflictionSource source;
        
        public ElementRefreshed(
                LivingEntity entity,
                AfflictionSnapshot oldSnapshot,
                AfflictionSnapshot newSnapshot,
                RefreshType refreshType,
                AfflictionSource source
        ) {
            this.entity = entity;
            this.oldSnapshot = oldSnapshot;
            this.newSnapshot = newSnapshot;
            this.refreshType = refreshType;
            // A null source becomes AfflictionSource.unknown(), so getSource never returns null
            // whichever constructor is used.
            this.source = source != null ? source : AfflictionSource.unknown();
        }

        public ElementRefreshed(
                LivingEntity entity,
                AfflictionSnapshot oldSnapshot,
                AfflictionSnapshot newSnapshot,
                RefreshType refreshType
        ) {
            // Refreshes with no known cause report AfflictionSource.unknown() rather than null.
            this(entity, oldSnapshot, newSnapshot, refreshType, AfflictionSource.unknown());
        }

        /** Gets the entity whose element was refreshed. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets the affliction state before refresh. */
        public AfflictionSnapshot getOldSnapshot() {
            return oldSnapshot;
        }

        /** Gets the affliction state after refresh. */
        public AfflictionSnapshot getNewSnapshot() {
            return newSnapshot;
        }

        /** Gets the type of refresh performed. */
        public RefreshType getRefreshType() {
            return refreshType;
        }

        /** Gets the source of the application that caused this refresh. */
        public AfflictionSource getSource() {
            return source;
        }
    }

    // =========================================================================
    // BULK OPERATION EVENTS
    // =========================================================================

    /**
     * Fired AFTER elements are cleared from an entity.
     * The contained snapshots were taken before clearing.
     */
    public static class ElementsCleared extends Event {

        private final LivingEntity entity;
        private final List<AfflictionSnapshot> clearedAfflictions;
        private final ClearReason reason;
        
        public ElementsCleared(
                LivingEntity entity,
                List<AfflictionSnapshot> clearedAfflictions,
                ClearReason reason
        ) {
            this.entity = entity;
            // The list is wrapped, not copied, so later changes to the caller's list show through;
            // ElementManager.clearElements always passes a fresh list it no longer touches.
            this.clearedAfflictions = Collections.unmodifiableList(clearedAfflictions);
            this.reason = reason;
        }

        /** Gets the entity whose elements were cleared. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets ALL elements that were cleared (pre-mutation snapshots). */
        public List<AfflictionSnapshot> getClearedAfflictions() {
            return clearedAfflictions;
        }

        /** Gets the reason for clearing. */
        public ClearReason getReason() {
            return reason;
        }
    }

    // =========================================================================
    // TICK EVENTS
    // =========================================================================

    /**
     * Fired BEFORE an element ticks.
     * Cancellable — if cancelled, element will skip this tick's processing.
     */
    @Cancelable
    public static class ElementTicking extends Event {

        private final LivingEntity entity;
        private final AfflictionSnapshot snapshot;
        
        /**
         * Cancelling this event means the element skips this tick's processing.
         */
        public ElementTicking(LivingEntity entity, AfflictionSnapshot snapshot) {
            this.entity = entity;
            this.snapshot = snapshot;
        }

        /** Gets the entity with the ticking element. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets a snapshot of the affliction about to tick. */
        public AfflictionSnapshot getSnapshot() {
            return snapshot;
        }
    }

    /**
     * Fired AFTER an element has ticked.
     * Contains the tick result.
     */
    public static class ElementTicked extends Event {

        private final LivingEntity entity;
        private final AfflictionSnapshot snapshot;
        private final TickResult result;

        public ElementTicked(
                LivingEntity entity,
                AfflictionSnapshot snapshot,
                TickResult result
        ) {
            this.entity = entity;
            this.snapshot = snapshot;
            this.result = result;
        }

        /** Gets the entity with the ticked element. */
        public LivingEntity getEntity() {
            return entity;
        }

        /** Gets a snapshot of the ticked affliction. */
        public AfflictionSnapshot getSnapshot() {
            return snapshot;
        }

        /** Gets the tick result. */
        public TickResult getTickResult() {
            return result;
        }
    }
}
