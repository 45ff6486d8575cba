package com.rallavel.duality.element.reaction.chain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of follow-up chain reaction definitions.
 * Indexed by parent reaction ID for fast lookups.
 */
public final class ChainReactionRegistry {

    private static final Map<ResourceLocation, ChainReactionRule> BY_ID = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, List<ChainReactionRule>> BY_PARENT = new ConcurrentHashMap<>();
    /**
     * Read without the lock in isFrozen.
     */
    private static boolean frozen = false;

    private ChainReactionRegistry() {}

    /**
     * Registers a new chain reaction rule.
     * Throws an exception if a rule with the same ID is registered, or if attempting to register after freezing.
     */
    public static synchronized void register(@Nonnull ChainReactionRule rule) {
        if (frozen) {
            throw new IllegalStateException("Cannot register ChainReactionRule after ChainReactionRegistry is frozen!");
        }
        Objects.requireNonNull(rule, "ChainReactionRule cannot be null");

        // IDs must be unique across all parents; a second rule with the same ID fails even if its
        // parent differs.
        if (BY_ID.containsKey(rule.getId())) {
            throw duplicateException("Duplicate ChainReactionRule ID registered: " + rule.getId());
        }

        BY_ID.put(rule.getId(), rule);
        BY_PARENT.computeIfAbsent(rule.getParentReactionId(), k -> new ArrayList<>()).add(rule);
    }

    private static RuntimeException duplicateException(String msg) {
        return new IllegalArgumentException(msg);
    }

    /**
     * Freeze the registry to block future registrations and sort rules by priority for lookups.
     */
    public static synchronized void freeze() {
        // Repeated calls are no-ops, so rule lists are sorted and wrapped only once.
        if (frozen) return;
        frozen = true;

        for (Map.Entry<ResourceLocation, List<ChainReactionRule>> entry : BY_PARENT.entrySet()) {
            List<ChainReactionRule> rules = entry.getValue();
            // Sorting uses ChainReactionRule.compareTo, so rules of equal priority are still
            // ordered by ID.
            Collections.sort(rules); // Sorts by descending Priority, then by ID
            // After this, the lists handed out by lookup cannot be modified by callers.
            entry.setValue(Collections.unmodifiableList(rules));
        }
    }

    /**
     * @return true if the registry is frozen.
     */
    public static boolean isFrozen() {
        return frozen;
    }

    /**
     * Fetch a specific rule by its ID.
     */
    @Nullable
    public static ChainReactionRule get(ResourceLocation id) {
        return id == null ? null : BY_ID.get(id);
    }

    /**
     * Gets all follow-up rules matching the triggered parent reaction ID.
     * Once frozen, rules are sorted by Priority (Descending) and then ID.
     */
    @Nonnull
    public static List<ChainReactionRule> lookup(ResourceLocation parentReactionId) {
        if (parentReactionId == null) {
            return Collections.emptyList();
        }
        // Before freeze this returns the live, modifiable list in registration order.
        return BY_PARENT.getOrDefault(parentReactionId, Collections.emptyList());
    }

    /**
     * @return an unmodifiable view of all registered rules.
     */
    @Nonnull
    public static Collection<ChainReactionRule> getAll() {
        return Collections.unmodifiableCollection(BY_ID.values());
    }

    /**
     * Clears registry internals for testing.
     */
    public static synchronized void clearForTesting() {
        // Resetting frozen lets tests register rules again after a freeze.
        frozen = false;
        BY_ID.clear();
        BY_PARENT.clear();
    }
}
