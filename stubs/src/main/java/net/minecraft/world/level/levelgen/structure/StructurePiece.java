// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece: one box of a structure that
// paints blocks in its local coordinates (turned by its orientation), clipped to the chunk being generated.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    private static final String[] BB_KEYS = {"BBMinX", "BBMinY", "BBMinZ", "BBMaxX", "BBMaxY", "BBMaxZ"};

    protected BoundingBox f_73383_;
    protected int genDepth;
    private Direction orientation;

    /**
     * This stub drops the type; the game keeps it, and createTag writes its id.
     */
    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.genDepth = genDepth;
        this.f_73383_ = box;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), new BoundingBox(
                tag.m_128451_(BB_KEYS[0]), tag.m_128451_(BB_KEYS[1]), tag.m_128451_(BB_KEYS[2]),
                tag.m_128451_(BB_KEYS[3]), tag.m_128451_(BB_KEYS[4]), tag.m_128451_(BB_KEYS[5])));
    }

    /** createTag: the piece's box and depth, then the subclass's own data. */
    public CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        // The game saves the box as one int array, plus the orientation; here six ints are written
        // and no orientation.
        int[] bb = {f_73383_.m_162395_(), f_73383_.m_162396_(), f_73383_.m_162398_(),
                f_73383_.m_162399_(), f_73383_.m_162400_(), f_73383_.m_162401_()};
        for (int i = 0; i < bb.length; i++) tag.m_128405_(BB_KEYS[i], bb[i]);
        tag.m_128405_("GD", genDepth);
        m_183620_(context, tag);
        return tag;
    }

    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /** postProcess: paints the part of the piece inside chunkBounds. */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBounds, ChunkPos chunkPos, BlockPos anchor);

    public BoundingBox m_73547_() {
        return f_73383_;
    }

    public void m_73519_(Direction orientation) {
        this.orientation = orientation;
    }

    private BlockPos worldPos(int x, int y, int z) {
        BoundingBox b = f_73383_;
        int wy = b.m_162396_() + y;
        // With no orientation the game takes local x, y and z as world coordinates; this stub
        // still offsets them by the box's minimum corner.
        if (orientation == null) return new BlockPos(b.m_162395_() + x, wy, b.m_162398_() + z);
        return switch (orientation) {
            case NORTH -> new BlockPos(b.m_162395_() + x, wy, b.m_162401_() - z);
            case SOUTH -> new BlockPos(b.m_162395_() + x, wy, b.m_162398_() + z);
            case WEST -> new BlockPos(b.m_162399_() - z, wy, b.m_162398_() + x);
            case EAST -> new BlockPos(b.m_162395_() + z, wy, b.m_162398_() + x);
            default -> new BlockPos(b.m_162395_() + x, wy, b.m_162398_() + z);
        };
    }

    /** placeBlock at local x/y/z, only where it falls inside chunkBounds. */
    protected void m_73434_(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox chunkBounds) {
        BlockPos pos = worldPos(x, y, z);
        if (chunkBounds.m_71051_(pos)) level.m_7731_(pos, state, 2);
    }

    /** generateBox: shell blocks on the box's faces, inside blocks within; with onlyReplaceSolid, air stays air. */
    protected void m_73441_(WorldGenLevel level, BoundingBox chunkBounds, int x1, int y1, int z1, int x2, int y2, int z2,
                            BlockState edge, BlockState inside, boolean onlyReplaceSolid) {
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    if (onlyReplaceSolid && level.m_8055_(worldPos(x, y, z)).isAir()) continue;
                    boolean shell = y == y1 || y == y2 || x == x1 || x == x2 || z == z1 || z == z2;
                    m_73434_(level, shell ? edge : inside, x, y, z, chunkBounds);
                }
            }
        }
    }

    /** createChest: places a chest at local x/y/z inside chunkBounds; its block entity keeps the loot table. */
    protected boolean m_213787_(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int x, int y, int z,
                                ResourceLocation lootTable) {
        BlockPos pos = worldPos(x, y, z);
        // The random goes unused here; the game seeds the chest's loot from it and faces the chest
        // away from adjacent solid blocks.
        if (!chunkBounds.m_71051_(pos) || level.m_8055_(pos).getBlock() == Blocks.f_50087_) return false;
        if (!level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 2)) return false;
        level.blockEntity(pos).lootTable = lootTable;
        return true;
    }
}
