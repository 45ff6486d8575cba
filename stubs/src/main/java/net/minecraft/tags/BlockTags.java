// Stand-in for Minecraft's net.minecraft.tags.BlockTags: the vegetation block tags the mod checks, with vanilla contents.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Tag members are fixed in code here; the game's TagKey holds no blocks, and its members come from
 * tag files in data packs, which can change them.
 */
public final class BlockTags {
    /** leaves. */
    public static final TagKey<Block> f_13035_ = new TagKey<>(new ResourceLocation("minecraft", "leaves"),
            "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves",
            "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");
    /** flowers. */
    public static final TagKey<Block> f_13041_ = new TagKey<>(new ResourceLocation("minecraft", "flowers"),
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip",
            "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "sunflower", "lilac", "rose_bush", "peony", "pink_petals", "flowering_azalea");
    /** crops. */
    public static final TagKey<Block> f_13073_ = new TagKey<>(new ResourceLocation("minecraft", "crops"),
            "wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem", "torchflower_crop",
            "pitcher_crop");
    /** saplings. */
    public static final TagKey<Block> f_13104_ = new TagKey<>(new ResourceLocation("minecraft", "saplings"),
            "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling",
            "dark_oak_sapling", "azalea", "flowering_azalea", "mangrove_propagule", "cherry_sapling");

    private BlockTags() {}
}
