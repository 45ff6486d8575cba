// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound id with its settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    public final ResourceLocation location;
    public final SoundSource source;
    public final float volume;
    public final float pitch;
    public final boolean looping;
    public final int delay;
    public final Attenuation attenuation;
    public final double x, y, z;
    public final boolean relative;

    /**
     * The random source is ignored here; Minecraft keeps it to pick among a sound event's
     * variants.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                               RandomSource random, boolean looping, int delay, Attenuation attenuation,
                               double x, double y, double z, boolean relative) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.delay = delay;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    @Override
    public String toString() {
        return String.format("%s (%s) vol=%.2f pitch=%.2f%s at %.1f %.1f %.1f",
                location, source, volume, pitch, looping ? " loop" : "", x, y, z);
    }
}
