// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt tint and no white flash: u 0, v 10, packed as v << 16 | u. */
    public static final int f_118083_ = 10 << 16;
}
