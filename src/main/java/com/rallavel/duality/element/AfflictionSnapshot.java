package com.rallavel.duality.element;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A compact, immutable view of an affliction's current state.
 *
 * @param elementId the element ID
 * @param maxDuration total duration
 * @param remainingDuration remaining duration
 * @param intensity strength of the affliction
 * @param stackCount number of stacks
 * @param source the origin of the affliction
 * @param timestamp when the affliction was first applied
 * @param metadata additional state data
 */
public record AfflictionSnapshot(
		ResourceLocation elementId,
		int maxDuration,
		int remainingDuration,
		int intensity,
		int stackCount,
		AfflictionSource source,
		long timestamp,
		CompoundTag metadata
) {
	public AfflictionSnapshot {
		// Metadata is copied on the way in so later changes to the caller's tag cannot alter the
		// snapshot, and a null tag becomes an empty one.
		metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
		source = source == null ? AfflictionSource.unknown() : source;
	}

	/**
	 * @return a copy of the metadata tag
	 */
	@Override
	public CompoundTag metadata() {
		// Returns a fresh copy on every call so holders of the snapshot cannot mutate its stored
		// tag.
		return metadata.m_6426_();
	}

	/**
	 * Checks whether this affliction has expired.
	 *
	 * @return true if {@link #remainingDuration()} is &lt;= 0
	 */
	public boolean isExpired() {
		return remainingDuration <= 0;
	}

	/**
	 * Progress through the affliction's duration (1.0 = full, 0.0 = expired).
	 *
	 * @return remaining duration divided by max duration, or 0 if max duration is not positive
	 */
	public float getDurationProgress() {
		// Guards the division; for example 30 remaining of 120 max gives 0.25, and a max of 0 or
		// less gives 0 instead of a division by zero.
		return maxDuration <= 0 ? 0f : (float) remainingDuration / maxDuration;
	}
}
