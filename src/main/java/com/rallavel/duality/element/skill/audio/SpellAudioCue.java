package com.rallavel.duality.element.skill.audio;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * One layer of a spell chord: a vanilla sound event resolved by id, with an
 * explicit volume and pitch.
 *
 * <p>Volume and pitch are clamped at construction.
 */
public record SpellAudioCue(@Nonnull ResourceLocation sound, float volume, float pitch) {

    /** Upper bound for a cue's volume. */
    public static final float MAX_VOLUME = 0.85f;
    /** Cue pitch is clamped to {@code [0.5, 2.0]}. */
    public static final float MIN_PITCH = 0.5f;
    /**
     * Clamping happens in the compact constructor, so every cue, including copies from quieter,
     * stays within these bounds.
     */
    public static final float MAX_PITCH = 2.0f;

    public SpellAudioCue {
        Objects.requireNonNull(sound, "Cue sound cannot be null");
        // Volume is clamped to [0, 0.85]; e.g. 1.2 becomes 0.85 and -0.1 becomes 0.
        volume = Math.max(0.0f, Math.min(MAX_VOLUME, volume));
        // Pitch outside [0.5, 2.0] is pulled to the nearest bound, e.g. 2.4 becomes 2.0.
        pitch = Math.max(MIN_PITCH, Math.min(MAX_PITCH, pitch));
    }

    /** Scaled copy for quieter layering. */
    @Nonnull
    public SpellAudioCue quieter(float factor) {
        // A negative factor is treated as 0, which yields a silent cue instead of a negative
        // volume; the result is clamped again by the constructor.
        return new SpellAudioCue(sound, volume * Math.max(0.0f, factor), pitch);
    }
}
