// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider: only its Context is used.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    class Context {
    }
}
