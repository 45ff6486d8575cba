// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: GL state calls that do nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Empty bodies here; Mojang's ones change OpenGL state.
 */
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }
}
