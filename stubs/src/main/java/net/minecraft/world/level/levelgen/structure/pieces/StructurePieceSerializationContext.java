// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext:
// what a piece may need while saving (resource/registry access in the game; nothing here).
package net.minecraft.world.level.levelgen.structure.pieces;

public final class StructurePieceSerializationContext {
}
