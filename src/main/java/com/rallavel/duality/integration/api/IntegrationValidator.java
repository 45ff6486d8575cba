package com.rallavel.duality.integration.api;

import com.rallavel.duality.Duality;
import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Validates the integrated state of all registered WorldContentProfiles.
 *
 * Checks:
 *   - No duplicate progression keys across profiles
 *   - No duplicate codex entry IDs across profiles
 *   - No invalid alignment affinities
 */
public final class IntegrationValidator {

    private IntegrationValidator() {}

    /**
     * Validates all registered profiles and logs any issues found,
     * followed by a summary line.
     */
    public static void validateAll() {
        // Maps hold the first profile seen per key. put returns the earlier holder, so three uses
        // of one key log two warnings.
        Map<String, WorldContentProfile> progressionKeys = new HashMap<>();
        Map<String, WorldContentProfile> codexKeys        = new HashMap<>();
        int issues = 0;

        for (WorldContentProfile p : WorldContentRegistry.getAll()) {
            // Check duplicate progression keys
            if (p.getProgressionKey() != null && !p.getProgressionKey().isEmpty()) {
                WorldContentProfile existing = progressionKeys.put(p.getProgressionKey(), p);
                if (existing != null) {
                    Duality.LOGGER.warn(
                        "IntegrationValidator: duplicate progression key '{}' in {} and {}",
                        p.getProgressionKey(), existing.getContentId(), p.getContentId());
                    issues++;
                }
            }

            // Check duplicate codex entry IDs
            if (p.getCodexEntryId() != null && !p.getCodexEntryId().isEmpty()) {
                WorldContentProfile existing = codexKeys.put(p.getCodexEntryId(), p);
                if (existing != null) {
                    Duality.LOGGER.warn(
                        "IntegrationValidator: duplicate codex entry '{}' in {} and {}",
                        p.getCodexEntryId(), existing.getContentId(), p.getContentId());
                    issues++;
                }
            }

            // Check alignment affinity validity
            String aff = p.getAlignmentAffinity();
            // A null affinity passes. The comparison is case-sensitive, so "dark" is reported as
            // invalid.
            if (aff != null &&
                !aff.equals("LIGHT") && !aff.equals("DARK") &&
                !aff.equals("BALANCED") && !aff.equals("NONE")) {
                Duality.LOGGER.warn(
                    "IntegrationValidator: invalid alignment '{}' in {}",
                    aff, p.getContentId());
                issues++;
            }
        }

        // The counts come from separate registry reads, so size() may differ from the number of
        // profiles iterated if the registry changes in between.
        if (issues == 0) {
            Duality.LOGGER.info("IntegrationValidator: all {} profiles validated cleanly",
                WorldContentRegistry.size());
        } else {
            Duality.LOGGER.warn("IntegrationValidator: {} issues found across {} profiles",
                issues, WorldContentRegistry.size());
        }
    }
}
