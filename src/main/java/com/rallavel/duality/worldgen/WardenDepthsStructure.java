package com.rallavel.duality.worldgen;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * The Warden's Depths structure: anchored at a chunk's corner, it lays out the rooms
 * {@link WardenDepthsGenerator} plans. While {@link #WARDEN_DEPTHS_WORLDGEN_ENABLED} is false it
 * never finds a generation point.
 */
public class WardenDepthsStructure extends Structure {

    public static final Codec<WardenDepthsStructure> CODEC = m_226607_(WardenDepthsStructure::new);

    /** False keeps the structure out of world generation. */
    public static final boolean WARDEN_DEPTHS_WORLDGEN_ENABLED = true;

    /** Extra blocks the anchor keeps above the world floor beyond the tiers' total descent. */
    private static final int FLOOR_CLEARANCE = 6;

    /**
     * Size of the depth window in blocks.
     */
    private static final int DEPTH_WINDOW = 40;

    public WardenDepthsStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        if (!WARDEN_DEPTHS_WORLDGEN_ENABLED) return Optional.empty();
        BlockPos anchor = findAnchor(context);
        return Optional.of(new GenerationStub(anchor,
                builder -> assemble(WardenDepthsGenerator.plan(context.f_226626_(), anchor), builder)));
    }

    /**
     * The anchor over a chunk's corner: the surface height, kept 30 blocks
     * under the build limit and high enough above the world floor for every
     * tier's descent.
     */
    private static BlockPos findAnchor(GenerationContext context) {
        ChunkPos chunkPos = context.f_226628_();
        int footX = chunkPos.m_45604_();
        int footZ = chunkPos.m_45605_();
        int surface = context.f_226622_().m_223235_(footX, footZ, Heightmap.Types.WORLD_SURFACE_WG,
                context.f_226629_(), context.f_226624_());
        // Example: floor -64, total descent 100, clearance 6 gives a lowest anchor of 42.
        int minLegalY = context.f_226629_().m_141937_() + WardenDepthTier.totalDescent() + FLOOR_CLEARANCE;
        // Surface is capped at 30 below the build limit, then raised to the floor minimum; if the
        // two conflict, the floor minimum wins.
        int base = Math.max(minLegalY, Math.min(surface, context.f_226629_().m_151558_() - 30));
        return new BlockPos(footX, base, footZ);
    }

    @Override
    public StructureType<?> m_213658_() {
        // The registered type must exist before this is called, or the lookup fails.
        return ModStructures.WARDEN_DEPTHS.get();
    }

    private static void assemble(WardenDepthsLayout layout, StructurePiecesBuilder builder) {
        WardenDepthsGenerator.assemble(builder, layout);
    }
}
