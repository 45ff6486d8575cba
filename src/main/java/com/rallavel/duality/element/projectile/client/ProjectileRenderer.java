package com.rallavel.duality.element.projectile.client;

import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.projectile.SkillProjectile;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Visual representation of {@link SkillProjectile} entities.
 *
 * Uses the vanilla fire charge texture for every projectile.
 */
public class ProjectileRenderer extends EntityRenderer<SkillProjectile> {

    // Using vanilla fire charge as a stand-in — looks like a small fireball
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("minecraft", "textures/item/fire_charge.png");

    /**
     * Takes the renderer context unchanged; the texture is a constant, so no per-instance state is
     * set up here.
     */
    public ProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(@Nonnull SkillProjectile entity, float yaw,
                         float partialTicks, @Nonnull PoseStack poseStack,
                         @Nonnull MultiBufferSource buffer, int packedLight) {

        // The profiler scope closes when the try block exits, so the timing covers both the base
        // render and the trail, even when one of them throws.
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.PROJECTILE_RENDER)) {
            // Base entity sprite render
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);

            // Optional trail effects render afterwards.
            ProjectileTrailRenderer.renderTrail(
                    entity, yaw, partialTicks, poseStack, buffer, packedLight
            );
        }
    }

    @Nonnull
    @Override
    public ResourceLocation m_5478_(@Nonnull SkillProjectile entity) {
        // Every projectile returns the same texture whatever its definition or render type, so the
        // renderType field has no effect here.
        return DEFAULT_TEXTURE;
    }
}
