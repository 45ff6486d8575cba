// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: a server-side level view (spawn hooks).
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
