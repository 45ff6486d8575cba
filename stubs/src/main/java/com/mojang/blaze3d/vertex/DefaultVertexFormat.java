// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** Position + colour. */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
