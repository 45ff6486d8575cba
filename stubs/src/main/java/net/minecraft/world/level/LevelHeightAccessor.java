// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor: the world's vertical build range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();

    int m_151558_();
}
