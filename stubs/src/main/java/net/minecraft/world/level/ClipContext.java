// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: a ray segment and what it may hit.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    final Vec3 from;
    final Vec3 to;

    /** The ray stops at blocks by this mode; fluids by the fluid mode (NONE: passes through fluids). */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        // Block, fluid and entity go unused, unlike Minecraft.
        this.from = from;
        this.to = to;
    }

    /** COLLIDER: blocks a moving entity would collide with. */
    public enum Block { COLLIDER }

    public enum Fluid { NONE }
}
