/*
 * Keeps three separate id-to-provider tables, for element, reaction and resistance providers, in
 * static concurrent maps that live as long as the class. Each register method validates through
 * ApiValidator, refuses an id already present in its own table, and otherwise stores the provider;
 * the getters return read-only views. Providers are plain Objects, so nothing here checks their
 * type.
 */
package com.rallavel.duality.api.element;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

public final class ElementApiRegistry {
    /**
     * The three maps are independent, so the same id may be registered once in each.
     */
    private static final Map<ResourceLocation, Object> ELEMENT_PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Object> REACTION_PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Object> RESISTANCE_PROVIDERS = new ConcurrentHashMap<>();

    private ElementApiRegistry() {}

    public static boolean registerElementProvider(@Nonnull ResourceLocation id, @Nonnull Object provider) {
        if (!ApiValidator.validateProviderRegistration(id, provider)) return false;
        // The first registration for an id wins; a later attempt returns false and leaves the
        // existing provider in place, and this class offers no way to unregister.
        if (ELEMENT_PROVIDERS.containsKey(id)) return false;
        ELEMENT_PROVIDERS.put(id, provider);
        return true;
    }

    public static boolean registerReactionProvider(@Nonnull ResourceLocation id, @Nonnull Object provider) {
        if (!ApiValidator.validateProviderRegistration(id, provider)) return false;
        if (REACTION_PROVIDERS.containsKey(id)) return false;
        REACTION_PROVIDERS.put(id, provider);
        return true;
    }

    public static boolean registerResistanceProvider(@Nonnull ResourceLocation id, @Nonnull Object provider) {
        if (!ApiValidator.validateProviderRegistration(id, provider)) return false;
        if (RESISTANCE_PROVIDERS.containsKey(id)) return false;
        RESISTANCE_PROVIDERS.put(id, provider);
        return true;
    }

    @Nonnull
    public static Map<ResourceLocation, Object> getElementProviders() {
        // Read-only view over the live map, so registrations made later show up through a view
        // obtained earlier; writes through it throw UnsupportedOperationException.
        return Collections.unmodifiableMap(ELEMENT_PROVIDERS);
    }

    @Nonnull
    public static Map<ResourceLocation, Object> getReactionProviders() {
        return Collections.unmodifiableMap(REACTION_PROVIDERS);
    }

    @Nonnull
    public static Map<ResourceLocation, Object> getResistanceProviders() {
        return Collections.unmodifiableMap(RESISTANCE_PROVIDERS);
    }
}
