// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a game packet for listener type T.
package net.minecraft.network.protocol;

/**
 * Declares no write or handle method, unlike Minecraft's Packet.
 */
public interface Packet<T> {
}
