package com.rallavel.duality.element.resistance.loader;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Registry of resistance profile processor suppliers, keyed by a case-insensitive type string.
 *
 * <p>It contains NO combat logic—only registration and processor construction.</p>
 */
public final class ResistanceExecutorFactory {

    /**
     * Keys are stored lower-cased so lookups ignore case.
     */
    private static final Map<String, Supplier<ResistanceProfileProcessor>> PROCESSORS = new ConcurrentHashMap<>();

    private ResistanceExecutorFactory() {
    }

    /**
     * Registers a new profile processor supplier to a given type string (case-insensitive).
     */
    public static void register(@Nonnull String type, @Nonnull Supplier<ResistanceProfileProcessor> supplier) {
        Objects.requireNonNull(type, "Processor type cannot be null");
        Objects.requireNonNull(supplier, "Processor supplier cannot be null");
        // Registering the same type twice, in any case, replaces the previous supplier.
        PROCESSORS.put(type.toLowerCase(), supplier);
    }

    /**
     * Retrieves a resistance processor from the supplier registered under the requested type string.
     *
     * @param type The registry string matching the processor type (case-insensitive).
     * @return The supplied profile processor, or null if not registered.
     */
    @Nullable
    public static ResistanceProfileProcessor get(@Nonnull String type) {
        if (type == null) {
            return null;
        }
        // A new processor comes from the supplier on each call; whether it is a fresh instance
        // depends on the supplier.
        Supplier<ResistanceProfileProcessor> supplier = PROCESSORS.get(type.toLowerCase());
        // Unknown types return null rather than throwing, so callers must check.
        return supplier != null ? supplier.get() : null;
    }
}
