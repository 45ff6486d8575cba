package com.rallavel.duality.integration.api;

import com.rallavel.duality.Duality;
import com.rallavel.duality.world.WorldContentProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Central registry for all active integration providers.
 *
 * Each provider is responsible for calling WorldContentRegistry.register() for its content.
 *
 * Failed integrations are recorded in failedMods and skipped — they do not throw.
 */
public final class IntegrationRegistry {

    /**
     * Keyed by modId(), so there is at most one provider per mod ID. The first one registered
     * wins.
     */
    private static final Map<String, IntegrationProvider> providers = new ConcurrentHashMap<>();
    private static final Set<String> failedMods = ConcurrentHashMap.newKeySet();

    private IntegrationRegistry() {}

    // =========================================================================
    // REGISTRATION
    // =========================================================================

    /**
     * Registers an integration provider.
     * Duplicate providers and providers whose target mod is not loaded are skipped with a log line.
     * If registration throws, the failure is logged and recorded.
     */
    public static void register(IntegrationProvider provider) {
        String modId = provider.modId();

        // The duplicate check runs before isLoaded, so a second provider is skipped even if its
        // mod is loaded.
        if (providers.containsKey(modId)) {
            Duality.LOGGER.warn("IntegrationRegistry: duplicate provider for '{}' — skipped", modId);
            return;
        }

        if (!provider.isLoaded()) {
            Duality.LOGGER.info("IntegrationRegistry: '{}' not loaded — provider disabled", modId);
            return;
        }

        // Only the map put is guarded. Exceptions from isLoaded or modId propagate to the caller.
        try {
            providers.put(modId, provider);
            // The second placeholder receives the class name "WorldContentProfile", not a count of
            // profiles.
            Duality.LOGGER.info("IntegrationRegistry: '{}' integrated ({} profiles)",
                modId, WorldContentProfile.class.getSimpleName());
        } catch (Exception e) {
            failedMods.add(modId);
            Duality.LOGGER.error("IntegrationRegistry: '{}' failed to integrate: {}", modId, e.getMessage());
        }
    }

    /**
     * Unregisters a provider by mod ID and clears its failure record.
     */
    public static void unregister(String modId) {
        // Profiles the provider already put in WorldContentRegistry stay there.
        providers.remove(modId);
        failedMods.remove(modId);
    }

    // =========================================================================
    // QUERY
    // =========================================================================

    /** Returns the provider for a given mod ID, or null if not registered. */
    public static IntegrationProvider getProvider(String modId) {
        return providers.get(modId);
    }

    /** Returns all registered providers that have boss profiles. */
    public static Collection<IntegrationProvider> getBossProviders() {
        // Calls getBossProfiles on every provider each time, and returns an unmodifiable snapshot.
        return providers.values().stream()
            .filter(p -> !p.getBossProfiles().isEmpty())
            .toList();
    }

    /** Returns all registered providers. */
    public static Collection<IntegrationProvider> getLoadedProviders() {
        // This is a live read-only view, so later registrations show up in it.
        return Collections.unmodifiableCollection(providers.values());
    }

    /** Returns the set of mod IDs whose integrations failed to load. */
    public static Collection<String> getFailedMods() {
        return Collections.unmodifiableCollection(failedMods);
    }

    /** Returns true if the given mod ID has a registered provider. */
    public static boolean isIntegrated(String modId) {
        return providers.containsKey(modId);
    }
}
