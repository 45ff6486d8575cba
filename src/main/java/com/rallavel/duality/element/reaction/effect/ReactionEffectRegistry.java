package com.rallavel.duality.element.reaction.effect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry for custom reaction effect handlers.
 *
 * <p>Allows addons to register handlers for custom effects keyed by a string.
 * Handlers receive the reaction effect context and the effect being processed.</p>
 *
 * <p><strong>Thread Safety:</strong> This registry uses ConcurrentHashMap for
 * thread-safe registration and lookup. However, custom handlers must be thread-safe
 * if they access mutable state.</p>
 */
public final class ReactionEffectRegistry {

    /**
     * Functional interface for custom reaction effect handlers.
     */
    @FunctionalInterface
    public interface CustomEffectHandler {
        /**
         * Handles a custom reaction effect.
         *
         * @param context the execution context containing all relevant information
         * @param effect the effect being processed
         */
        void handle(ReactionEffectContext context, ReactionEffect effect);
    }

    /**
     * Concurrent map lets registration and lookup happen from different threads.
     */
    private static final Map<String, CustomEffectHandler> HANDLERS = new ConcurrentHashMap<>();

    private ReactionEffectRegistry() {}

    /**
     * Registers a custom effect handler.
     *
     * <p><strong>Overwriting:</strong> Registering the same key twice will replace
     * the previous handler.</p>
     *
     * <p>Calls with a null key or null handler are ignored.</p>
     *
     * @param effectKey the unique key identifying the custom effect
     * @param handler the handler implementation
     */
    public static void register(String effectKey, CustomEffectHandler handler) {
        // Null keys or handlers are silently ignored instead of throwing.
        if (effectKey == null || handler == null) {
            return;
        }
        HANDLERS.put(effectKey, handler);
    }

    /**
     * Handles a custom effect by looking up and invoking the registered handler.
     *
     * @param effectKey the key of the custom effect
     * @param context the execution context
     * @param effect the effect being processed
     */
    public static void handleCustom(String effectKey, ReactionEffectContext context, ReactionEffect effect) {
        // An unknown key does nothing; a handler's exception reaches the caller.
        if (effectKey != null && HANDLERS.containsKey(effectKey)) {
            HANDLERS.get(effectKey).handle(context, effect);
        }
    }
}
