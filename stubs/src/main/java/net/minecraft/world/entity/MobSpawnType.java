// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType: why a mob entered the world.
package net.minecraft.world.entity;

/**
 * Fewer values than the game's enum.
 */
public enum MobSpawnType { NATURAL, STRUCTURE, COMMAND, TRIGGERED, EVENT }
