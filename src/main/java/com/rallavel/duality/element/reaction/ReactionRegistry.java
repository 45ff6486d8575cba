/*
 * Keeps reaction definitions in a concurrent map keyed by id, and finds every definition that fits
 * a pair of element ids. Writes go through synchronized methods: register adds one definition at a
 * time until freeze is called, while reload swaps the whole set and leaves the registry frozen.
 * Reads are not locked. lookup scans all stored definitions, keeps those whose matches accepts the
 * pair, and returns them as a read-only list with the highest priority first.
 */
package com.rallavel.duality.element.reaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class ReactionRegistry
{
    private static final Map<ResourceLocation, ReactionDefinition> REGISTRY =
            new ConcurrentHashMap<>();

    /**
     * Volatile, so isFrozen sees the latest value without taking the class lock.
     */
    private static volatile boolean frozen = false;

    private ReactionRegistry() {}

    // =========================================================
    // Registration
    // =========================================================

    public static synchronized void register(@Nonnull ReactionDefinition definition)
    {
        // Once frozen, only clear or reload can open the registry to register again.
        if (frozen)
        {
            throw new IllegalStateException(
                    "Cannot register reaction " +
                            definition.getId() +
                            " - ReactionRegistry is frozen!"
            );
        }

        if (definition == null || definition.getId() == null)
            throw new IllegalArgumentException("ReactionDefinition and ID cannot be null");

        // Registering an id that is already present throws; reload instead lets a later entry with
        // the same id replace the earlier one.
        if (REGISTRY.containsKey(definition.getId()))
        {
            throw new IllegalStateException(
                    "Duplicate reaction registration for ID: " +
                            definition.getId()
            );
        }

        REGISTRY.put(definition.getId(), definition);
    }

    public static boolean isFrozen()
    {
        return frozen;
    }


    /**
     * Freezes registry after loading to prevent modification
     */
    public static synchronized void freeze()
    {
        frozen = true;
    }

    /**
     * Clears registry (debug / reload usage)
     */
    public static synchronized void clear()
    {
        // Unfreezing here lets register add definitions again after a clear.
        frozen = false;
        REGISTRY.clear();
    }

    public static synchronized void reload(@Nonnull Collection<ReactionDefinition> definitions)
    {
        clear();

        if (definitions != null)
        {
            for (ReactionDefinition def : definitions)
            {
                // Null definitions and definitions without an id are skipped silently instead of
                // throwing.
                if (def != null && def.getId() != null)
                    REGISTRY.put(def.getId(), def);
            }
        }

        freeze();
    }

    // =========================================================
    // Lookup
    // =========================================================

    @Nullable
    public static ReactionDefinition get(ResourceLocation id)
    {
        if (id == null) return null;
        return REGISTRY.get(id);
    }

    public static boolean contains(ResourceLocation id)
    {
        return id != null && REGISTRY.containsKey(id);
    }

    @Nonnull
    public static Collection<ReactionDefinition> getAll()
    {
        // The view is live and read-only, so later register, clear or reload calls show through
        // it.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    // =========================================================
    // Pair Matching
    // =========================================================

    /**
     * Returns all reactions matching the given element pair, highest priority first.
     */
    @Nonnull
    public static List<ReactionDefinition> lookup(
            ResourceLocation first,
            ResourceLocation second
    )
    {
        if (first == null || second == null)
            return Collections.emptyList();

        if (REGISTRY.isEmpty())
            return Collections.emptyList();

        List<ReactionDefinition> matches = new ArrayList<>();

        // Every definition is checked on each call, so cost grows with registry size; the order
        // the pair must be in is left to matches.
        for (ReactionDefinition def : REGISTRY.values())
        {
            if (def.matches(first, second))
            {
                matches.add(def);
            }
        }

        if (matches.size() > 1)
        {
            // Sorts in descending order: priorities 5 and 10 come back as 10, then 5. Ties keep
            // the map's iteration order, which is not defined.
            matches.sort((a, b) -> Integer.compare(
                    b.getPriority(),
                    a.getPriority()
            ));
        }

        return Collections.unmodifiableList(matches);
    }
}
