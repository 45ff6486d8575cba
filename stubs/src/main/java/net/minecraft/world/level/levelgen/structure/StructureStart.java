// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: a placed structure's pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    /** The start returned where no structure is; it has no pieces. */
    public static final StructureStart f_73561_ = new StructureStart(List.of());

    private final List<StructurePiece> pieces;

    public StructureStart(List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    /** getBoundingBox: the box around every piece. */
    public BoundingBox m_73601_() {
        int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, z1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE, z2 = Integer.MIN_VALUE;
        for (StructurePiece p : pieces) {
            BoundingBox b = p.m_73547_();
            x1 = Math.min(x1, b.m_162395_()); y1 = Math.min(y1, b.m_162396_()); z1 = Math.min(z1, b.m_162398_());
            x2 = Math.max(x2, b.m_162399_()); y2 = Math.max(y2, b.m_162400_()); z2 = Math.max(z2, b.m_162401_());
        }
        // An empty start gives a box at the origin; the game throws.
        return pieces.isEmpty() ? new BoundingBox(0, 0, 0, 0, 0, 0) : new BoundingBox(x1, y1, z1, x2, y2, z2);
    }
}
