// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out vertex sinks that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return builder;
        }

        /**
         * This draws nothing here; Minecraft's endBatch draws the buffered vertices.
         */
        public void m_109911_() {
        }

        public void m_109912_(RenderType type) {
        }
    }
}
