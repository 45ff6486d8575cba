/*
 * Builds a Warden Depths room plan from a random source and the keep's corner, then turns that
 * plan into structure pieces. plan drives a private Planner that keeps parallel per-room lists and
 * the current floor height; every room attaches to an earlier room's wall and is recorded by
 * index, with the keep at index 0. Horizontal rooms are dropped when their interior would overlap
 * a planned box, while descents always go in and lower the floor the following rooms sit on. After
 * planning, requireBossTerminus checks the last room, and assemble turns each room into one piece
 * in plan order.
 */
package com.rallavel.duality.worldgen;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Plans the Warden Depths as a SEQUENCE of rooms — a pure value
 * object, like {@link #plan} returns.
 *
 * <p>The layout is a surface complex around the keep, then a chain of
 * descents: each descent drops the floor 18 blocks and leads into a hall
 * with short side branches, and the last descent ends on the boss arena.
 * Horizontal rooms are skipped when they would collide with an existing
 * room; descents are always placed.
 */
public final class WardenDepthsGenerator {

    /**
     * No instances; all entry points are static.
     */
    private WardenDepthsGenerator() {}

    /**
     * Plan a descent into the Warden Depths.
     *
     * @param random the structure RNG — box sizes vary per placement
     * @param anchor the keep's minimum corner; surface rooms share its Y
     */
    public static WardenDepthsLayout plan(RandomSource random, BlockPos anchor) {
        // The planner has already placed the keep at index 0 and rolled its size, so every later
        // attach refers to an index it returned.
        Planner planner = new Planner(random, anchor);

        // ─────────────────────────────────────────────────────────────────
        // PHASE 1: SURFACE COMPLEX
        // ─────────────────────────────────────────────────────────────────
        int courtIdx  = planner.attachTo(0, Direction.SOUTH, WardenRoomType.SURFACE_COURTYARD, WardenDepthTier.ENTRANCE);
        // When the courtyard collides, none of the wings, towers or gatehouse are tried.
        if (courtIdx != -1) {
            planner.attachTo(courtIdx, Direction.SOUTH, WardenRoomType.SURFACE_GATEHOUSE, WardenDepthTier.ENTRANCE);
            
            // The two towers then attach south and north of this wing, so the wing's recorded exit
            // ends up NORTH, the last direction attached from it.
            int westIdx = planner.attachTo(courtIdx, Direction.WEST, WardenRoomType.SURFACE_WEST_WING, WardenDepthTier.ENTRANCE);
            if (westIdx != -1) {
                planner.attachTo(westIdx, Direction.SOUTH, WardenRoomType.SURFACE_TOWER, WardenDepthTier.ENTRANCE);
                planner.attachTo(westIdx, Direction.NORTH, WardenRoomType.SURFACE_TOWER, WardenDepthTier.ENTRANCE);
            }

            int eastIdx = planner.attachTo(courtIdx, Direction.EAST, WardenRoomType.SURFACE_EAST_WING, WardenDepthTier.ENTRANCE);
            if (eastIdx != -1) {
                planner.attachTo(eastIdx, Direction.SOUTH, WardenRoomType.SURFACE_TOWER, WardenDepthTier.ENTRANCE);
                planner.attachTo(eastIdx, Direction.NORTH, WardenRoomType.SURFACE_TOWER, WardenDepthTier.ENTRANCE);
            }
        }

        // ─────────────────────────────────────────────────────────────────
        // PHASE 2: BASEMENT
        // ─────────────────────────────────────────────────────────────────
        int currParent = 0; // the first descent leaves from the keep
        // The keep's exit becomes NORTH here, overwriting the SOUTH it got from the courtyard,
        // because every attach resets the parent's exit to its own direction.
        int descent1 = planner.attachDescent(currParent, Direction.NORTH, WardenDepthTier.EARLY);
        // The descent has already lowered currentFloorY, so this hall and its EARLY branches sit
        // on the new, lower floor.
        int basementIdx = planner.attachTo(descent1, Direction.NORTH, WardenRoomType.BASEMENT_HALL, WardenDepthTier.EARLY);
        if (basementIdx != -1) {
            int b1a = planner.attachTo(basementIdx, Direction.WEST, WardenRoomType.COMBAT, WardenDepthTier.EARLY);
            if (b1a != -1) {
                int b1b = planner.attachTo(b1a, Direction.WEST, WardenRoomType.CORRIDOR, WardenDepthTier.EARLY);
                if (b1b != -1) {
                    planner.attachTo(b1b, Direction.NORTH, WardenRoomType.TREASURE, WardenDepthTier.EARLY);
                }
            }
        }

        // ─────────────────────────────────────────────────────────────────
        // PHASE 3: CRYPTS
        // ─────────────────────────────────────────────────────────────────
        currParent = basementIdx != -1 ? basementIdx : descent1;
        // Descents never return -1, so the fallback parent above is always a valid index even when
        // the hall was skipped.
        int descent2 = planner.attachDescent(currParent, Direction.EAST, WardenDepthTier.EARLY);
        int cryptIdx = planner.attachTo(descent2, Direction.EAST, WardenRoomType.CRYPT_HALL, WardenDepthTier.EARLY);
        if (cryptIdx != -1) {
            int b2a = planner.attachTo(cryptIdx, Direction.NORTH, WardenRoomType.CORRIDOR, WardenDepthTier.EARLY);
            if (b2a != -1) {
                int b2b = planner.attachTo(b2a, Direction.NORTH, WardenRoomType.COMBAT, WardenDepthTier.EARLY);
                if (b2b != -1) {
                    planner.attachTo(b2b, Direction.EAST, WardenRoomType.TREASURE, WardenDepthTier.EARLY);
                }
            }
        }

        // ─────────────────────────────────────────────────────────────────
        // PHASE 4: FORTRESS
        // ─────────────────────────────────────────────────────────────────
        currParent = cryptIdx != -1 ? cryptIdx : descent2;
        // The descent's own exit was set to SOUTH when it was created; attaching the hall below
        // sets it to SOUTH again.
        int descent3 = planner.attachDescent(currParent, Direction.SOUTH, WardenDepthTier.MID);
        int fortIdx = planner.attachTo(descent3, Direction.SOUTH, WardenRoomType.FORTRESS_HALL, WardenDepthTier.MID);
        if (fortIdx != -1) {
            int b3a = planner.attachTo(fortIdx, Direction.WEST, WardenRoomType.COMBAT, WardenDepthTier.MID);
            if (b3a != -1) {
                int b3b = planner.attachTo(b3a, Direction.NORTH, WardenRoomType.CORRIDOR, WardenDepthTier.MID);
                if (b3b != -1) {
                    planner.attachTo(b3b, Direction.WEST, WardenRoomType.TREASURE, WardenDepthTier.MID);
                }
            }
        }

        // ─────────────────────────────────────────────────────────────────
        // PHASE 5: CAVERN
        // ─────────────────────────────────────────────────────────────────
        currParent = fortIdx != -1 ? fortIdx : descent3;
        int descent4 = planner.attachDescent(currParent, Direction.EAST, WardenDepthTier.MID);
        int cavIdx = planner.attachTo(descent4, Direction.EAST, WardenRoomType.CAVERN_CHASM, WardenDepthTier.MID);
        if (cavIdx != -1) {
            int b4a = planner.attachTo(cavIdx, Direction.NORTH, WardenRoomType.CORRIDOR, WardenDepthTier.MID);
            if (b4a != -1) {
                planner.attachTo(b4a, Direction.NORTH, WardenRoomType.COMBAT, WardenDepthTier.MID);
            }
        }

        // ─────────────────────────────────────────────────────────────────
        // PHASE 6: WARDEN COMPLEX
        // ─────────────────────────────────────────────────────────────────
        currParent = cavIdx != -1 ? cavIdx : descent4;
        // After this and the next descent the floor has dropped by FLOOR_DROP six times in total,
        // once per descent.
        int descent5 = planner.attachDescent(currParent, Direction.SOUTH, WardenDepthTier.DEEP);
        int wardenCompIdx = planner.attachTo(descent5, Direction.SOUTH, WardenRoomType.WARDEN_COMPLEX, WardenDepthTier.DEEP);
        if (wardenCompIdx != -1) {
            int b5a = planner.attachTo(wardenCompIdx, Direction.EAST, WardenRoomType.COMBAT, WardenDepthTier.DEEP);
            if (b5a != -1) {
                planner.attachTo(b5a, Direction.NORTH, WardenRoomType.TREASURE, WardenDepthTier.DEEP);
            }
        }

        // ─────────────────────────────────────────────────────────────────
        // PHASE 7: ABYSSAL ARENA (Terminal Boss Room)
        // ─────────────────────────────────────────────────────────────────
        currParent = wardenCompIdx != -1 ? wardenCompIdx : descent5;
        int descent6 = planner.attachDescent(currParent, Direction.SOUTH, WardenDepthTier.BOSS);
        // When the arena collides and returns -1, the last planned room is the DESCENT, so the
        // terminus check below throws IllegalStateException.
        planner.attachTo(descent6, Direction.SOUTH, WardenRoomType.ABYSSAL_ARENA, WardenDepthTier.BOSS);

        // Rooms come out in insertion order, which makes the last attached room the one bossRoom
        // returns.
        WardenDepthsLayout layout = planner.build();
        // Run on the built layout rather than on the planner, so it checks exactly what callers
        // get back.
        requireBossTerminus(layout);
        return layout;
    }

    /** Boss arena must be the final terminal stop of the expedition. */
    private static void requireBossTerminus(WardenDepthsLayout layout) {
        // An arena added by attachTo never gets an exit, because no room attaches after it, and it
        // always gets the doorway facing its descent.
        WardenDepthsLayout.Room arena = layout.bossRoom();
        if (arena.type() != WardenRoomType.BOSS && arena.type() != WardenRoomType.ABYSSAL_ARENA) {
            throw new IllegalStateException("Warden Depths must end at the boss arena, ended at " + arena.type());
        }
        if (arena.exit() != null) {
            throw new IllegalStateException("Warden Depths boss arena must be terminal, has exit " + arena.exit());
        }
        if (arena.doorways().isEmpty()) {
            throw new IllegalStateException("Warden Depths boss arena must be connected to the path");
        }
    }

    /** Registers the planned rooms into a feature's piece builder. */
    public static void assemble(StructurePiecesBuilder builder, WardenDepthsLayout layout) {
        // Each piece gets its room's index in the plan, so the same plan always yields the same
        // piece numbering.
        List<WardenDepthsLayout.Room> rooms = layout.rooms();
        for (int i = 0; i < rooms.size(); i++) {
            // Pieces are added in plan order, keep first and boss arena last.
            builder.m_142679_(new WardenDepthsPiece(i, rooms.get(i)));
        }
    }

    // ── Footprint planning ──────────────────────────────────────────────

    private static final class Planner {
        /**
         * All sizes are drawn from this one source in call order, so a given seed and anchor
         * reproduce the same layout.
         */
        private final RandomSource random;
        /**
         * The five lists are parallel: entry i of each describes room i.
         */
        private final List<WardenRoomType> types = new ArrayList<>();
        private final List<WardenDepthTier> tiers = new ArrayList<>();
        private final List<BoundingBox> boxes = new ArrayList<>();
        private final List<EnumSet<Direction>> roomDoorways = new ArrayList<>();
        private final List<Direction> roomExits = new ArrayList<>();
        private final int anchorY;
        /**
         * Starts at the anchor's Y and only attachDescent lowers it; ENTRANCE rooms ignore it and
         * use anchorY.
         */
        private int currentFloorY;

        Planner(RandomSource random, BlockPos anchor) {
            this.random = random;
            this.anchorY = anchor.m_123342_();
            this.currentFloorY = anchor.m_123342_();
            WardenRoomType keep = WardenRoomType.SURFACE_KEEP;
            // Cross is the X extent and length the Z extent of the keep, which therefore begins
            // exactly at the anchor corner.
            int cross = keep.rollCross(random), length = keep.rollLength(random);
            types.add(keep); tiers.add(WardenDepthTier.ENTRANCE);
            boxes.add(new BoundingBox(anchor.m_123341_(), anchorY, anchor.m_123343_(),
                anchor.m_123341_() + cross - 1, anchorY + keep.height() - 1, anchor.m_123343_() + length - 1));
            roomDoorways.add(EnumSet.noneOf(Direction.class));
            // A null exit means no room has been attached from this one yet.
            roomExits.add(null);
        }

        /** Attaches a horizontal room. Returns -1 on an invalid parent or a collision. */
        int attachTo(int parentIdx, Direction dir, WardenRoomType type, WardenDepthTier tier) {
            // A -1 passed on from a failed attach lands here, so chained calls under a skipped
            // room simply fail too.
            if (parentIdx < 0 || parentIdx >= boxes.size()) return -1;
            // Both sizes are rolled before the collision test, so a skipped room still uses up the
            // same random draws and later rooms stay reproducible.
            int cross = type.rollCross(random), length = type.rollLength(random);
            int floorY = (tier == WardenDepthTier.ENTRANCE) ? anchorY : currentFloorY;
            int y0 = floorY, y1 = y0 + type.height() - 1;
            BoundingBox parentBox = boxes.get(parentIdx);
            BoundingBox candidate = attach(parentBox, dir, cross, length, y0, y1);
            
            // The candidate is checked against every planned box, including its parent; sharing
            // the parent's wall plane does not count as a collision.
            if (collides(boxes, candidate)) return -1;
            
            int newIdx = boxes.size();
            types.add(type); tiers.add(tier); boxes.add(candidate);
            roomDoorways.add(EnumSet.noneOf(Direction.class));
            roomExits.add(null);
            // Each link adds a doorway on both sides: the parent's in dir and the child's in the
            // opposite direction.
            roomDoorways.get(parentIdx).add(dir);
            roomDoorways.get(newIdx).add(dir.m_122424_());
            // The parent's exit is overwritten on each attach, so it ends up as the last direction
            // a room was attached from it.
            roomExits.set(parentIdx, dir);
            return newIdx;
        }

        /** Attaches a vertical stairwell and lowers the floor by 18 blocks. */
        int attachDescent(int parentIdx, Direction dir, WardenDepthTier targetTier) {
            WardenRoomType type = WardenRoomType.DESCENT;
            int cross = type.rollCross(random), length = type.rollLength(random);
            // The box spans from the new, lower floor up to the top of a room of this type on the
            // current floor, so it joins both levels.
            int y0 = currentFloorY - WardenDepthTier.FLOOR_DROP;
            int y1 = currentFloorY + type.height() - 1;
            
            BoundingBox parentBox = boxes.get(parentIdx);
            // There is no collision check and no parent index check; callers always pass the index
            // of a room that was placed.
            BoundingBox candidate = attach(parentBox, dir, cross, length, y0, y1);
            
            int newIdx = boxes.size();
            types.add(type); tiers.add(targetTier); boxes.add(candidate);
            roomDoorways.add(EnumSet.noneOf(Direction.class));
            // The exit is set to dir now and reset to the same value when the next hall attaches
            // in that direction.
            roomExits.add(dir);
            roomDoorways.get(parentIdx).add(dir);
            roomDoorways.get(newIdx).add(dir.m_122424_());
            roomExits.set(parentIdx, dir);
            
            // Lowered only after the box is built, because y0 and y1 above are measured from the
            // old floor.
            currentFloorY -= WardenDepthTier.FLOOR_DROP;
            return newIdx;
        }

        WardenDepthsLayout build() {
            List<WardenDepthsLayout.Room> rooms = new ArrayList<>(boxes.size());
            for (int i = 0; i < boxes.size(); i++) {
                rooms.add(new WardenDepthsLayout.Room(
                    types.get(i), tiers.get(i),
                    boxes.get(i), EnumSet.copyOf(roomDoorways.get(i)), roomExits.get(i)));
            }
            // List.copyOf returns an unmodifiable list of the rooms.
            return new WardenDepthsLayout(List.copyOf(rooms));
        }
    }

    /** The room box on {@code parent}'s side in {@code dir}, centred on that
     *  side; it shares the parent's wall plane so the doors line up. */
    private static BoundingBox attach(BoundingBox parent, Direction dir, int cross, int length, int y0, int y1) {
        // East is +X and south is +Z; cross runs along the shared wall and length away from it.
        return switch (dir) {
            case EAST -> {
                // The child's min X equals the parent's max X, so both rooms use the same wall
                // plane; WEST, SOUTH and NORTH mirror this on the other sides.
                int minX = parent.m_162399_();
                int minZ = centred(parent.m_162398_(), parent.m_71058_(), cross);
                yield new BoundingBox(minX, y0, minZ, minX + length - 1, y1, minZ + cross - 1);
            }
            case WEST -> {
                int maxX = parent.m_162395_();
                int minZ = centred(parent.m_162398_(), parent.m_71058_(), cross);
                yield new BoundingBox(maxX - length + 1, y0, minZ, maxX, y1, minZ + cross - 1);
            }
            case SOUTH -> {
                int minZ = parent.m_162401_();
                int minX = centred(parent.m_162395_(), parent.m_71056_(), cross);
                yield new BoundingBox(minX, y0, minZ, minX + cross - 1, y1, minZ + length - 1);
            }
            case NORTH -> {
                int maxZ = parent.m_162398_();
                int minX = centred(parent.m_162395_(), parent.m_71056_(), cross);
                yield new BoundingBox(minX, y0, maxZ - length + 1, minX + cross - 1, y1, maxZ);
            }
            // UP and DOWN are rejected; vertical links are made only by a descent box that spans
            // both floors.
            default -> throw new IllegalArgumentException("Warden Depths rooms link horizontally, got " + dir);
        };
    }

    private static int centred(int parentMin, int parentSpan, int cross) {
        // Example: parentMin 0, span 15, cross 7 gives 0 + 8/2 = 4, a box from 4 to 10 centred on
        // the wall. With span 7 and cross 10, -3/2 truncates to -1, so the child overhangs the
        // parent on both sides.
        return parentMin + (parentSpan - cross) / 2;
    }

    /** True when {@code candidate}'s interior (walls excluded) meets an
     *  existing room's box. */
    private static boolean collides(List<BoundingBox> boxes, BoundingBox candidate) {
        // Each face moves in by one block, so a wall the candidate shares with another box is not
        // an overlap. Example: a parent with max X 10 and an east child with min X 10 gives an
        // interior min X of 11, so they do not meet.
        BoundingBox interior = new BoundingBox(
            candidate.m_162395_() + 1, candidate.m_162396_() + 1, candidate.m_162398_() + 1,
            candidate.m_162399_() - 1, candidate.m_162400_() - 1, candidate.m_162401_() - 1);
        // Every planned box is scanned, so the cost grows with the number of rooms.
        for (BoundingBox existing : boxes) {
            if (intersects(existing, interior)) return true;
        }
        return false;
    }

    private static boolean intersects(BoundingBox a, BoundingBox b) {
        // Bounds are inclusive: boxes that touch on a single block plane count as intersecting.
        return a.m_162399_() >= b.m_162395_() && a.m_162395_() <= b.m_162399_()
            && a.m_162400_() >= b.m_162396_() && a.m_162396_() <= b.m_162400_()
            && a.m_162401_() >= b.m_162398_() && a.m_162398_() <= b.m_162401_();
    }
}
