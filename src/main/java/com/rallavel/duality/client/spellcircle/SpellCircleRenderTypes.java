/*
 * Defines one quad render type for spell circles, built from position-and-colour vertices with no
 * texture. The class extends RenderType so the composite state can be assembled from inherited
 * state-shard constants. It is never meant to be instantiated.
 */
package com.rallavel.duality.client.spellcircle;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Render-type definition for spell circles: vertex-coloured quads without
 * texture sampling.
 */
@OnlyIn(Dist.CLIENT)
public final class SpellCircleRenderTypes extends RenderType {
    /**
     * 256 * 1024 = 262144 bytes of initial buffer.
     */
    private static final int BUFFER_SIZE = 256 * 1024;
    public static final RenderType SPELL_CIRCLE = RenderType.m_173215_(
            "duality_spell_circle",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            BUFFER_SIZE,
            /* affectsCrumbling */ false,
            /* sortOnUpload     */ false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_173290_(f_110147_)
                    .m_110685_(f_110135_)
                    .m_110663_(f_110113_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110153_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /**
     * The constructor always throws. Only the inherited static shards and the SPELL_CIRCLE
     * constant are used.
     */
    private SpellCircleRenderTypes() {
        super("duality_spell_circle_shards",
                DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS,
                0, false, false, () -> {}, () -> {});
        // Never instantiated — static-only holder.
        throw new UnsupportedOperationException("Static shard holder; not instantiable");
    }

}
