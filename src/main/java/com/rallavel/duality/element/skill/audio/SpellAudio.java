package com.rallavel.duality.element.skill.audio;

import com.rallavel.duality.element.skill.ElementSkill;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Plays the vanilla-sound foundation for a skill: a layered, themed chord at each of
 * the three cast moments (charge / release / pulse).
 *
 * <ol>
 *   <li>{@link #playCharge} — the wind-up begins</li>
 *   <li>{@link #playRelease} — the binding cast fires (the spell's stamp)</li>
 *   <li>{@link #playPulse} — the cadence tick / periodic hit</li>
 * </ol>
 *
 * <p>Tier comes from the skill's tags ({@link SpellAudioTier}); element from
 * {@link ElementSkill#getElementId}. The library supplies the chord; this class only
 * resolves sound ids and plays each layer at the given position. Silent when no chord
 * is authored.
 */
public final class SpellAudio {

    // Pulses repeat; attenuate the whole chord for that moment.
    private static final float PULSE_ATTENUATION = 0.75f;

    private SpellAudio() { }

    /**
     * Starts the wind-up chord at full authored volume; returns false when nothing was played.
     */
    public static boolean playCharge(@Nonnull ServerLevel level, @Nonnull Vec3 at, @Nullable ElementSkill skill) {
        return play(level, at, skill, SpellAudioLibrary.Moment.CHARGE, 1.0f);
    }

    public static boolean playRelease(@Nonnull ServerLevel level, @Nonnull Vec3 at, @Nullable ElementSkill skill) {
        return play(level, at, skill, SpellAudioLibrary.Moment.RELEASE, 1.0f);
    }

    /**
     * Pulses fire repeatedly, so every layer is scaled by 0.75, e.g. a 0.30 cue plays at 0.225.
     */
    public static boolean playPulse(@Nonnull ServerLevel level, @Nonnull Vec3 at, @Nullable ElementSkill skill) {
        return play(level, at, skill, SpellAudioLibrary.Moment.PULSE, PULSE_ATTENUATION);
    }

    /**
     * Returns true only if at least one layer resolved to a registered sound event and was played.
     */
    private static boolean play(
        @Nonnull ServerLevel level,
        @Nonnull Vec3 at,
        @Nullable ElementSkill skill,
        @Nonnull SpellAudioLibrary.Moment moment,
        float volumeScale
    ) {
        if (skill == null) return false;
        SpellAudioTier tier = SpellAudioTier.of(skill);
        // Charm-tier skills play no audio.
        if (tier == SpellAudioTier.CHARM) return false;

        List<SpellAudioCue> chord = SpellAudioLibrary.chord(skill.getElementId(), tier, moment);
        // A missing chord and an empty chord both count as silence rather than an error.
        if (chord == null || chord.isEmpty()) return false;

        boolean played = false;
        for (SpellAudioCue c : chord) {
            // An id with no registered event is skipped, so the other layers of the chord still
            // play.
            SoundEvent event = BuiltInRegistries.f_256894_.m_7745_(c.sound()); // SOUND_EVENT registry
            if (event == null) continue;
            // The null player means the sound is sent to all nearby listeners, the caster
            // included.
            level.m_6263_(
                null,
                at.f_82479_, at.f_82480_, at.f_82481_,
                event,
                SoundSource.PLAYERS,
                c.volume() * volumeScale,
                c.pitch()
            );
            // Set per layer, so a chord whose ids all fail to resolve still reports false.
            played = true;
        }
        return played;
    }
}
