package com.rallavel.duality.element.network;

import com.rallavel.duality.network.ModNetwork;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * Network helper utilities for element synchronization.
 * Provides server-to-client broadcast patterns.
 * 
 * <p>Broadcasting strategies:</p>
 * <ul>
 *   <li>{@link #sendTracking} - Send to players tracking entity</li>
 *   <li>{@link #sendTrackingAndSelf} - Send to players tracking entity and the entity itself</li>
 *   <li>{@link #sendPlayer} - Send to specific player</li>
 *   <li>{@link #broadcast} - Send to all players in level</li>
 * </ul>
 * 
 * <p>Performance notes</p>
 * <ul>
 *   <li>Uses existing ModNetwork.CHANNEL</li>
 *   <li>Minimize broadcast radius by using tracking entity when possible</li>
 * </ul>
 * 
 */
public final class ElementNetwork {

    private ElementNetwork() {
        // Prevent instantiation
    }

    /**
     * Sends packet to all players tracking the entity.
     * Does nothing on the client side.
     * 
     * @param entity Entity being tracked
     * @param packet Packet to send
     * @throws NullPointerException if entity or packet is null
     */
    public static void sendTracking(@Nonnull Entity entity, @Nonnull Object packet) {
        Objects.requireNonNull(entity, "Entity cannot be null in sendTracking");
        Objects.requireNonNull(packet, "Packet cannot be null in sendTracking");
        
        // Sends only from the server side of the level; on a client level the call does nothing.
        if (!entity.m_9236_().m_5776_()) {
            ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                packet
            );
        }
    }

    /**
     * Sends packet to all players tracking entity, including the entity itself if player.
     * Does nothing on the client side.
     * 
     * @param entity Entity being tracked
     * @param packet Packet to send
     * @throws NullPointerException if entity or packet is null
     */
    public static void sendTrackingAndSelf(@Nonnull Entity entity, @Nonnull Object packet) {
        Objects.requireNonNull(entity, "Entity cannot be null in sendTrackingAndSelf");
        Objects.requireNonNull(packet, "Packet cannot be null in sendTrackingAndSelf");
        
        if (!entity.m_9236_().m_5776_()) {
            ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                packet
            );
        }
    }

    /**
     * Sends packet to specific player only.
     * 
     * @param player Target player
     * @param packet Packet to send
     * @throws NullPointerException if player or packet is null
     */
    public static void sendPlayer(@Nonnull ServerPlayer player, @Nonnull Object packet) {
        Objects.requireNonNull(player, "Player cannot be null in sendPlayer");
        Objects.requireNonNull(packet, "Packet cannot be null in sendPlayer");
        
        // Unlike the other helpers, this has no client-side check; the ServerPlayer parameter
        // limits it to server code.
        ModNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            packet
        );
    }

    /**
     * Broadcasts packet to all players in the same dimension.
     * Does nothing on the client side.
     * 
     * @param level Server level
     * @param packet Packet to broadcast
     * @throws NullPointerException if level or packet is null
     */
    public static void broadcast(@Nonnull Level level, @Nonnull Object packet) {
        Objects.requireNonNull(level, "Level cannot be null in broadcast");
        Objects.requireNonNull(packet, "Packet cannot be null in broadcast");
        
        if (!level.m_5776_()) {
            // The target dimension is read through a supplier when the distributor resolves it,
            // not at the call.
            ModNetwork.CHANNEL.send(
                PacketDistributor.DIMENSION.with(level::m_46472_),
                packet
            );
        }
    }
}
