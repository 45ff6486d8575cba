// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** Position + colour. */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    /** Entity layout: position, colour, texture, overlay, light and normal. */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
}
