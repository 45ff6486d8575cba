// Stand-in for Forge's ServerLifecycleEvent: server lifecycle event carrying the server.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerLifecycleEvent extends Event {
    /**
     * Server dropped, unlike Forge's getServer().
     */
    public ServerLifecycleEvent(MinecraftServer server) { }
}
