// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: a placed chest and the loot table
// it will roll when first opened.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class ChestBlockEntity {
    public final BlockPos pos;
    /** The loot table given to the chest (a structure piece's chest), or null. */
    @Nullable
    public ResourceLocation lootTable;

    public ChestBlockEntity(BlockPos pos) {
        this.pos = pos;
    }
}
