// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of a server level,
// sharing its entities, blocks, time and weather (single player in one process); sounds are not played.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.m_46472_(), true, sharedOf(serverLevel));
    }

    public Iterable<Entity> m_104735_() {
        return liveEntities();
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
    }
}
