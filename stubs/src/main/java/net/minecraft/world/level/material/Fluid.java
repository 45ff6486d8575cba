// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid kind (only named in fluid tags).
package net.minecraft.world.level.material;

public abstract class Fluid {
}
