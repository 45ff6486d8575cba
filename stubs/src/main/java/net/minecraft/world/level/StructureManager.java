// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: the structure starts placed in a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /** Starts per structure; filled when a structure generates. */
    private final Map<ResourceKey<Structure>, List<StructureStart>> starts = new HashMap<>();

    /** Records a start placed while generating (setStartForStructure). */
    public void addStart(ResourceKey<Structure> key, StructureStart start) {
        starts.computeIfAbsent(key, k -> new ArrayList<>()).add(start);
    }

    /** getStructureWithPieceAt: the start of that structure with a piece containing pos, else an invalid start. */
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> key) {
        for (StructureStart start : starts.getOrDefault(key, List.of())) {
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) return start;
            }
        }
        return StructureStart.f_73561_;
    }
}
