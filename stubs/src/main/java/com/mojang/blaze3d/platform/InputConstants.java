// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: key types and the GLFW codes the mod names.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_K = GLFW.GLFW_KEY_K;
    public static final int KEY_R = GLFW.GLFW_KEY_R;
    public static final int KEY_V = GLFW.GLFW_KEY_V;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
