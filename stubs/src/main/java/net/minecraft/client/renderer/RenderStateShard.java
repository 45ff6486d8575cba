// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard: named render state pieces, nothing applied.
package net.minecraft.client.renderer;

public class RenderStateShard {
    /**
     * Each shard's setup and clear do nothing here, whereas Minecraft's set and restore GL state
     * such as blending, depth test and culling.
     */
    protected static final RenderStateShard f_173104_ = new RenderStateShard("position_color_shader", () -> {}, () -> {});
    protected static final RenderStateShard f_110147_ = new RenderStateShard("no_texture", () -> {}, () -> {});
    protected static final RenderStateShard f_110135_ = new RenderStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final RenderStateShard f_110113_ = new RenderStateShard("lequal_depth_test", () -> {}, () -> {});
    protected static final RenderStateShard f_110110_ = new RenderStateShard("no_cull", () -> {}, () -> {});
    protected static final RenderStateShard f_110153_ = new RenderStateShard("no_lightmap", () -> {}, () -> {});
    protected static final RenderStateShard f_110115_ = new RenderStateShard("color_write", () -> {}, () -> {});

    protected final String name;
    protected final Runnable setupState;
    protected final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() {
        return name;
    }
}
