/*
 * Keeps a concurrent map from lowercased executor type names to suppliers. register fills the map,
 * create calls the matching supplier each time it is asked, and hasExecutor lets validation check
 * a type without creating anything. Lookups lowercase the key as well, so "Void_Current" and
 * "void_current" resolve to one entry.
 */
package com.rallavel.duality.element.reaction.loader;

import com.rallavel.duality.element.reaction.ReactionExecutor;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Central factory mapping string-based executor types to reaction executor suppliers.
 */
public final class ReactionExecutorFactory {

    private static final Map<String, Supplier<ReactionExecutor>> FACTORIES = new ConcurrentHashMap<>();

    private ReactionExecutorFactory() {
    }

    /**
     * Register an executor factory type.
     */
    public static void register(@Nonnull String type, @Nonnull Supplier<ReactionExecutor> supplier) {
        Objects.requireNonNull(type, "Executor type cannot be null");
        Objects.requireNonNull(supplier, "Executor supplier cannot be null");
        // Registering a type again replaces the earlier supplier; ConcurrentHashMap rejects null
        // keys and values, which is why both are checked above.
        FACTORIES.put(type.toLowerCase(), supplier);
    }

    /**
     * Create a reaction executor instance from its registered type string.
     */
    @Nullable
    public static ReactionExecutor create(@Nonnull String type) {
        if (type == null) return null;
        Supplier<ReactionExecutor> supplier = FACTORIES.get(type.toLowerCase());
        // An unknown type gives null rather than throwing; the loader counts that as an error.
        return supplier != null ? supplier.get() : null;
    }

    public static boolean hasExecutor(@Nonnull String type) {
        return type != null && FACTORIES.containsKey(type.toLowerCase());
    }
}
