// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, level, position, server, permission) and where feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;

    /** entity may be null (console); permissionLevel 0..4 as for operators. */
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    // getEntity
    public Entity m_81373_() {
        return entity;
    }

    // getPosition
    public Vec3 m_81371_() {
        return position;
    }

    // getLevel
    public ServerLevel m_81372_() {
        return level;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // sendSuccess; the broadcast-to-operators flag changes nothing with one player
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // Prints to standard output instead of sending the message to the source's entity.
        System.out.println("[cmd] " + message.get().getString());
    }

    // sendFailure
    public void m_81352_(Component message) {
        System.out.println("[cmd-error] " + message.getString());
    }
}
