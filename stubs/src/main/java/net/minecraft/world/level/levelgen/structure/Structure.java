// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: a structure kind that finds
// where it generates and lays out its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected Structure(StructureSettings settings) {
    }

    /** simpleCodec: a codec that builds the structure from default settings (nothing else is configured). */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                // Input is ignored and parsing always succeeds; the game reads the settings from
                // it.
                return DataResult.success(factory.apply(new StructureSettings()));
            }
        };
    }

    /** findGenerationPoint: where (and how) the structure generates in the context's chunk, if at all. */
    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    /** The common settings of a structure (biomes, spawn overrides in the game; none are modelled). */
    public static class StructureSettings {
    }

    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, RandomSource f_226626_,
                                    ChunkPos f_226628_, LevelHeightAccessor f_226629_) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
