// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: a named vertex format plus its state shards.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    protected final VertexFormat format;
    protected final VertexFormat.Mode mode;
    protected final int bufferSize;
    protected CompositeState state;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /**
     * Setup and clear are no-ops here, so the shards are only stored and never applied, unlike
     * Minecraft's composite types, which apply them.
     */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        RenderType type = new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> {}, () -> {});
        type.state = state;
        return type;
    }

    /** Entity render type with the given texture, cut out and drawn from both sides. */
    public static RenderType m_110458_(ResourceLocation texture) {
        // Only the texture and no-cull shards are set here, and each call builds a new type.
        // Minecraft also adds shader, transparency, lightmap and overlay shards and caches one
        // type per texture.
        return m_173215_("entity_cutout_no_cull", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256,
                true, false, CompositeState.m_110628_()
                        .m_173290_(new RenderStateShard(texture.toString(), () -> {}, () -> {}))
                        .m_110661_(f_110110_)
                        .m_110691_(true));
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(RenderStateShard shader) { return add(shader); }

            public CompositeStateBuilder m_173290_(RenderStateShard texture) { return add(texture); }

            public CompositeStateBuilder m_110685_(RenderStateShard transparency) { return add(transparency); }

            public CompositeStateBuilder m_110663_(RenderStateShard depthTest) { return add(depthTest); }

            public CompositeStateBuilder m_110661_(RenderStateShard cull) { return add(cull); }

            public CompositeStateBuilder m_110671_(RenderStateShard lightmap) { return add(lightmap); }

            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) { return add(writeMask); }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards), outline);
            }
        }
    }
}
