// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder: accepts vertices and discards them.
package com.mojang.blaze3d.vertex;

/**
 * Discards vertices; Mojang's BufferBuilder stores them for drawing.
 */
public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public void m_5752_() {
    }
}
