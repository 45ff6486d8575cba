package com.rallavel.duality.element;

import com.rallavel.duality.element.client.ClientElementCache;
import com.rallavel.duality.element.util.ElementComparators;
import com.rallavel.duality.element.util.ElementFilters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Public API for interacting with the elemental affliction system.
 *
 * Applying and Removing: apply, addElement, removeElement, clearElements, refreshElement, modifyDuration, addStacks, setIntensity
 * Queries: hasElement, hasAnyElementWithTag, getElement, getElements, getElementsByTag
 * Tags: containsAnyTag, containsAllTags
 * Definition Lookups: getDefinition
 */
public final class ElementAPI {
	/** Disable instantiation. */
	private ElementAPI() {}

	/**
	 * Applies an elemental affliction from a structured {@link ElementApplication} record.
	 * Fails if the application is null or the element ID is not registered.
	 *
	 * @param application The fully populated application request.
	 * @return {@code true} if the affliction was successfully applied.
	 */
	public static boolean apply(ElementApplication application) {
		// A null request or an element ID missing from the registry is rejected before the manager
		// is called.
		if (application == null || !application.isResolvable()) {
			return false;
		}

		return ElementManager.applyElement(
				application.target(),
				application.element(),
				application.durationTicks(),
				application.intensity(),
				application.source()
		);
	}

	/**
	 * Applies a collection of elemental afflictions.
	 *
	 * @param applications A collection of structured affliction requests.
	 * @return The number of afflictions successfully applied.
	 */
	public static int applyAll(Collection<ElementApplication> applications) {
		if (applications == null || applications.isEmpty()) {
			return 0;
		}

		int applied = 0;
		// Each request is applied independently; a failure does not stop the rest, and only
		// successes are counted.
		for (ElementApplication application : applications) {
			if (apply(application)) {
				applied++;
			}
		}

		return applied;
	}

	/**
	 * Apply an element to an entity.
	 *
	 * @return true if applied successfully
	 */
	public static boolean addElement(
			LivingEntity entity,
			ResourceLocation elementId,
			int durationTicks,
			int intensity,
			AfflictionSource source
	) {
		return ElementManager.applyElement(entity, elementId, durationTicks, intensity, source);
	}

	/**
	 * Apply an element with an unknown source.
	 *
	 * @return true if applied
	 */
	public static boolean addElement(
			LivingEntity entity,
			ResourceLocation elementId,
			int durationTicks,
			int intensity
	) {
		// Same as the full overload, with the source fixed to the shared unknown source.
		return ElementManager.applyElement(entity, elementId, durationTicks, intensity, AfflictionSource.unknown());
	}

	/**
	 * Remove an element with the {@code MANUAL} reason.
	 *
	 * @return true if removed, false if not present or cancelled
	 */
	public static boolean removeElement(LivingEntity entity, ResourceLocation elementId) {
		return ElementManager.removeElement(entity, elementId,
				ElementEvents.RemovalReason.MANUAL);
	}

	/**
	 * Removes all elemental afflictions from an entity.
	 *
	 * @param entity The target entity.
	 */
	public static void clearElements(LivingEntity entity) {
		ElementManager.clearElements(entity, ElementEvents.ClearReason.MANUAL);
	}

	/**
	 * Refresh an element's duration (reapply).
	 *
	 * @return true if refreshed
	 */
	public static boolean refreshElement(LivingEntity entity, ResourceLocation elementId, int newDuration) {
		return ElementManager.refreshElement(entity, elementId, newDuration);
	}

	/**
	 * Modifies the duration of a specific active affliction.
	 *
	 * @param entity The target entity.
	 * @param elementId The ID of the element to modify.
	 * @param deltaTicks The number of ticks to add (positive) or subtract (negative).
	 * @return {@code true} if the duration was successfully modified.
	 */
	public static boolean modifyDuration(LivingEntity entity, ResourceLocation elementId, int deltaTicks) {
		return ElementManager.modifyDuration(entity, elementId, deltaTicks);
	}

	/**
	 * Set the intensity of an element.
	 *
	 * @return true if applied
	 */
	public static boolean setIntensity(LivingEntity entity, ResourceLocation elementId, int newIntensity) {
		return ElementManager.setIntensity(entity, elementId, newIntensity);
	}

	/**
	 * Adds stacks to an active elemental affliction.
	 *
	 * @param entity The target entity.
	 * @param elementId The ID of the element to modify.
	 * @param stacksToAdd The number of stacks to attempt to add.
	 * @return {@code true} if the manager reports success.
	 */
	public static boolean addStacks(LivingEntity entity, ResourceLocation elementId, int stacksToAdd) {
		return ElementManager.addStacks(entity, elementId, stacksToAdd);
	}

	/**
	 * Attempts to remove every affliction whose ID is present in the supplied collection.
	 * Each removal is dispatched through {@link ElementManager#removeElement(LivingEntity, ResourceLocation, com.rallavel.duality.element.ElementEvents.RemovalReason)}.
	 *
	 * @param entity     The target entity. Null-safe.
	 * @param elementIds The collection of element IDs to remove. Null-safe.
	 * @param reason     The {@link com.rallavel.duality.element.ElementEvents.RemovalReason} to
	 * stamp on each removal.
	 * @return The number of afflictions that were actually removed.
	 */
	public static int removeAll(
			LivingEntity entity,
			Collection<ResourceLocation> elementIds,
			com.rallavel.duality.element.ElementEvents.RemovalReason reason
	) {
		// A null entity, a null collection or an empty collection removes nothing and returns 0.
		if (entity == null || elementIds == null || elementIds.isEmpty()) {
			return 0;
		}

		int removedCount = 0;
		for (ResourceLocation id : elementIds) {
			// Removal results are counted one by one, so IDs that are absent or cancelled do not
			// add to the total.
			if (ElementManager.removeElement(entity, id, reason)) {
				removedCount++;
			}
		}

		return removedCount;
	}

	/**
	 * Removes every active affliction on the entity that matches the supplied tag
	 * (as reported by {@link #getByTag(LivingEntity, ResourceLocation)}).
	 *
	 * @param entity The target entity. Null-safe.
	 * @param tag    The tag to match.
	 * @param reason The removal reason.
	 * @return The number of afflictions removed.
	 */
	public static int removeByTag(
			LivingEntity entity,
			ResourceLocation tag,
			com.rallavel.duality.element.ElementEvents.RemovalReason reason
	) {
		if (entity == null || tag == null) {
			return 0;
		}

		// Matches are collected before any removal so the loop does not walk storage that it is
		// changing.
		List<AfflictionSnapshot> matching = getByTag(entity, tag);
		if (matching.isEmpty()) {
			return 0;
		}

		int removedCount = 0;
		for (AfflictionSnapshot snapshot : matching) {
			if (ElementManager.removeElement(entity, snapshot.elementId(), reason)) {
				removedCount++;
			}
		}

		return removedCount;
	}

	/**
	 * Adds (or subtracts, when negative) ticks to every active affliction's remaining duration.
	 *
	 * @param entity     The target entity. Null-safe.
	 * @param durationDelta The number of ticks to add (positive) or subtract (negative) on every
	 * active affliction.
	 * @return The number of afflictions that actually had their duration changed.
	 */
	public static int modifyAllDuration(LivingEntity entity, int durationDelta) {
		// A zero delta is treated as a no-op and returns 0 without visiting any affliction.
		if (entity == null || durationDelta == 0) {
			return 0;
		}

		// Works from snapshots taken up front; each change is sent back through the manager by
		// element ID.
		List<AfflictionSnapshot> active = getElements(entity);
		int affected = 0;

		for (AfflictionSnapshot snapshot : active) {
			if (ElementManager.modifyDuration(entity, snapshot.elementId(), durationDelta)) {
				affected++;
			}
		}

		return affected;
	}

	/**
	 * Increases the intensity of every active affliction by the supplied delta.
	 *
	 * @param entity         The target entity. Null-safe.
	 * @param intensityDelta The number of intensity levels to add to every active affliction.
	 * @return The number of afflictions whose intensity actually changed.
	 */
	public static int increaseAllIntensity(LivingEntity entity, int intensityDelta) {
		// Only positive deltas are accepted, so this method can never lower intensity.
		if (entity == null || intensityDelta <= 0) {
			return 0;
		}

		List<AfflictionSnapshot> active = getElements(entity);
		int affected = 0;

		for (AfflictionSnapshot snapshot : active) {
			// The new value is computed from the snapshot's intensity, for example 2 plus a delta
			// of 3 requests 5; any cap is left to the manager.
			if (ElementManager.setIntensity(entity, snapshot.elementId(), snapshot.intensity() + intensityDelta)) {
				affected++;
			}
		}

		return affected;
	}

	/**
	 * Removes {@code stackDelta} stacks from every active affliction. Affliction entries whose
	 * stack count would reach zero are removed entirely (NOT set to stackCount = 0).
	 *
	 * @param entity     The target entity. Null-safe.
	 * @param stackDelta The number of stacks to remove from every active affliction.
	 * @return The number of afflictions whose stack count was modified or that were removed
	 * outright by reaching zero.
	 */
	public static int decreaseAllStacks(LivingEntity entity, int stackDelta) {
		if (entity == null || stackDelta <= 0) {
			return 0;
		}

		List<AfflictionSnapshot> active = getElements(entity);
		int affected = 0;

		for (AfflictionSnapshot snapshot : active) {
			// For example 3 stacks minus a delta of 5 gives -2, which falls into the removal
			// branch instead of being stored.
			int newStacks = snapshot.stackCount() - stackDelta;
			if (newStacks <= 0) {
				// Removals here always use the MANUAL reason regardless of caller context.
				if (ElementManager.removeElement(entity, snapshot.elementId(),
						com.rallavel.duality.element.ElementEvents.RemovalReason.MANUAL)) {
					affected++;
				}

				continue;
			}

			// Mutate the live affliction in storage directly, then mark the storage dirty.
			ElementAffliction liveRef
					= ElementStorageManager.get(entity.m_20148_()) != null
					? ElementStorageManager.get(entity.m_20148_()).getAffliction(snapshot.elementId())
					: null;

			// A missing storage or affliction, such as one removed since the snapshot, is skipped
			// and not counted.
			if (liveRef != null) {
				liveRef.setStackCount(newStacks);
				// Storage is written directly and bypasses the manager, so the dirty flag must be
				// set here or the change may not be persisted.
				ElementStorageManager.markDirty(entity.m_20148_());
				affected++;
			}
		}

		return affected;
	}

	/**
	 * Checks whether an entity has the given element.
	 *
	 * @param entity The target entity.
	 * @param elementId The ID of the element to check for.
	 * @return {@code true} if the affliction is active.
	 */
	public static boolean hasElement(LivingEntity entity, ResourceLocation elementId) {
		if (entity == null || elementId == null) {
			return false;
		}

		// On the client side the local cache is read instead of server storage.
		if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
			return ClientElementCache.hasElement(entity.m_20148_(), elementId);
		}

		// An entity with no storage is treated as having no afflictions.
		var storage = ElementStorageManager.get(entity.m_20148_());
		return storage != null && storage.hasAffliction(elementId);
	}

	/**
	 * Checks whether an entity has AT LEAST ONE active affliction at all, regardless of ID,
	 * tag, or definition.
	 *
	 * @param entity The target entity. Null-safe.
	 * @return {@code true} if the entity has one or more active afflictions.
	 */
	public static boolean hasAnyElement(LivingEntity entity) {
		if (entity == null) {
			return false;
		}

		if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
			// The client path counts cached entries rather than checking server storage.
			return !ClientElementCache.getElements(entity.m_20148_()).isEmpty();
		}

		var storage = ElementStorageManager.get(entity.m_20148_());
		return storage != null && !storage.isEmpty();
	}

	/**
	 * Checks whether an entity has at least one of the supplied elements.
	 *
	 * @param entity The target entity.
	 * @return {@code true} if any of the provided afflictions are active.
	 */
	public static boolean hasAny(LivingEntity entity, ResourceLocation... elementIds) {
		// An empty or null ID list returns false instead of checking anything.
		if (entity == null || elementIds == null || elementIds.length == 0) {
			return false;
		}

		for (ResourceLocation id : elementIds) {
			if (hasElement(entity, id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether an entity has all of the supplied elements.
	 *
	 * @param entity The target entity.
	 * @return {@code true} only if every provided affliction is currently active.
	 */
	public static boolean hasAll(LivingEntity entity, ResourceLocation... elementIds) {
		// An empty ID list returns false, not true, even though no requirement fails.
		if (entity == null || elementIds == null || elementIds.length == 0) {
			return false;
		}

		for (ResourceLocation id : elementIds) {
			if (!hasElement(entity, id)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Retrieves a snapshot of a specific element's current state.
	 *
	 * @param entity The target entity.
	 * @param elementId The ID of the element to retrieve.
	 * @return An immutable snapshot, or null if the element is not present.
	 */
	@Nullable
	public static AfflictionSnapshot getElement(LivingEntity entity, ResourceLocation elementId) {
		if (entity == null || elementId == null) {
			return null;
		}

		// Client reads come from the cache, which may trail the server's state.
		if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
			return ClientElementCache.getElement(entity.m_20148_(), elementId);
		}

		var storage = ElementStorageManager.get(entity.m_20148_());
		if (storage == null) {
			return null;
		}

		var affliction = storage.getAffliction(elementId);
		// Returns a new snapshot so callers never hold the live mutable affliction.
		return affliction != null ? affliction.createSnapshot() : null;
	}

	/**
	 * Retrieves a snapshot of all active afflictions on an entity.
	 *
	 * @param entity The target entity.
	 * @return An immutable list of snapshots.
	 */
	@Nonnull
	public static List<AfflictionSnapshot> getElements(LivingEntity entity) {
		if (entity == null) {
			return Collections.emptyList();
		}

		if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
			// The client path returns the cache's list as is; it is not wrapped here.
			return ClientElementCache.getElements(entity.m_20148_());
		}

		var storage = ElementStorageManager.get(entity.m_20148_());
		// Missing or empty storage both give the shared empty list.
		if (storage == null || storage.isEmpty()) {
			return Collections.emptyList();
		}

		List<AfflictionSnapshot> list = new ArrayList<>();
		// Each live affliction is copied into a snapshot and the list is wrapped as read-only.
		for (var affliction : storage.getAllAfflictions()) {
			list.add(affliction.createSnapshot());
		}

		return Collections.unmodifiableList(list);
	}

	/**
	 * Query elements by tag.
	 *
	 * @return list of matching snapshots
	 */
	@Nonnull
	public static List<AfflictionSnapshot> getByTag(LivingEntity entity, ResourceLocation tag) {
		if (entity == null || tag == null) {
			return Collections.emptyList();
		}

		if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
			// The client filters by tag locally, using registry definitions; elements without a
			// registered definition never match.
			List<AfflictionSnapshot> active = ClientElementCache.getElements(entity.m_20148_());
			if (active.isEmpty()) {
				return Collections.emptyList();
			}

			List<AfflictionSnapshot> matching = new ArrayList<>();
			for (AfflictionSnapshot snapshot : active) {
				ElementDefinition def = ElementRegistry.get(snapshot.elementId());
				// An element matches when its definition's tag set contains the requested tag.
				if (def != null && def.getTags().contains(tag)) {
					matching.add(snapshot);
				}
			}

			return Collections.unmodifiableList(matching);
		}

		var storage = ElementStorageManager.get(entity.m_20148_());
		// The server path hands tag filtering to the storage object.
		return storage != null ? storage.getElementsByTag(tag) : Collections.emptyList();
	}

	// Alias of getByTag
	public static List<AfflictionSnapshot> getElementsByTag(LivingEntity entity, ResourceLocation tag) {
		return getByTag(entity, tag);
	}

	// Alias of hasAnyElementWithTag
	public static boolean hasTag(LivingEntity entity, ResourceLocation tag) {
		return hasAnyElementWithTag(entity, tag);
	}

	/**
	 * Checks whether an entity has any element with a specific tag.
	 *
	 * @param entity The target entity.
	 * @param tag The tag to search for.
	 * @return {@code true} if a matching affliction exists.
	 */
	public static boolean hasAnyElementWithTag(LivingEntity entity, ResourceLocation tag) {
		if (entity == null || tag == null) {
			return false;
		}

		// The client has no storage-side tag index, so it filters the full list through getByTag.
		if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
			return !getByTag(entity, tag).isEmpty();
		}

		var storage = ElementStorageManager.get(entity.m_20148_());
		return storage != null && storage.hasAnyElementWithTag(tag);
	}

	/**
	 * Checks if the entity has an affliction matching ANY of the provided tags.
	 *
	 * @param entity The target entity.
	 * @param tags     The tags to scan for.
	 * @return {@code true} if one or more matching afflictions exist.
	 */
	public static boolean containsAnyTag(LivingEntity entity, Set<ResourceLocation> tags) {
		// Null or empty tag sets return false.
		if (entity == null || tags == null || tags.isEmpty()) {
			return false;
		}

		for (ResourceLocation tag : tags) {
			if (hasTag(entity, tag)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the entity possesses afflictions matching ALL the provided tags.
	 *
	 * @return {@code true} only if every tag is represented by at least one active affliction.
	 */
	public static boolean containsAllTags(LivingEntity entity, Set<ResourceLocation> tags) {
		// An empty tag set returns false, matching the behaviour of hasAll.
		if (entity == null || tags == null || tags.isEmpty()) {
			return false;
		}

		for (ResourceLocation tag : tags) {
			if (!hasTag(entity, tag)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Count active afflictions.
	 */
	public static int getElementCount(LivingEntity entity) {
		if (entity == null) {
			return 0;
		}

		// Client counts come from the cache, server counts from storage size.
		if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
			return ClientElementCache.getElements(entity.m_20148_()).size();
		}

		var storage = ElementStorageManager.get(entity.m_20148_());
		return storage != null ? storage.size() : 0;
	}

	// Alias of getElementCount
	public static int count(LivingEntity entity) {
		return getElementCount(entity);
	}

	// ========================================================
	// Strategic query methods
	// ========================================================

	/**
	 * Finds the active affliction with the highest priority.
	 *
	 * @return An {@link Optional} containing the best match, or empty if none exist.
	 */
	public static Optional<AfflictionSnapshot> getHighestPriority(LivingEntity entity) {
		// Selection runs over a snapshot list, so it reflects state at the time of the call.
		return ElementFilters.selectHighest(getElements(entity),
				ElementComparators.BY_PRIORITY);
	}

	/**
	 * Finds the active affliction with the highest intensity.
	 *
	 * @return An {@link Optional} containing the most potent effect.
	 */
	public static Optional<AfflictionSnapshot> getHighestIntensity(LivingEntity entity) {
		return ElementFilters.selectHighest(getElements(entity),
				ElementComparators.BY_INTENSITY);
	}

	/**
	 * Finds the active affliction with the longest duration.
	 *
	 * @return An {@link Optional} containing the longest-lasting effect.
	 */
	public static Optional<AfflictionSnapshot> getLongestDuration(LivingEntity entity) {
		return ElementFilters.selectHighest(getElements(entity),
				ElementComparators.BY_DURATION);
	}

	// ========================================================
	// Convenience Getters
	// ========================================================

	public static int getIntensity(LivingEntity entity, ResourceLocation elementId) {
		AfflictionSnapshot snapshot = getElement(entity, elementId);
		// Returns 0 for absent elements, which cannot be told apart from a stored zero.
		return snapshot != null ? snapshot.intensity() : 0;
	}

	public static int getStacks(LivingEntity entity, ResourceLocation elementId) {
		AfflictionSnapshot snapshot = getElement(entity, elementId);
		// Returns 0 when the element is absent.
		return snapshot != null ? snapshot.stackCount() : 0;
	}

	public static int getRemainingDuration(LivingEntity entity, ResourceLocation elementId) {
		AfflictionSnapshot snapshot = getElement(entity, elementId);
		// Returns 0 when the element is absent, the same as an expired affliction.
		return snapshot != null ? snapshot.remainingDuration() : 0;
	}

	// ========================================================
	// Definition Lookups
	// ========================================================

	/**
	 * Retrieves the static definition of an element from the registry.
	 *
	 * @param elementId The element ID.
	 * @return The definition, or null if not registered.
	 */
	@Nullable
	public static ElementDefinition getDefinition(ResourceLocation elementId) {
		return ElementRegistry.get(elementId);
	}

	/**
	 * Returns all registered element definitions.
	 */
	public static java.util.Collection<ElementDefinition> getAllDefinitions() {
		return ElementRegistry.getAll();
	}

	/**
	 * Checks if an element ID is registered.
	 */
	public static boolean isRegistered(ResourceLocation elementId) {
		return ElementRegistry.contains(elementId);
	}

	// ========================================================
	// Client-Side Utilities
	// ========================================================

	/**
	 * Gets an element snapshot from the client-side cache.
	 * Should NOT be used for authoritative gameplay logic.
	 */
	@Nullable
	public static AfflictionSnapshot getClientElement(UUID entityUuid, ResourceLocation elementId) {
		return ClientElementCache.getElement(entityUuid, elementId);
	}

	/**
	 * Gets the full client-side snapshot list.
	 * Should NOT be used for authoritative gameplay logic.
	 */
	public static List<AfflictionSnapshot> getClientElements(UUID entityUuid) {
		return ClientElementCache.getElements(entityUuid);
	}

	/**
	 * Returns true if the client cache reports the affliction.
	 * Should NOT be used for authoritative gameplay logic.
	 */
	public static boolean clientHasElement(UUID entityUuid, ResourceLocation elementId) {
		return ClientElementCache.hasElement(entityUuid, elementId);
	}
}
