/*
 * Checks inputs for the API layer and logs a warning for each rejection: provider registrations
 * need a non-null id, a non-null provider and non-empty id parts, and a requested API version must
 * be compatible with the current one under ElementApiVersion.isCompatible.
 */
package com.rallavel.duality.api.element;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ApiValidator {
    private static final Logger LOGGER = LogManager.getLogger();

    private ApiValidator() {}

    public static boolean validateProviderRegistration(@Nonnull ResourceLocation providerId, Object provider) {
        // Null is checked despite @Nonnull because the annotation is not enforced at runtime;
        // checks run in order, so only the first failure is logged.
        if (providerId == null) {
            LOGGER.warn("API registration failed: Provider ID cannot be null");
            return false;
        }
        if (provider == null) {
            LOGGER.warn("API registration failed for {}: Provider object cannot be null", providerId);
            return false;
        }
        // Rejects ids whose m_135827_() or m_135815_() is an empty string.
        if (providerId.m_135827_().isEmpty() || providerId.m_135815_().isEmpty()) {
            LOGGER.warn("API registration failed: Invalid ResourceLocation namespace or path '{}'", providerId);
            return false;
        }
        return true;
    }

    public static boolean validateVersionCompatibility(@Nonnull ElementApiVersion targetVersion) {
        if (targetVersion == null) {
            LOGGER.warn("API version validation failed: Target version is null");
            return false;
        }
        // Example: with CURRENT at 2.8.0, a target of 2.3.1 passes, while 2.9.0 or 3.0.0 fails and
        // logs both versions.
        boolean compatible = ElementApiVersion.CURRENT.isCompatible(targetVersion);
        if (!compatible) {
            LOGGER.warn("API Version mismatch! Current API version: {}, Target version: {}", 
                    ElementApiVersion.CURRENT, targetVersion);
        }
        return compatible;
    }
}
