/*
 * Renders BloomCore by deferring entirely to the base entity renderer and setting its shadow
 * radius to zero; all of the core's look comes from the particles BloomCore spawns.
 */
package com.rallavel.duality.element.reaction.entity.client;

import com.rallavel.duality.element.reaction.entity.BloomCore;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for BloomCore entity.
 *
 * Draws no geometry of its own and casts no shadow; the core's visuals come from particles.
 */
public class BloomCoreRenderer extends EntityRenderer<BloomCore> {

    private static final ResourceLocation DEFAULT_TEXTURE =
        new ResourceLocation("minecraft", "textures/item/wheat_seeds.png");

    public BloomCoreRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zero removes the shadow under the core.
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(@Nonnull BloomCore entity, float yaw, float partial,
                         @Nonnull PoseStack pose,
                         @Nonnull MultiBufferSource buffer, int light) {
        // Only the base behaviour runs, so no model or quad is drawn here.
        super.m_7392_(entity, yaw, partial, pose, buffer, light);
    }

    @Override
    @Nonnull
    public ResourceLocation m_5478_(@Nonnull BloomCore e) {
        // Returned to meet the renderer contract; nothing in this class binds or draws it.
        return DEFAULT_TEXTURE;
    }
}
