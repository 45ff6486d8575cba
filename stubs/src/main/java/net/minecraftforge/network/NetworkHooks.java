// Stand-in for Forge's NetworkHooks: builds the spawn packet for modded entities.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** The spawn message of a modded entity: its network id (client and server share the entity here). */
    public record SpawnEntity(int entityId) implements Packet<ClientGamePacketListener> {}

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // Id only; Forge also sends type and position.
        return new SpawnEntity(entity.m_19879_());
    }
}
