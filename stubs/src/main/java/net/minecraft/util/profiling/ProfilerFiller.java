// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: the profiler handed to reload listeners (records nothing).
package net.minecraft.util.profiling;

/**
 * No methods, unlike vanilla's.
 */
public interface ProfilerFiller {
}
