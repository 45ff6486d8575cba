package com.rallavel.duality.element;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Describes where an affliction originated.
 *
 * @param type the category of the source
 * @param entityId optional UUID of the originating entity (player, mob, projectile owner, etc.)
 * @param sourceId optional resource location for ability, item, event, or reaction identity
 */
public record AfflictionSource(
		SourceType type,
		@Nullable UUID entityId,
		@Nullable ResourceLocation sourceId
) {
	/** Shared instance for unknown sources. */
	public static final AfflictionSource UNKNOWN_SOURCE = new AfflictionSource(SourceType.UNKNOWN, null, null);

	/**
	 * Factory method to build a source record.
	 *
	 * @param type the source type
	 * @param entityId optional UUID of the originating entity
	 * @param sourceId optional ID of the source (ability, item, etc.)
	 * @return new AfflictionSource
	 */
	public static AfflictionSource of(SourceType type, @Nullable UUID entityId, @Nullable ResourceLocation sourceId) {
		// A null type is replaced with UNKNOWN so serialization can always call type().name(); the
		// IDs stay nullable.
		return new AfflictionSource(
				type == null ? SourceType.UNKNOWN : type,
				entityId,
				sourceId
		);
	}

	/**
	 * Returns an unknown affliction source.
	 *
	 * @return AfflictionSource with {@link SourceType#UNKNOWN}
	 */
	public static AfflictionSource unknown() {
		// Returns one shared instance, so callers must not rely on identity to tell unknown
		// sources apart.
		return UNKNOWN_SOURCE;
	}

	public static AfflictionSource weapon(@Nullable UUID entityId, @Nullable ResourceLocation itemId) {
		return new AfflictionSource(SourceType.WEAPON, entityId, itemId);
	}

	public static AfflictionSource ability(@Nullable UUID entityId, @Nullable ResourceLocation abilityId) {
		return new AfflictionSource(SourceType.ABILITY, entityId, abilityId);
	}

	public static AfflictionSource passive(@Nullable UUID entityId, @Nullable ResourceLocation passiveId) {
		return new AfflictionSource(SourceType.PASSIVE, entityId, passiveId);
	}

	/**
	 * Environment, world event and reaction sources never carry an entity UUID.
	 */
	public static AfflictionSource environment(@Nullable ResourceLocation envId) {
		return new AfflictionSource(SourceType.ENVIRONMENT, null, envId);
	}

	public static AfflictionSource boss(@Nullable UUID bossUuid, @Nullable ResourceLocation mechanicId) {
		return new AfflictionSource(SourceType.BOSS_MECHANIC, bossUuid, mechanicId);
	}

	public static AfflictionSource worldEvent(@Nullable ResourceLocation eventId) {
		return new AfflictionSource(SourceType.WORLD_EVENT, null, eventId);
	}

	public static AfflictionSource itemEffect(@Nullable UUID entityId, @Nullable ResourceLocation itemEffectId) {
		return new AfflictionSource(SourceType.ITEM_EFFECT, entityId, itemEffectId);
	}

	public static AfflictionSource reaction(@Nullable ResourceLocation reactionId) {
		return new AfflictionSource(SourceType.REACTION, null, reactionId);
	}
}
