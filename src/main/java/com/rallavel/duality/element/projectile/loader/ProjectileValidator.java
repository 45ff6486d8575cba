/*
 * Accepts a projectile JSON only if it is non-null and has a non-blank id, logging an error with
 * the file id otherwise. ProjectileLoader skips any file for which this returns false.
 */
package com.rallavel.duality.element.projectile.loader;

import com.rallavel.duality.Duality;

import net.minecraft.resources.ResourceLocation;

/**
 * Basic JSON projectile validation.
 */
public final class ProjectileValidator {

    private ProjectileValidator() {}

    public static boolean validate(ProjectileJson json, ResourceLocation fileId) {
        if (json == null) {
            Duality.LOGGER.error("Projectile JSON is null: {}", fileId);
            return false;
        }

        if (json.id() == null || json.id().isBlank()) {
            Duality.LOGGER.error("Missing required 'id' field in projectile JSON: {}", fileId);
            return false;
        }

        return true;
    }
}
