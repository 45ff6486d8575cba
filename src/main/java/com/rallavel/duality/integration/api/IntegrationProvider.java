package com.rallavel.duality.integration.api;

import com.rallavel.duality.world.WorldContentProfile;

import java.util.Collection;
import java.util.Collections;

/**
 * Contract every Duality compatibility module must implement.
 *
 * Providers convert an external mod's content into WorldContentProfile
 * instances and register them with WorldContentRegistry.
 */
public interface IntegrationProvider {

    /**
     * The Forge mod ID this provider depends on.
     * Used for ModList.isLoaded() checks and log messages.
     */
    String modId();

    /**
     * Returns true if the external mod is currently loaded.
     */
    boolean isLoaded();

    /**
     * Builds and registers WorldContentProfiles for all content
     * this provider owns.
     */
    void registerContent();

    /**
     * Returns the boss profiles of this provider.
     * Empty by default for integrations that provide no bosses.
     */
    default Collection<WorldContentProfile> getBossProfiles() {
        // An empty list means IntegrationRegistry.getBossProviders leaves this provider out.
        return Collections.emptyList();
    }
}
