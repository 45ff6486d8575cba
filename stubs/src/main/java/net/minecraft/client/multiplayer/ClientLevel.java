// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of a server level,
// sharing its entities, blocks, time and weather (single player in one process); its sounds go to the sound manager.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.m_46472_(), true, sharedOf(serverLevel));
    }

    /** The client sees its own player as the LocalPlayer, not as the server's copy of it. */
    @Override
    protected List<Entity> liveEntities() {
        List<Entity> out = super.liveEntities();
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local != null) out.replaceAll(e -> e.m_19879_() == local.m_19879_() ? local : e);
        return out;
    }

    public Iterable<Entity> m_104735_() {
        return liveEntities();
    }

    /** playLocalSound: the client's sound manager plays it at once, as a sound for the player itself (no distance delay). */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        // distanceDelay is ignored; Minecraft delays such sounds by distance.
        m_6263_(Minecraft.m_91087_().f_91074_, x, y, z, sound, source, volume, pitch);
    }
}
