// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: records what plays and what is playing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound started, in order (the launcher may print and clear it). */
    public final List<SoundInstance> played = new ArrayList<>();
    /**
     * Entries leave only through m_120399_; unlike real playback, nothing ends by itself.
     */
    public final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        if (!playing.contains(sound)) playing.add(sound);
    }

    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }
}
