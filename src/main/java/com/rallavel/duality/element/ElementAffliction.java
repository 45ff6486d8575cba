package com.rallavel.duality.element;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Mutable, live affliction state.
 */
public final class ElementAffliction {
	private final ResourceLocation elementId;
	private int maxDuration;
	private int remainingDuration;
	private int intensity;
	private int stackCount;
	private AfflictionSource source;
	private long timestamp;
	private CompoundTag metadata;

	public ElementAffliction(ResourceLocation elementId, int duration, int intensity, int stackCount, AfflictionSource source, long timestamp, @Nullable CompoundTag metadata) {
		this.elementId = elementId;
		// Max duration is at least 1 so progress ratios never divide by zero, while remaining
		// duration may start at 0 and expire immediately.
		this.maxDuration = Math.max(1, duration);
		this.remainingDuration = Math.max(0, duration);
		// Intensity and stack count both start at a minimum of 1.
		this.intensity = Math.max(1, intensity);
		this.stackCount = Math.max(1, stackCount);
		this.source = source == null ? AfflictionSource.unknown() : source;
		this.timestamp = timestamp;
		// Incoming metadata is copied, but getMetadata later exposes the stored tag directly.
		this.metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
	}

	/**
	 * @return the element ID
	 */
	public ResourceLocation getElementId() {
		return elementId;
	}

	/**
	 * @return the maximum duration ticks
	 */
	public int getMaxDuration() {
		return maxDuration;
	}

	/**
	 * @return the remaining duration ticks
	 */
	public int getRemainingDuration() {
		return remainingDuration;
	}

	/**
	 * @return the current intensity
	 */
	public int getIntensity() {
		return intensity;
	}

	/**
	 * @return the current stack count
	 */
	public int getStackCount() {
		return stackCount;
	}

	/**
	 * @return the source of the affliction
	 */
	public AfflictionSource getSource() {
		return source;
	}

	/**
	 * @return the creation timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the metadata compound tag
	 */
	public CompoundTag getMetadata() {
		return metadata;
	}

	/**
	 * Advances the affliction by one tick.
	 *
	 * @return true if the affliction has expired
	 */
	public boolean tick() {
		// Remaining duration never goes below 0 when ticking.
		if (remainingDuration > 0) {
			remainingDuration--;
		}

		return isExpired();
	}

	/**
	 * Checks whether the affliction duration has ended.
	 *
	 * @return true if remaining duration is 0 or less
	 */
	public boolean isExpired() {
		return remainingDuration <= 0;
	}

	/**
	 * Resets the remaining duration, raising the maximum duration if the new value exceeds it.
	 *
	 * @param newDuration the new duration ticks (at least 1)
	 */
	public void refresh(int newDuration) {
		int validDuration = Math.max(1, newDuration);
		// Max duration only grows here; for example refreshing to 200 when max is 100 raises max
		// to 200.
		if (validDuration > maxDuration) {
			maxDuration = validDuration;
		}

		remainingDuration = validDuration;
	}

	/**
	 * Adds or subtracts ticks from remaining duration.
	 *
	 * @param deltaTicks duration ticks modification
	 */
	public void modifyDuration(int deltaTicks) {
		int target = remainingDuration + deltaTicks;
		// Raises the max before clamping, so a large positive delta also grows the maximum, for
		// example 80 plus 50 on a max of 100 makes max 130.
		if (target > maxDuration) {
			maxDuration = target;
		}

		// A negative delta is floored at 0, which makes the affliction expired.
		remainingDuration = Math.max(0, target);
	}

	/**
	 * Sets intensity explicitly up to a maximum cap.
	 *
	 * @param intensity the new intensity value
	 * @param maxAllowed maximum cap
	 */
	public void setIntensity(int intensity, int maxAllowed) {
		// The floor of 1 is applied first and the cap second, so a cap below 1 wins.
		this.intensity = Math.min(Math.max(1, intensity), maxAllowed);
	}

	/**
	 * Computes the escalated intensity without changing this affliction.
	 *
	 * @param requested requested escalated intensity
	 * @param maxAllowed maximum cap
	 * @return the larger of the current and requested intensity, capped at maxAllowed
	 */
	public int escalatedIntensity(int requested, int maxAllowed) {
		// This never lowers intensity below its current value, except through the cap.
		return Math.min(Math.max(intensity, Math.max(1, requested)), maxAllowed);
	}

	/**
	 * Adds stack counts up to a maximum cap.
	 *
	 * @param count number of stacks to add
	 * @param maxAllowed maximum cap
	 */
	public void addStacks(int count, int maxAllowed) {
		// Stacks never drop below 1 here, unlike setStackCount, which allows 0.
		stackCount = Math.min(Math.max(1, stackCount + count), maxAllowed);
	}

	/**
	 * Overwrites the current stack count, clamped to be no less than 0.
	 *
	 * @param stackCount the new stack total
	 */
	public void setStackCount(int stackCount) {
		this.stackCount = Math.max(0, stackCount);
	}

	/**
	 * Replaces the source if the given one is non-null.
	 *
	 * @param source the new source
	 */
	public void setSource(AfflictionSource source) {
		if (source != null) {
			this.source = source;
		}
	}

	/**
	 * Captures the current state into an immutable snapshot.
	 *
	 * @return affliction snapshot
	 */
	public AfflictionSnapshot createSnapshot() {
		return new AfflictionSnapshot(
				elementId,
				maxDuration,
				remainingDuration,
				intensity,
				stackCount,
				source,
				timestamp,
				metadata
		);
	}

	/**
	 * Serializes this affliction to NBT.
	 *
	 * @return serialized compound tag
	 */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("element", elementId.toString());
		tag.m_128405_("maxDuration", maxDuration);
		tag.m_128405_("duration", remainingDuration);
		tag.m_128405_("intensity", intensity);
		tag.m_128405_("stacks", stackCount);
		tag.m_128356_("timestamp", timestamp);
		CompoundTag sourceTag = new CompoundTag();
		sourceTag.m_128359_("type", source.type().name());
		if (source.entityId() != null) {
			sourceTag.m_128362_("entityUuid", source.entityId());
		}

		if (source.sourceId() != null) {
			sourceTag.m_128359_("sourceId", source.sourceId().toString());
		}

		tag.m_128365_("source", sourceTag);
		// Empty metadata is left out of the saved tag; load restores it as an empty tag.
		if (metadata != null && !metadata.m_128456_()) {
			tag.m_128365_("metadata", metadata.m_6426_());
		}

		return tag;
	}

	/**
	 * Deserializes an affliction from NBT.
	 *
	 * @param tag serialized compound tag
	 * @return reconstructed affliction object
	 */
	public static ElementAffliction load(CompoundTag tag) {
		ResourceLocation elementId = new ResourceLocation(tag.m_128461_("element"));
		int duration = tag.m_128451_("duration");
		// Older data without maxDuration falls back to the remaining duration, with at least 1.
		int maxDuration = tag.m_128441_("maxDuration") ? tag.m_128451_("maxDuration") : Math.max(1, duration);
		int intensity = Math.max(1, tag.m_128451_("intensity"));
		int stacks = Math.max(1, tag.m_128451_("stacks"));
		long timestamp = tag.m_128454_("timestamp");

		SourceType sourceType = SourceType.UNKNOWN;
		UUID entityUuid = null;
		ResourceLocation sourceId = null;

		if (tag.m_128441_("source")) {
			CompoundTag sourceTag = tag.m_128469_("source");
			// An unknown or missing type name leaves the source as UNKNOWN.
			try {
				sourceType = SourceType.valueOf(sourceTag.m_128461_("type"));
			} catch (Exception ignored) {
			}

			// Prefers the UUID field and falls back to the string form; a malformed string leaves
			// the entity ID null.
			if (sourceTag.m_128403_("entityUuid")) {
				entityUuid = sourceTag.m_128342_("entityUuid");
			} else if (sourceTag.m_128441_("entityUuidStr")) {
				try {
					entityUuid = UUID.fromString(sourceTag.m_128461_("entityUuidStr"));
				} catch (Exception ignored) {
				}
			}

			if (sourceTag.m_128441_("sourceId")) {
				sourceId = new ResourceLocation(sourceTag.m_128461_("sourceId"));
			}
		}

		AfflictionSource source = new AfflictionSource(sourceType, entityUuid, sourceId);
		CompoundTag meta = tag.m_128441_("metadata") ? tag.m_128469_("metadata") : new CompoundTag();

		ElementAffliction affliction = new ElementAffliction(elementId, duration, intensity, stacks, source, timestamp, meta);
		// Set after construction because the constructor would derive max from the remaining
		// duration instead.
		affliction.maxDuration = maxDuration;

		return affliction;
	}
}
