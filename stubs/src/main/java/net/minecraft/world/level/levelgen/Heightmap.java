// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: the kinds of surface height lookups.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { WORLD_SURFACE_WG }
}
