// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: a listener the launcher reloads.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads what the listener needs from the manager and hands it to the listener, right now. */
    void reloadNow(ResourceManager manager);
}
