// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the block kinds the mod places or reads.
package net.minecraft.world.level.block;

/**
 * Unlike the game, each block here differs only by id, collision and light, and its state has no
 * properties; the nine without ids are never put in the id map, so Block.byId never returns them.
 */
public class Blocks {
    public static final Block f_50016_ = new Block("air", false, 0);
    public static final Block f_50627_ = new Block("cave_air", false, 0);
    public static final Block f_49990_ = new Block("water", false, 0);
    public static final Block f_49991_ = new Block("lava", false, 15);
    public static final Block f_50033_ = new Block("cobweb", false, 0);
    public static final Block f_50681_ = new Block("lantern", true, 15);
    public static final Block f_50682_ = new Block("soul_lantern", true, 10);
    public static final Block f_152498_ = new Block("tinted_glass", true, 0);
    public static final Block f_152500_ = new Block("sculk_sensor", true, 1);
    public static final Block f_152555_ = new Block("polished_deepslate", true, 0);
    public static final Block f_152559_ = new Block("deepslate_tiles", true, 0);
    public static final Block f_152589_ = new Block("deepslate_bricks", true, 0);
    public static final Block f_220855_ = new Block("sculk", true, 0);
    public static final Block f_220856_ = new Block("sculk_vein", false, 0);
    public static final Block f_220857_ = new Block("sculk_catalyst", true, 6);
    public static final Block f_220863_ = new Block("reinforced_deepslate", true, 0);
    public static final Block f_49994_ = new Block("gravel", true, 0);
    public static final Block f_50000_ = new Block("spruce_log", true, 0);
    public static final Block f_50078_ = new Block("bookshelf", true, 0);
    public static final Block f_50085_ = new Block("spawner", true, 0);
    public static final Block f_50087_ = new Block("chest", true, 0);
    public static final Block f_50183_ = new Block("iron_bars", true, 0);
    public static final Block f_50184_ = new Block("chain", true, 0);
    public static final Block f_50222_ = new Block("stone_bricks", true, 0);
    public static final Block f_50223_ = new Block("mossy_stone_bricks", true, 0);
    public static final Block f_50224_ = new Block("cracked_stone_bricks", true, 0);
    public static final Block f_50261_ = new Block("redstone_lamp", true, 0);
    public static final Block f_50399_ = new Block("spruce_slab", true, 0);
    public static final Block f_50618_ = new Block("barrel", true, 0);
    public static final Block f_50652_ = new Block("cobblestone", true, 0);
    public static final Block f_50741_ = new Block("spruce_planks", true, 0);
    public static final Block f_50745_ = new Block("dark_oak_planks", true, 0);
    // Furnishing blocks the mod places whose ids this stand-in does not name; solid, no light.
    public static final Block f_50066_ = new Block(null, true, 0);
    public static final Block f_50143_ = new Block(null, true, 0);
    public static final Block f_50322_ = new Block(null, true, 0);
    public static final Block f_50335_ = new Block(null, true, 0);
    public static final Block f_50620_ = new Block(null, true, 0);
    public static final Block f_50624_ = new Block(null, true, 0);
    public static final Block f_50625_ = new Block(null, true, 0);
    public static final Block f_50683_ = new Block(null, true, 0);
    public static final Block f_50716_ = new Block(null, true, 0);
}
