// Stand-in for Minecraft's net.minecraft.client.MouseHandler: the cursor position.
package net.minecraft.client;

public class MouseHandler {
    public double xpos;
    public double ypos;

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }
}
