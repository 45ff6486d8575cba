/*
 * Builds one room of a generated structure as a structure piece. Rooms come either from a layout
 * room (bounds, type, tier, doorway sides, optional exit) or from a saved tag, and m_183620_
 * writes back the same four keys the tag constructor reads. Each time m_213694_ runs for a chunk,
 * it paints the shell in the wall brick and dispatches on the room type to one builder. It then
 * carves the doorway openings and finally places the reward chest. All coordinates are local to
 * the piece's box, from 0 to the max index on each axis. buildRamp and doorwayBase both use
 * WardenDepthTier.FLOOR_DROP, so the raised doorway meets the top of the ramp.
 */
package com.rallavel.duality.worldgen;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * One procedurally-dressed room of the Warden's Depths.
 *
 * <p>A piece is created from a single room chosen by the layout builder, then asked — once
 * per chunk the structure overlaps — to paint its walls and furnishings. Every block is clipped to the
 * requested chunk bounds by the structure API, so a room that crosses a chunk edge is dressed piecewise.
 *
 * <p>The piece carries everything it needs to render in its own NBT, so it survives a save and a
 * reload without re-running layout.
 */
public class WardenDepthsPiece extends StructurePiece {
    /**
     * The writer and the tag constructor go through these same constants, so a key changed in one
     * place changes in both.
     */
    private static final String TAG_ROOM_TYPE = "RoomType";
    private static final String TAG_TIER = "Tier";
    private static final String TAG_DOORWAYS = "Doorways";
    /**
     * The exit key is written only for a non-null exit, so the reader treats a missing key as no
     * exit.
     */
    private static final String TAG_EXIT = "Exit";

    // ---------------------------------------------------------------
    // Palette
    // ---------------------------------------------------------------

    private static final BlockState STONE_BRICKS = Blocks.f_50222_.m_49966_();
    private static final BlockState CRACKED_STONE_BRICKS = Blocks.f_50224_.m_49966_();
    private static final BlockState MOSSY_STONE_BRICKS = Blocks.f_50223_.m_49966_();
    private static final BlockState COBBLESTONE = Blocks.f_50652_.m_49966_();
    private static final BlockState DEEPSLATE_BRICKS = Blocks.f_152589_.m_49966_();
    private static final BlockState DEEPSLATE_TILES = Blocks.f_152559_.m_49966_();
    private static final BlockState POLISHED_DEEPSLATE = Blocks.f_152555_.m_49966_();
    private static final BlockState REINFORCED_DEEPSLATE = Blocks.f_220863_.m_49966_();
    private static final BlockState SCULK = Blocks.f_220855_.m_49966_();
    private static final BlockState SCULK_CATALYST = Blocks.f_220857_.m_49966_();
    private static final BlockState SCULK_SENSOR = Blocks.f_152500_.m_49966_();
    private static final BlockState SCULK_VEIN = Blocks.f_220856_.m_49966_();
    private static final BlockState DARK_OAK_PLANKS = Blocks.f_50745_.m_49966_();
    private static final BlockState SPRUCE_LOG = Blocks.f_50000_.m_49966_();
    private static final BlockState SPRUCE_PLANKS = Blocks.f_50741_.m_49966_();
    private static final BlockState SPRUCE_SLAB = Blocks.f_50399_.m_49966_();
    private static final BlockState BOOKSHELF = Blocks.f_50078_.m_49966_();
    private static final BlockState IRON_BARS = Blocks.f_50183_.m_49966_();
    private static final BlockState CHAIN = Blocks.f_50184_.m_49966_();
    private static final BlockState LANTERN = Blocks.f_50681_.m_49966_();
    private static final BlockState SOUL_LANTERN = Blocks.f_50682_.m_49966_();
    private static final BlockState WATER = Blocks.f_49990_.m_49966_();
    private static final BlockState LAVA = Blocks.f_49991_.m_49966_();
    private static final BlockState SPAWNER = Blocks.f_50085_.m_49966_();
    private static final BlockState CHEST = Blocks.f_50087_.m_49966_();
    private static final BlockState BARREL = Blocks.f_50618_.m_49966_();
    private static final BlockState COBWEB = Blocks.f_50033_.m_49966_();
    private static final BlockState TINTED_GLASS = Blocks.f_152498_.m_49966_();
    private static final BlockState REDSTONE_LAMP = Blocks.f_50261_.m_49966_();
    /** The room's open interior. */
    private static final BlockState INTERIOR = Blocks.f_50627_.m_49966_();

    /** Half-width of a doorway in blocks. */
    private static final int DOOR_HALF_WIDTH = 1;
    /** Doorway height in blocks. */
    private static final int DOOR_HEIGHT = 3;
    /** Distance of a reward chest from the room's edge. */
    private static final int CHEST_INSET = 2;
    /** Radius of the reinforced pad at the centre of an abyssal arena. */
    private static final int ARENA_PAD_RADIUS = 3;

    // ---------------------------------------------------------------
    // State
    // ---------------------------------------------------------------

    private final WardenRoomType roomType;
    /**
     * All four state fields are final and fixed at construction; every chunk call of m_213694_
     * reads them without changing them.
     */
    private final WardenDepthTier tier;
    /** Sides whose wall carries a doorway. */
    private final EnumSet<Direction> doorways;
    /**
     * Direction the ramp descends towards, or {@code null}. Only meaningful for
     * {@link WardenRoomType#DESCENT}.
     */
    private final Direction exit;

    /**
     * Builds a piece from a layout room; the room's box becomes the piece's box, so all later
     * local coordinates are measured from its corner.
     */
    public WardenDepthsPiece(int genDepth, WardenDepthsLayout.Room room) {
        super(ModStructurePieces.WARDEN_DEPTHS_ROOM.get(), genDepth, room.bounds());
        // Fixed orientation; the bounding box already holds the world-space position.
        this.m_73519_(Direction.SOUTH);
        this.roomType = room.type();
        this.tier = room.tier();
        this.exit = room.exit();
        // The doorways are copied into a new EnumSet, so this piece holds its own set and iterates
        // sides in enum order, whatever order the room's collection had.
        this.doorways = EnumSet.noneOf(Direction.class);
        this.doorways.addAll(room.doorways());
    }

    public WardenDepthsPiece(CompoundTag tag) {
        super(ModStructurePieces.WARDEN_DEPTHS_ROOM.get(), tag);
        // Set again here because a reloaded piece must draw with the same orientation as a freshly
        // laid one; this class does not write it to the tag itself.
        this.m_73519_(Direction.SOUTH);
        // Room type and tier are looked up by the serialized names that m_183620_ wrote.
        this.roomType = WardenRoomType.byName(tag.m_128461_(TAG_ROOM_TYPE));
        this.tier = WardenDepthTier.byName(tag.m_128461_(TAG_TIER));
        // The exit is read only when the tag holds an entry of the checked type under the key;
        // otherwise it stays null, matching a writer that skips a null exit.
        this.exit = tag.m_128425_(TAG_EXIT, 8) ? Direction.m_122402_(tag.m_128461_(TAG_EXIT)) : null;
        this.doorways = EnumSet.noneOf(Direction.class);
        // Each saved name is turned back into a Direction. A null result is skipped instead of
        // added, so an entry that does not resolve just drops that doorway. Duplicate names
        // collapse in the set.
        ListTag saved = tag.m_128437_(TAG_DOORWAYS, 8);
        for (int i = 0; i < saved.size(); i++) {
            Direction direction = Direction.m_122402_(saved.m_128778_(i));
            if (direction != null) {
                this.doorways.add(direction);
            }
        }
    }

    // ---------------------------------------------------------------
    // NBT serialisation
    // ---------------------------------------------------------------

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128359_(TAG_ROOM_TYPE, roomType.getSerializedName());
        tag.m_128359_(TAG_TIER, tier.getSerializedName());
        if (exit != null) {
            tag.m_128359_(TAG_EXIT, exit.m_122433_());
        }
        // Doorways are saved as a list of direction names in the set's enum order; an empty set
        // still writes an empty list under the key.
        ListTag saved = new ListTag();
        for (Direction direction : doorways) {
            saved.add(StringTag.m_129297_(direction.m_122433_()));
        }
        tag.m_128365_(TAG_DOORWAYS, saved);
    }

    // ---------------------------------------------------------------
    // Dressing
    // ---------------------------------------------------------------

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBounds, ChunkPos chunkPos, BlockPos anchor) {
        // Each max is one less than the value read from the box, giving the highest local index on
        // that axis. For example, a value of 16 gives indices 0 to 15, with 0 and 15 as the outer
        // layers and 1 to 14 as the interior.
        int maxX = f_73383_.m_71056_() - 1;
        int maxY = f_73383_.m_71057_() - 1;
        int maxZ = f_73383_.m_71058_() - 1;

        // Hollow shell: walls in the tier's brick, interior cleared.
        BlockState wallBlock = isSurfaceType() ? STONE_BRICKS : DEEPSLATE_BRICKS;
        // The shell is drawn first so each builder below paints over it; a builder that writes to
        // x 0, maxX, z 0 or maxZ replaces wall blocks.
        m_73441_(level, chunkBounds, 0, 0, 0, maxX, maxY, maxZ, wallBlock, INTERIOR, false);

        // START shares the keep builder and BOSS shares the arena builder. Any type not listed
        // here, such as COMBAT, falls to the default accent. The gatehouse, ramp and arena
        // builders do not take the random source.
        switch (roomType) {
            case START, SURFACE_KEEP -> buildSurfaceKeep(level, chunkBounds, random, maxX, maxY, maxZ);
            case SURFACE_WEST_WING -> buildWestWing(level, chunkBounds, random, maxX, maxY, maxZ);
            case SURFACE_EAST_WING -> buildEastWing(level, chunkBounds, random, maxX, maxY, maxZ);
            case SURFACE_TOWER -> buildTower(level, chunkBounds, random, maxX, maxY, maxZ);
            case SURFACE_GATEHOUSE -> buildGatehouse(level, chunkBounds, maxX, maxY, maxZ);
            case SURFACE_COURTYARD -> buildCourtyard(level, chunkBounds, random, maxX, maxY, maxZ);
            case BASEMENT_HALL -> buildBasementHall(level, chunkBounds, random, maxX, maxY, maxZ);
            case CRYPT_HALL -> buildCryptHall(level, chunkBounds, random, maxX, maxY, maxZ);
            case FORTRESS_HALL -> buildFortressHall(level, chunkBounds, random, maxX, maxY, maxZ);
            case CAVERN_CHASM -> buildCavernChasm(level, chunkBounds, random, maxX, maxY, maxZ);
            case WARDEN_COMPLEX -> buildWardenComplex(level, chunkBounds, random, maxX, maxY, maxZ);
            case DESCENT -> buildRamp(level, chunkBounds, maxX, maxZ);
            case BOSS, ABYSSAL_ARENA -> buildAbyssalArena(level, chunkBounds, maxX, maxY, maxZ);
            default -> decorateDefaultRoom(level, chunkBounds, random, maxX, maxZ);
        }

        // Doorways are cut after the builder so anything a builder put on a wall line at doorway
        // height is opened again. For a descent, doorwayBase raises the side opposite the exit.
        for (Direction doorway : doorways) {
            carveDoorway(level, chunkBounds, doorway, maxX, maxZ, doorwayBase(doorway));
        }

        // Runs on every chunk call. The chest spot comes from a random seeded by the piece's box,
        // not by the chunk random, so each chunk computes the same corner.
        placeReward(level, chunkBounds, maxX, maxZ);
    }

    /** The room's type. */
    public WardenRoomType roomType() {
        return roomType;
    }

    /** The tier of the room. */
    public WardenDepthTier tier() {
        return tier;
    }

    /**
     * The tier check comes first, so any room type in the ENTRANCE tier counts as surface, not
     * just the listed surface types.
     */
    private boolean isSurfaceType() {
        return tier == WardenDepthTier.ENTRANCE
            || roomType == WardenRoomType.START
            || roomType == WardenRoomType.SURFACE_KEEP
            || roomType == WardenRoomType.SURFACE_WEST_WING
            || roomType == WardenRoomType.SURFACE_EAST_WING
            || roomType == WardenRoomType.SURFACE_TOWER
            || roomType == WardenRoomType.SURFACE_GATEHOUSE
            || roomType == WardenRoomType.SURFACE_COURTYARD;
    }

    private void buildSurfaceKeep(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        // The floor is drawn only over the interior, 1 to max-1 on x and z, leaving the wall ring
        // at y 0 as the shell drew it.
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, COBBLESTONE, COBBLESTONE, false);
        int cx = maxX / 2;
        int cz = maxZ / 2;
        // Four pillars stand 4 blocks from the centre on both axes, running from y 1 to maxY-1.
        // For example, maxX 20 gives cx 10 and pillar columns at x 6 and 14.
        for (int py = 1; py < maxY; py++) {
            m_73434_(level, POLISHED_DEEPSLATE, cx - 4, py, cz - 4, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, cx + 4, py, cz - 4, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, cx - 4, py, cz + 4, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, cx + 4, py, cz + 4, chunkBounds);
        }
        // A seven-long table from cx-3 to cx+3: slabs on the centre row, flanked by planks on the
        // rows either side.
        for (int tx = cx - 3; tx <= cx + 3; tx++) {
            m_73434_(level, SPRUCE_SLAB, tx, 1, cz, chunkBounds);
            m_73434_(level, SPRUCE_PLANKS, tx, 1, cz - 1, chunkBounds);
            m_73434_(level, SPRUCE_PLANKS, tx, 1, cz + 1, chunkBounds);
        }
        // A five-wide, four-high block centred on cx, at z maxZ-2 to maxZ-1 against the inside of
        // the south wall.
        m_73441_(level, chunkBounds, cx - 2, 1, maxZ - 2, cx + 2, 4, maxZ - 1, MOSSY_STONE_BRICKS, Blocks.f_50683_.m_49966_(), false);
        m_73434_(level, CHAIN, cx, maxY - 1, cz, chunkBounds);
        m_73434_(level, LANTERN, cx, maxY - 2, cz, chunkBounds);
        // The gallery sits at y 5 and 6, so it is drawn only when maxY is at least 10; a room with
        // maxY 9 gets no gallery.
        if (maxY >= 10) {
            for (int x = 2; x < maxX - 1; x++) {
                m_73434_(level, DARK_OAK_PLANKS, x, 5, 2, chunkBounds);
                m_73434_(level, DARK_OAK_PLANKS, x, 5, maxZ - 2, chunkBounds);
                m_73434_(level, BOOKSHELF, x, 6, 1, chunkBounds);
                m_73434_(level, BOOKSHELF, x, 6, maxZ - 1, chunkBounds);
            }
        }
        // Decorative battlements on top.
        for (int x = 0; x <= maxX; x += 2) {
            m_73434_(level, STONE_BRICKS, x, maxY + 1, 0, chunkBounds);
            m_73434_(level, STONE_BRICKS, x, maxY + 1, maxZ, chunkBounds);
        }
        for (int z = 0; z <= maxZ; z += 2) {
            m_73434_(level, STONE_BRICKS, 0, maxY + 1, z, chunkBounds);
            m_73434_(level, STONE_BRICKS, maxX, maxY + 1, z, chunkBounds);
        }
    }

    private void buildWestWing(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        // The floor is redrawn in stone bricks over the interior only, as in the other builders.
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, STONE_BRICKS, STONE_BRICKS, false);
        // Furnishings along the north wall.
        for (int x = 2; x < maxX - 2; x += 3) {
            m_73434_(level, Blocks.f_50625_.m_49966_(), x, 1, 2, chunkBounds);
            m_73434_(level, Blocks.f_50322_.m_49966_(), x + 1, 1, 2, chunkBounds);
            m_73434_(level, Blocks.f_50620_.m_49966_(), x, 1, 1, chunkBounds);
        }
        // Storage rows run every second z from 3 while z stays below maxZ-2, taking x 2 to 4 on
        // each row.
        for (int z = 3; z < maxZ - 2; z += 2) {
            m_73434_(level, Blocks.f_50066_.m_49966_(), 2, 1, z, chunkBounds);
            m_73434_(level, CHEST, 3, 1, z, chunkBounds);
            m_73434_(level, BARREL, 4, 1, z, chunkBounds);
        }
        // Three blocks at x maxX-2 centred on maxZ/2, one on each side of the middle block.
        m_73434_(level, Blocks.f_50716_.m_49966_(), maxX - 2, 1, maxZ / 2, chunkBounds);
        m_73434_(level, Blocks.f_50335_.m_49966_(), maxX - 2, 1, maxZ / 2 - 1, chunkBounds);
        m_73434_(level, Blocks.f_50335_.m_49966_(), maxX - 2, 1, maxZ / 2 + 1, chunkBounds);
    }

    private void buildEastWing(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, STONE_BRICKS, STONE_BRICKS, false);
        // Library shelves.
        for (int z = 2; z < maxZ - 2; z++) {
            m_73434_(level, BOOKSHELF, 1, 1, z, chunkBounds);
            m_73434_(level, BOOKSHELF, 1, 2, z, chunkBounds);
            m_73434_(level, BOOKSHELF, maxX - 1, 1, z, chunkBounds);
            m_73434_(level, BOOKSHELF, maxX - 1, 2, z, chunkBounds);
        }
        // Centre-piece near the south wall.
        int cx = maxX / 2;
        m_73434_(level, POLISHED_DEEPSLATE, cx, 1, maxZ - 3, chunkBounds);
        m_73434_(level, Blocks.f_50624_.m_49966_(), cx, 1, maxZ - 4, chunkBounds);
        m_73434_(level, SOUL_LANTERN, cx, 2, maxZ - 3, chunkBounds);
        // Sculk patch in the floor.
        m_73441_(level, chunkBounds, cx - 2, 0, 3, cx + 2, 0, 7, POLISHED_DEEPSLATE, SCULK, false);
        m_73434_(level, SCULK_VEIN, cx, 1, 5, chunkBounds);
    }

    private void buildTower(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        // The tower floor is polished deepslate over the interior.
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, POLISHED_DEEPSLATE, POLISHED_DEEPSLATE, false);
        // Central column.
        int cx = maxX / 2, cz = maxZ / 2;
        // The column runs the full height, y 1 to maxY, with bars beside it at cx+1. The chain and
        // lantern go at maxY+1 and maxY+2, above the box top.
        for (int y = 1; y <= maxY; y++) {
            m_73434_(level, STONE_BRICKS, cx, y, cz, chunkBounds);
            m_73434_(level, IRON_BARS, cx + 1, y, cz, chunkBounds);
        }
        m_73434_(level, CHAIN, cx, maxY + 1, cz, chunkBounds);
        m_73434_(level, LANTERN, cx, maxY + 2, cz, chunkBounds);
        // Battlements along the north and south roof edges.
        for (int x = 0; x <= maxX; x += 2) {
            m_73434_(level, CRACKED_STONE_BRICKS, x, maxY + 1, 0, chunkBounds);
            m_73434_(level, CRACKED_STONE_BRICKS, x, maxY + 1, maxZ, chunkBounds);
        }
    }

    private void buildGatehouse(WorldGenLevel level, BoundingBox chunkBounds, int maxX, int maxY, int maxZ) {
        // Portcullis — iron bars across the centre.
        int cx = maxX / 2;
        // A wall of bars at x cx from z 1 to maxZ-1, four high, splits the room in two. The
        // heights in this builder are fixed and do not scale with maxY.
        for (int y = 1; y <= 4; y++) {
            for (int z = 1; z < maxZ; z++) {
                m_73434_(level, IRON_BARS, cx, y, z, chunkBounds);
            }
        }
        // A stone brick layer at y 5 over the interior caps the portcullis; the chain at y 6 and
        // lantern at y 7 sit above it.
        m_73441_(level, chunkBounds, 1, 5, 1, maxX - 1, 5, maxZ - 1, STONE_BRICKS, STONE_BRICKS, false);
        m_73434_(level, CHAIN, cx, 6, maxZ / 2, chunkBounds);
        m_73434_(level, LANTERN, cx, 7, maxZ / 2, chunkBounds);
    }

    private void buildCourtyard(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        // Clear the interior above ground level.
        m_73441_(level, chunkBounds, 1, 1, 1, maxX - 1, maxY, maxZ - 1, INTERIOR, INTERIOR, false);
        // Ground with a cobblestone grid.
        for (int x = 1; x < maxX; x++) {
            for (int z = 1; z < maxZ; z++) {
                // A cell is cobblestone when x or z is a multiple of 3, so the cobblestone forms
                // grid lines every third block. For example, x 4, z 5 gets the other block, while
                // x 3 or z 6 gets cobblestone.
                BlockState floorState = (x % 3 != 0 && z % 3 != 0)
                    ? Blocks.f_49994_.m_49966_()
                    : COBBLESTONE;
                m_73434_(level, floorState, x, 0, z, chunkBounds);
            }
        }
        // A shallow fountain at the centre.
        int cx = maxX / 2, cz = maxZ / 2;
        // A 5×5 basin at y 1 centred on the middle, with stone brick as the first state and water
        // as the second. A pedestal and lantern are stacked on the centre above it.
        m_73441_(level, chunkBounds, cx - 2, 1, cz - 2, cx + 2, 1, cz + 2, STONE_BRICKS, WATER, false);
        m_73434_(level, POLISHED_DEEPSLATE, cx, 2, cz, chunkBounds);
        m_73434_(level, LANTERN, cx, 3, cz, chunkBounds);
        // Corner fixtures.
        m_73434_(level, Blocks.f_50335_.m_49966_(), 3, 1, 3, chunkBounds);
        m_73434_(level, Blocks.f_50143_.m_49966_(), 3, 2, 3, chunkBounds);
        m_73434_(level, BARREL, maxX - 3, 1, 3, chunkBounds);
    }

    private void buildBasementHall(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, DEEPSLATE_BRICKS, DEEPSLATE_BRICKS, false);
        // Grid of timber columns.
        for (int x = 2; x < maxX - 1; x += 4) {
            for (int z = 2; z < maxZ - 1; z += 4) {
                for (int y = 1; y < maxY; y++) {
                    m_73434_(level, SPRUCE_LOG, x, y, z, chunkBounds);
                }
            }
        }
        // Cellar storage.
        m_73434_(level, BARREL, 2, 1, 3, chunkBounds);
        m_73434_(level, BARREL, 2, 2, 3, chunkBounds);
        m_73434_(level, CHEST, 3, 1, 3, chunkBounds);
        // A monster spawner caged in iron bars.
        placeSpawnerCage(level, chunkBounds, maxX / 2, 1, maxZ / 2);
    }

    private void buildCryptHall(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, DEEPSLATE_TILES, DEEPSLATE_TILES, false);
        // Sarcophagus-style block filled with chests.
        int cx = maxX / 2, cz = maxZ / 2;
        // A 5×3 block at y 1 centred on the room, spanning cx-2 to cx+2 and cz-1 to cz+1.
        m_73441_(level, chunkBounds, cx - 2, 1, cz - 1, cx + 2, 1, cz + 1, POLISHED_DEEPSLATE, CHEST, false);
        // Cobwebs and sculk veins for atmosphere.
        m_73434_(level, COBWEB, cx - 3, 1, cz - 2, chunkBounds);
        m_73434_(level, COBWEB, cx + 3, 1, cz + 2, chunkBounds);
        m_73434_(level, SCULK_VEIN, cx - 3, 1, cz, chunkBounds);
        m_73434_(level, SCULK_VEIN, cx + 3, 1, cz, chunkBounds);
        // Chain and lantern.
        m_73434_(level, CHAIN, cx, maxY - 1, cz, chunkBounds);
        m_73434_(level, SOUL_LANTERN, cx, maxY - 2, cz, chunkBounds);
        // Spawner cage.
        placeSpawnerCage(level, chunkBounds, cx, 1, cz - 4);
    }

    private void buildFortressHall(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, DEEPSLATE_TILES, DEEPSLATE_TILES, false);
        // Iron bar cell divider over lava.
        for (int x = 2; x < maxX - 1; x += 3) {
            m_73434_(level, LAVA, x, 0, maxZ / 2, chunkBounds);
            m_73434_(level, IRON_BARS, x, 1, maxZ / 2, chunkBounds);
        }
        // Corner pillars.
        int cx = maxX / 2;
        // Four pillars stand 3 in from each corner, running from y 1 to maxY-1.
        for (int y = 1; y < maxY; y++) {
            m_73434_(level, POLISHED_DEEPSLATE, 3, y, 3, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, maxX - 3, y, 3, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, 3, y, maxZ - 3, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, maxX - 3, y, maxZ - 3, chunkBounds);
        }
        // The cage goes on the same centre row as the divider and is drawn last, so it replaces
        // the bars and sits above any lava inside its 3×3 footprint.
        placeSpawnerCage(level, chunkBounds, cx, 1, maxZ / 2);
    }

    private void buildCavernChasm(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, SCULK, SCULK, false);
        // Railed walkway across the middle.
        int cz = maxZ / 2;
        // The walkway runs x 0 to maxX inclusive, so its floor at y 1 and its rails at y 2 cut
        // through both side walls. It is three wide, from cz-1 to cz+1, with rails on the outer
        // two rows.
        for (int x = 0; x <= maxX; x++) {
            m_73441_(level, chunkBounds, x, 1, cz - 1, x, 1, cz + 1,
                POLISHED_DEEPSLATE, POLISHED_DEEPSLATE, false);
            m_73434_(level, IRON_BARS, x, 2, cz - 1, chunkBounds);
            m_73434_(level, IRON_BARS, x, 2, cz + 1, chunkBounds);
        }
        // Chains and soul lantern.
        int cx = maxX / 2;
        // Three chain blocks hang from maxY-1 down to maxY-3, and the lantern hangs one below at
        // maxY-4.
        for (int y = maxY - 1; y >= maxY - 3; y--) {
            m_73434_(level, CHAIN, cx, y, cz, chunkBounds);
        }
        m_73434_(level, SOUL_LANTERN, cx, maxY - 4, cz, chunkBounds);
    }

    private void buildWardenComplex(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxY, int maxZ) {
        // Reinforced deepslate is passed as the first state and sculk as the second for the floor.
        m_73441_(level, chunkBounds, 1, 0, 1, maxX - 1, 0, maxZ - 1, REINFORCED_DEEPSLATE, SCULK, false);
        // A sealed chamber at the centre.
        int cx = maxX / 2, cz = maxZ / 2;
        // A 5×5×3 chamber from y 1 to 3 centred on the room, with reinforced deepslate and
        // INTERIOR as its two states.
        m_73441_(level, chunkBounds, cx - 2, 1, cz - 2, cx + 2, 3, cz + 2, REINFORCED_DEEPSLATE, INTERIOR, false);
        // Tinted glass windows on the sides.
        m_73434_(level, TINTED_GLASS, cx, 2, cz - 2, chunkBounds);
        m_73434_(level, TINTED_GLASS, cx, 2, cz + 2, chunkBounds);
        // Sculk sensor stack at the centre.
        m_73434_(level, SCULK_CATALYST, cx, 1, cz, chunkBounds);
        m_73434_(level, SCULK_SENSOR, cx, 2, cz, chunkBounds);
        m_73434_(level, REDSTONE_LAMP, cx, 3, cz, chunkBounds);
    }

    private void buildAbyssalArena(WorldGenLevel level, BoundingBox chunkBounds, int maxX, int maxY, int maxZ) {
        // Sculk floor with a reinforced pad at the centre.
        int centreX = maxX / 2, centreZ = maxZ / 2;
        for (int x = 1; x < maxX; x++) {
            for (int z = 1; z < maxZ; z++) {
                // The pad is a square of side 2·ARENA_PAD_RADIUS+1, that is 7×7. For example, maxX
                // 30 gives centreX 15 and pad x 12 to 18; every other interior floor block is
                // sculk.
                boolean pad = Math.abs(x - centreX) <= ARENA_PAD_RADIUS && Math.abs(z - centreZ) <= ARENA_PAD_RADIUS;
                m_73434_(level, pad ? REINFORCED_DEEPSLATE : SCULK, x, 0, z, chunkBounds);
            }
        }
        // Four corner pillars.
        for (int y = 1; y < maxY; y++) {
            m_73434_(level, POLISHED_DEEPSLATE, 4, y, 4, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, maxX - 4, y, 4, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, 4, y, maxZ - 4, chunkBounds);
            m_73434_(level, POLISHED_DEEPSLATE, maxX - 4, y, maxZ - 4, chunkBounds);
        }
        // Catalyst and hanging lantern at the centre.
        m_73434_(level, SCULK_CATALYST, centreX, 1, centreZ, chunkBounds);
        m_73434_(level, CHAIN, centreX, maxY - 1, centreZ, chunkBounds);
        m_73434_(level, SOUL_LANTERN, centreX, maxY - 2, centreZ, chunkBounds);
    }

    /** A monster spawner inside an iron-bar cage. */
    private void placeSpawnerCage(WorldGenLevel level, BoundingBox chunkBounds, int x, int y, int z) {
        // The cage box is 3×3 around x and z and three high, from y to y+2. With IRON_BARS as the
        // first state and INTERIOR as the second, the spawner goes at the middle height y+1.
        m_73441_(level, chunkBounds, x - 1, y, z - 1, x + 1, y + 2, z + 1,
            IRON_BARS, INTERIOR, false);
        m_73434_(level, SPAWNER, x, y + 1, z, chunkBounds);
    }

    private void decorateDefaultRoom(WorldGenLevel level, BoundingBox chunkBounds, RandomSource random, int maxX, int maxZ) {
        // A small floor accent at the centre.
        int centreX = maxX / 2;
        int centreZ = maxZ / 2;
        // Only COMBAT rooms get a sculk accent; every other type reaching here gets polished
        // deepslate.
        BlockState marker = roomType == WardenRoomType.COMBAT ? SCULK : POLISHED_DEEPSLATE;
        // The 3×3 accent is clamped to 1..max-1 so it never lands on a wall. For example, maxX 2
        // gives centreX 1 and a range of max(1,0)=1 to min(1,2)=1, a single column.
        for (int x = Math.max(1, centreX - 1); x <= Math.min(maxX - 1, centreX + 1); x++) {
            for (int z = Math.max(1, centreZ - 1); z <= Math.min(maxZ - 1, centreZ + 1); z++) {
                m_73434_(level, marker, x, 0, z, chunkBounds);
            }
        }
    }

    /**
     * Fill a staircase through a descent room that starts 18 blocks up on the side opposite
     * {@link #exit} and drops one block per step towards it.
     */
    private void buildRamp(WorldGenLevel level, BoundingBox chunkBounds, int maxX, int maxZ) {
        // A descent with no exit draws no ramp. doorwayBase then also leaves every doorway at
        // floor level, so the room stays passable.
        if (exit == null) {
            return;
        }
        // An east or west exit means the ramp climbs along x, with z as the cross direction; north
        // or south swaps the two.
        boolean travelAlongX = exit == Direction.EAST || exit == Direction.WEST;
        int travelSpan = travelAlongX ? maxX : maxZ;
        int crossSpan = travelAlongX ? maxZ : maxX;

        for (int step = 0; step <= travelSpan; step++) {
            // Step heights fall by one per step from FLOOR_DROP. A height of 0 is skipped, so for
            // 18, step 0 fills y 1 to 18, step 17 fills y 1, and step 18 onwards draws nothing. A
            // travelSpan under 18 ends the ramp before it reaches the floor.
            int surface = Math.max(0, WardenDepthTier.FLOOR_DROP - step);
            if (surface == 0) {
                continue;
            }
            // For EAST or SOUTH, step 0 is at local 0, so the tall end is on the west or north
            // side opposite the exit. Otherwise the mapping counts back from travelSpan, putting
            // the tall end at the max side.
            int along = switch (exit) {
                case EAST, SOUTH -> step;
                default -> travelSpan - step;
            };
            // Steps fill only 1 to crossSpan-1, leaving the side walls alone. Step 0 lands on the
            // wall layer at the tall end, directly under the raised doorway.
            for (int cross = 1; cross < crossSpan; cross++) {
                for (int y = 1; y <= surface; y++) {
                    BlockState stepBlock = isSurfaceType() ? STONE_BRICKS : DEEPSLATE_BRICKS;
                    if (travelAlongX) {
                        m_73434_(level, stepBlock, along, y, cross, chunkBounds);
                    } else {
                        m_73434_(level, stepBlock, cross, y, along, chunkBounds);
                    }
                }
            }
        }
    }

    /** Carve a centred three-wide doorway through one side, starting {@code baseY} blocks up. */
    private void carveDoorway(WorldGenLevel level, BoundingBox chunkBounds, Direction side, int maxX, int maxZ, int baseY) {
        // East and west walls run along z, so their doorway is centred on maxZ; north and south
        // use maxX.
        boolean alongZ = side == Direction.EAST || side == Direction.WEST;
        int span = alongZ ? maxZ : maxX;
        int centre = span / 2;
        // The opening is centre±DOOR_HALF_WIDTH, clamped to 1..span-1 so corner columns stay
        // intact. For example, maxZ 14 gives centre 7 and z 6 to 8.
        int from = Math.max(1, centre - DOOR_HALF_WIDTH);
        int to = Math.min(span - 1, centre + DOOR_HALF_WIDTH);

        // The opening starts one above baseY: y 1 to 3 for a floor doorway, and FLOOR_DROP+1 to
        // FLOOR_DROP+3 at the top of a ramp.
        for (int y = baseY + 1; y <= baseY + DOOR_HEIGHT; y++) {
            for (int i = from; i <= to; i++) {
                switch (side) {
                    case EAST -> m_73434_(level, INTERIOR, maxX, y, i, chunkBounds);
                    case WEST -> m_73434_(level, INTERIOR, 0, y, i, chunkBounds);
                    case NORTH -> m_73434_(level, INTERIOR, i, y, 0, chunkBounds);
                    case SOUTH -> m_73434_(level, INTERIOR, i, y, maxZ, chunkBounds);
                    // Only the four horizontal sides carve anything; any other direction in the
                    // set is ignored here.
                    default -> { }
                }
            }
        }
    }

    /**
     * Place a tiered loot chest in the rooms that carry a reward. The table comes from the room's
     * tier, falling back to the common table.
     */
    private void placeReward(WorldGenLevel level, BoundingBox chunkBounds, int maxX, int maxZ) {
        // Only these seven room types get a chest; every other type returns here with nothing
        // placed.
        if (roomType != WardenRoomType.COMBAT && roomType != WardenRoomType.BOSS
                && roomType != WardenRoomType.ABYSSAL_ARENA && roomType != WardenRoomType.WARDEN_COMPLEX
                && roomType != WardenRoomType.CRYPT_HALL && roomType != WardenRoomType.SURFACE_EAST_WING
                && roomType != WardenRoomType.BASEMENT_HALL) {
            return;
        }
        // The loot table comes from the tier, and a null result falls back to the common table.
        ResourceLocation table = WardenLootTables.forTier(tier);
        if (table == null) {
            table = WardenLootTables.COMMON; // never leave a reward room empty-handed
        }
        /*
         * Derive the rolls from the piece's own bounding box so they are identical in every chunk
         * that dresses the room.
         */
        RandomSource reward = WardenLootTables.rewardRandom(f_73383_);
        // Two boolean draws pick one of four corners, each CHEST_INSET from the walls. For
        // example, maxX 15 gives x 2 or 13. The x draw comes first, and the same source is then
        // passed to the chest placement, so adding or reordering draws changes both the spot and
        // the rolls in every chunk.
        int x = reward.m_188499_() ? CHEST_INSET : maxX - CHEST_INSET;
        int z = reward.m_188499_() ? CHEST_INSET : maxZ - CHEST_INSET;
        m_213787_(level, chunkBounds, reward, x, 1, z, table);
    }

    /**
     * The base height of the doorway on a side. In a descent the side opposite the exit is the top
     * of the ramp, 18 blocks up; every other doorway starts at the floor.
     */
    private int doorwayBase(Direction side) {
        // This height must match the drop used by buildRamp, or the upper doorway will not line up
        // with the top of the ramp. Only the side opposite the exit is raised, so a DESCENT with a
        // null exit carves every doorway at floor level.
        boolean upperEnd = roomType == WardenRoomType.DESCENT && exit != null
            && side == exit.m_122424_();
        // Returning FLOOR_DROP puts the opening at FLOOR_DROP+1 and above, directly over the
        // tallest ramp column, which buildRamp fills up to FLOOR_DROP on that side.
        return upperEnd ? WardenDepthTier.FLOOR_DROP : 0;
    }
}
