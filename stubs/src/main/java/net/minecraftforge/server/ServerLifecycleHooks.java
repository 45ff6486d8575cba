// Stand-in for Forge's ServerLifecycleHooks: the running server, set by the launcher.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Launcher hook: the server that is starting (null once stopped). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
