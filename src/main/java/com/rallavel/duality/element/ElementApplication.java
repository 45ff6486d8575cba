package com.rallavel.duality.element;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Represents a fully populated request to apply an elemental affliction to an entity.
 *
 * @param target The target entity receiving the affliction. Must not be null.
 * @param element The ID of the elemental effect to apply. Must not be null.
 * @param intensity The intensity level of the effect, clamped to at least 0.
 * @param durationTicks The duration in game ticks, clamped to at least 0.
 * @param source The origin of the affliction; null becomes {@link AfflictionSource#unknown()}.
 */
public record ElementApplication(
		@Nonnull LivingEntity target,
		@Nonnull ResourceLocation element,
		int intensity,
		int durationTicks,
		@Nonnull AfflictionSource source
) {
	/**
	 * Compact constructor to ensure required fields and safe defaults.
	 */
	public ElementApplication {
		// Target and element must be set; a null for either fails at construction.
		Objects.requireNonNull(target, "Target cannot be null");
		Objects.requireNonNull(element, "Element cannot be null");
		// Unlike ElementAffliction, intensity and duration are floored at 0 rather than 1; later
		// clamping is left to the code that applies them.
		source = source == null ? AfflictionSource.unknown() : source;
		intensity = Math.max(0, intensity);
		durationTicks = Math.max(0, durationTicks);
	}

	/**
	 * Factory method for applications triggered by an ability of a specific entity.
	 *
	 * @param target The affected entity.
	 * @param element The ID of the element to apply.
	 * @param intensity The intensity level of the effect.
	 * @param durationTicks The duration in game ticks.
	 * @param caster     The entity responsible for the application.
	 * @param abilityId The {@link ResourceLocation} identifying the ability used.
	 * @return An application attributed to a specific ability.
	 */
	public static ElementApplication fromAbility(
			@Nonnull LivingEntity target, @Nonnull ResourceLocation element, int intensity, int durationTicks, @Nonnull LivingEntity caster, @Nonnull ResourceLocation abilityId
	) {
		// The caster is recorded only by UUID, with an ability-type source.
		return new ElementApplication(target, element, intensity, durationTicks, AfflictionSource.ability(caster.m_20148_(), abilityId));
	}

	/**
	 * Factory method for applications caused by the environment.
	 *
	 * @param target The affected entity.
	 * @param element The ID of the element to apply.
	 * @param intensity The intensity level of the effect.
	 * @param durationTicks The duration in game ticks.
	 * @param environmentId The {@link ResourceLocation} identifying the environmental effect.
	 * @return An application attributed to an environment source.
	 */
	public static ElementApplication fromEnvironment(
			@Nonnull LivingEntity target, @Nonnull ResourceLocation element, int intensity, int durationTicks, @Nonnull ResourceLocation environmentId
	) {
		// Environment sources carry no entity UUID.
		return new ElementApplication(target, element, intensity, durationTicks, AfflictionSource.environment(environmentId));
	}

	/**
	 * Returns a copy of this application with the {@link #intensity} modified.
	 *
	 * @param newIntensity The replacement level of strength.
	 * @return A new {@code ElementApplication} instance with the updated intensity.
	 */
	public ElementApplication withIntensity(int newIntensity) {
		// Builds through the compact constructor, so the new intensity is clamped the same way.
		return new ElementApplication(target, element, newIntensity, durationTicks, source);
	}

	/**
	 * Returns a copy of this application with the {@link #durationTicks} modified.
	 *
	 * @param newDurationTicks The replacement duration in game ticks.
	 * @return A new {@code ElementApplication} instance with the updated duration.
	 */
	public ElementApplication withDuration(int newDurationTicks) {
		return new ElementApplication(target, element, intensity, newDurationTicks, source);
	}

	/**
	 * Checks whether the target {@link #element} is currently registered in the
	 * {@link ElementRegistry}.
	 *
	 * @return {@code true} if the element exists in the registry; {@code false} otherwise.
	 */
	public boolean isResolvable() {
		// Only registration is checked, not the state of the target entity.
		return ElementRegistry.contains(element);
	}

	/**
	 * Retrieves the concrete {@link ElementDefinition} for the target {@link #element}.
	 *
	 * @return The resolved element definition, or {@code null} if the element
	 * is not registered in {@link ElementRegistry}.
	 */
	@Nullable
	public ElementDefinition definition() {
		return ElementRegistry.get(element);
	}
}
