// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);

    @Override
    default void reloadNow(ResourceManager manager) {
        // Runs at once on the calling thread; the game runs it as a step of an asynchronous
        // reload.
        m_6213_(manager);
    }
}
