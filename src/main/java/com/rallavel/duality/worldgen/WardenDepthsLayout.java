package com.rallavel.duality.worldgen;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The plan for one Warden Depths placement — a VALUE, built in full before a
 * single block is placed.
 *
 * <p>The rooms are a SEQUENCE ending on the boss arena. The plan is created by
 * {@link WardenDepthsGenerator#plan} without a world.
 */
public record WardenDepthsLayout(List<Room> rooms) {

    /** One room of the sequential descent. */
    public record Room(WardenRoomType type, WardenDepthTier tier, BoundingBox bounds,
                       Set<Direction> doorways, Direction exit) {}

    /** The last planned room — the boss arena. */
    public Room bossRoom() {
        // Assumes at least one room. The planner always adds the keep, so a planned layout is
        // never empty.
        return rooms.get(rooms.size() - 1);
    }
}
