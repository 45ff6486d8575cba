package com.rallavel.duality.element.projectile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Thread-safe registry of all available {@link ProjectileDefinition} instances.
 *
 * <p>This registry serves as a centralized definition store for loading,
 * querying, and managing projectile blueprints.</p>
 *
 * <p>It allows programmatic registration and removal via
 * {@link #register}, {@link #remove}, and {@link #reload}.</p>
 */
public final class ProjectileRegistry
{
	
	/**
	 * Concurrent map, so single calls are thread-safe, but sequences such as reload are not
	 * atomic.
	 */
	private static final Map<ResourceLocation, ProjectileDefinition> REGISTRY = new ConcurrentHashMap<>();
	
	private ProjectileRegistry()
	{
		// Utility class constructor. Prevent instantiation.
	}
	
	/**
	 * Registers a {@link ProjectileDefinition} into the global registry by its unique identifier.
	 * If a definition already exists with the same ID, it will be replaced.
	 *
	 * @param definition The definition to register. Must not be null.
	 */
	public static void register(@Nonnull ProjectileDefinition definition)
	{
		Objects.requireNonNull(definition, "Definition cannot be null");
		// put replaces any existing entry with the same ID, so the last registration wins.
		REGISTRY.put(definition.getId(), definition);
	}
	
	/**
	 * Removes a registered projectile definition from the registry using its ID.
	 *
	 * @param id The unique {@link ResourceLocation} of the definition to remove.
	 * @return {@code true} if a projectile definition was removed; {@code false} if none was found.
	 */
	public static boolean remove(@Nonnull ResourceLocation id)
	{
		// Null IDs are answered with false, null or no-op instead of an exception, because
		// ConcurrentHashMap rejects null keys.
		if (id == null)
		{
			return false;
		}
		
		return REGISTRY.remove(id) != null;
	}
	
	/**
	 * Looks up a {@link ProjectileDefinition} by its unique identifier.
	 *
	 * @param id The {@link ResourceLocation} of the definition to retrieve.
	 * @return The matching definition, or {@code null} if not found.
	 */
	@Nullable
	public static ProjectileDefinition lookup(@Nonnull ResourceLocation id)
	{
		if (id == null)
		{
			return null;
		}
		
		return REGISTRY.get(id);
	}
	
	/**
	 * Checks if a projectile definition is registered under the given ID.
	 *
	 * @param id The {@link ResourceLocation} to check.
	 * @return {@code true} if a definition exists under that ID; {@code false} otherwise.
	 */
	public static boolean contains(@Nonnull ResourceLocation id)
	{
		return id != null && REGISTRY.containsKey(id);
	}
	
	/**
	 * Returns an unmodifiable snapshot of all currently registered projectile definitions.
	 * Later registry changes are not reflected in the returned collection.
	 *
	 * @return A collection of all {@link ProjectileDefinition} instances.
	 */
	@Nonnull
	public static Collection<ProjectileDefinition> getAll()
	{
		// The values are copied into a new list, so iterating over the result is unaffected by
		// later registrations.
		return Collections.unmodifiableCollection(new ArrayList<>(REGISTRY.values()));
	}
	
	/**
	 * Clears all projectile definitions from the registry.
	 */
	public static void clear()
	{
		REGISTRY.clear();
	}
	
	/**
	 * Resets the entire registry and replaces it with the given map of definitions.
	 *
	 * @param newDefinitions A map of {@link ResourceLocation} keys and corresponding {@link ProjectileDefinition} values.
	 */
	public static void reload(@Nonnull Map<ResourceLocation, ProjectileDefinition> newDefinitions)
	{
		// Clearing and refilling are two separate steps, so concurrent readers can briefly see an
		// empty or partly filled registry.
		clear();
		
		if (newDefinitions != null)
		{
			// Entries are stored under the map keys, not under each definition's own ID, so a
			// mismatched key is kept as it is given.
			REGISTRY.putAll(newDefinitions);
		}
	}
}
