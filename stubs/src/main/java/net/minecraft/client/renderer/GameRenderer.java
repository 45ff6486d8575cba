// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: owns the main camera and named shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public Camera m_109153_() {
        return mainCamera;
    }
}
