// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a sound the sound manager plays.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    enum Attenuation {
        NONE, LINEAR
    }
}
