// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: the volume channel a sound plays on.
package net.minecraft.sounds;

/**
 * Lacks vanilla's RECORDS, WEATHER, BLOCKS and NEUTRAL.
 */
public enum SoundSource {
    MASTER,
    MUSIC,
    HOSTILE,
    PLAYERS,
    AMBIENT,
    VOICE
}
