// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState: world-generation noise state (opaque here).
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
