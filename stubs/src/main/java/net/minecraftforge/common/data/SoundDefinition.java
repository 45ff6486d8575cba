// Stand-in for Forge's SoundDefinition: the sounds.json entry of one sound event (datagen).
package net.minecraftforge.common.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only the sound list; Forge's definition also has replace and subtitle, its sounds weight
 * and streaming.
 */
public final class SoundDefinition {
    public enum SoundType { SOUND, EVENT }

    private final List<Sound> sounds = new ArrayList<>();

    public static SoundDefinition definition() { return new SoundDefinition(); }

    public SoundDefinition with(Sound sound) {
        sounds.add(sound);
        return this;
    }

    public static final class Sound {
        private final ResourceLocation name;
        private final SoundType type;
        private double volume = 1.0;
        private double pitch = 1.0;

        private Sound(ResourceLocation name, SoundType type) {
            this.name = name;
            this.type = type;
        }

        public static Sound sound(ResourceLocation name, SoundType type) { return new Sound(name, type); }

        public Sound volume(double volume) {
            this.volume = volume;
            return this;
        }

        public Sound pitch(double pitch) {
            this.pitch = pitch;
            return this;
        }
    }
}
