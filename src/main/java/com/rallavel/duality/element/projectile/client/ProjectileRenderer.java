package com.rallavel.duality.element.projectile.client;

import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.projectile.SkillProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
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

        // The profiler scope closes when the try block exits, so the timing covers the base render,
        // the sprite and the trail, even when one of them throws.
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.PROJECTILE_RENDER)) {
            // Base entity render, which draws only the name tag.
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);

            // The sprite: a textured quad the size of the entity, centred on it and facing the camera.
            float half = entity.m_20205_() / 2.0F;
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, entity.m_20206_() / 2.0F, 0.0F);
            poseStack.m_252781_(this.f_114476_.m_253208_());
            PoseStack.Pose pose = poseStack.m_85850_();
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(m_5478_(entity)));
            spriteVertex(vc, pose, packedLight, -half, -half, 0.0F, 1.0F);
            spriteVertex(vc, pose, packedLight, half, -half, 1.0F, 1.0F);
            spriteVertex(vc, pose, packedLight, half, half, 1.0F, 0.0F);
            spriteVertex(vc, pose, packedLight, -half, half, 0.0F, 0.0F);
            poseStack.m_85849_();

            // Optional trail effects render afterwards.
            ProjectileTrailRenderer.renderTrail(
                    entity, yaw, partialTicks, poseStack, buffer, packedLight
            );
        }
    }

    private static void spriteVertex(VertexConsumer vc, PoseStack.Pose pose, int packedLight,
                                     float x, float y, float u, float v) {
        vc.m_252986_(pose.m_252922_(), x, y, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight)
                .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Nonnull
    @Override
    public ResourceLocation m_5478_(@Nonnull SkillProjectile entity) {
        // Every projectile returns the same texture whatever its definition or render type, so the
        // renderType field has no effect here.
        return DEFAULT_TEXTURE;
    }
}
