// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: key types and the GLFW codes the mod names.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_R = 82;
    public static final int KEY_V = 86;

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
