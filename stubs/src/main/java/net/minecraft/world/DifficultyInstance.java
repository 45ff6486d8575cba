// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: the difficulty at a place and time (carrier only).
package net.minecraft.world;

/**
 * Computes no effective difficulty, unlike vanilla.
 */
public class DifficultyInstance {
    private final Difficulty base;
    private final long dayTime;

    public DifficultyInstance(Difficulty base, long dayTime) {
        this.base = base;
        this.dayTime = dayTime;
    }

    @Override
    public String toString() {
        return "DifficultyInstance[" + base + " @ " + dayTime + "]";
    }
}
