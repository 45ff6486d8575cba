// Stand-in for Minecraft's net.minecraft.client.KeyMapping: name, key, category, down state and click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    public final String name;
    public final InputConstants.Type type;
    public final int key;
    public final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public boolean m_90857_() {
        return down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Launcher: holds or releases the key; pressing counts one click. */
    public void setDown(boolean down) {
        // A click is counted on each press here, while Minecraft's setDown only sets the down
        // state.
        if (down && !this.down) clickCount++;
        this.down = down;
    }
}
