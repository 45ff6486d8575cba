// Stand-in for Minecraft's net.minecraft.core.Direction: the six block faces with names and normals.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final Vec3i normal;

    Direction(String name, int x, int y, int z) {
        this.name = name;
        this.normal = new Vec3i(x, y, z);
    }

    /** byName: null when no direction has that name. */
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) {
            if (d.name.equals(name)) return d;
        }
        return null;
    }

    /** getName */
    public String m_122433_() {
        return name;
    }

    /** getOpposite */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** getNormal */
    public Vec3i m_122436_() {
        return normal;
    }

    @Override
    public String toString() {
        return name;
    }
}
