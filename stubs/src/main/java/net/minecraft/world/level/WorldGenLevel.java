// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: block access used while structures paint.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends ServerLevelAccessor, LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** The chest block entity at the position, or null. */
    ChestBlockEntity blockEntity(BlockPos pos);
}
