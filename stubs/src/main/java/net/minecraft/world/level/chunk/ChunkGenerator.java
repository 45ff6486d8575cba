// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator: answers terrain height during generation.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    /** getFirstFreeHeight: the first free block above the terrain at x/z. */
    public abstract int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);
}
