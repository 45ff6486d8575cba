/*
 * Holds the trail hook that ProjectileRenderer calls after drawing a projectile's sprite. The hook
 * receives the same entity, yaw, partial tick, pose stack, buffer source and packed light, and the
 * class is static-only.
 */
package com.rallavel.duality.element.projectile.client;

import com.rallavel.duality.element.projectile.SkillProjectile;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Optional client-side projectile trail rendering.
 */
public final class ProjectileTrailRenderer {

    /**
     * Private so the class is used only through its static method.
     */
    private ProjectileTrailRenderer() {}

    public static void renderTrail(@Nonnull SkillProjectile entity,
                                   float yaw,
                                   float partialTicks,
                                   @Nonnull PoseStack poseStack,
                                   @Nonnull MultiBufferSource buffer,
                                   int packedLight) {
        // Placeholder for visual-only render effects.
    }
}
