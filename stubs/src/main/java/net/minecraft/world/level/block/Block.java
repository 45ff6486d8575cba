// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with an id, collision and light.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** Registry id (minecraft namespace), or null where the stand-in does not name the block. */
    public final ResourceLocation id;
    /** Whether a ray collides with the block (false for air, fluids, cobwebs, veins). */
    public final boolean collides;
    /** Light the block gives off, 0..15. */
    public final int lightEmission;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean collides, int lightEmission) {
        this.id = name == null ? null : new ResourceLocation("minecraft", name);
        this.collides = collides;
        this.lightEmission = lightEmission;
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
