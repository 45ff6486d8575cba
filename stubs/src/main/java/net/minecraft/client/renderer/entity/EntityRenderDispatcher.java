// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: there is no camera, so it faces along the world axes.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
