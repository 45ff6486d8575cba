// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block with no properties.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Only air and cave air count here; the game also treats void air as air.
     */
    public boolean isAir() {
        return block == Blocks.f_50016_ || block == Blocks.f_50627_;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block.id);
    }

    @Override
    public String toString() {
        return "BlockState[" + block.id + "]";
    }
}
