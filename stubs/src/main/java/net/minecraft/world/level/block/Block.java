// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with an id, collision and light.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();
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
        if (id != null) BY_ID.putIfAbsent(id, this);
    }

    /** The block kind of an id (the launcher's setblock); an id the stand-in does not name becomes a plain solid block of that id. */
    public static Block byId(ResourceLocation id) {
        Block known = BY_ID.get(id);
        // Unknown ids make a new solid block here; the game's registry gives air.
        return known != null ? known : new Block(id.m_135815_(), true, 0);
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
