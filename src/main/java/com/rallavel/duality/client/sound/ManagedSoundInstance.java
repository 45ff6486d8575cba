/*
 * Wraps one game SoundInstance with the profile and context it came from, a play state of PLAYING,
 * PAUSED or STOPPED, and a current and a target volume. start, stop, pause and resume pass the
 * instance to calls on mc.m_91106_() and record the new state. tick, which the owning channel
 * calls once per tick, moves the current volume toward the target and runs an optional countdown.
 * The static factory builds the game instance from a profile and context.
 */
package com.rallavel.duality.client.sound;

import com.rallavel.duality.sound.SoundCategory;
import com.rallavel.duality.sound.SoundContext;
import com.rallavel.duality.sound.SoundProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class ManagedSoundInstance {

    private final SoundProfile profile;
    private final SoundContext context;
    private final SoundInstance instance;
    private SoundState state;
    private int remainingTicks;
    private float currentVolume;
    private float targetVolume;

    public enum SoundState {
        PLAYING, PAUSED, STOPPED
    }

    public ManagedSoundInstance(SoundProfile profile, SoundContext context, SoundInstance instance) {
        this.profile = profile;
        this.context = context;
        this.instance = instance;
        // The state starts as PLAYING before start is called, so isActive is already true for a
        // new instance. A remainingTicks of -1 keeps the countdown in tick from ever running.
        this.state = SoundState.PLAYING;
        this.remainingTicks = -1;
        this.currentVolume = profile.getVolume();
        this.targetVolume = profile.getVolume();
    }

    public void start() {
        // start and resume make the same call on the instance, and so do stop and pause; only the
        // recorded state tells a paused sound from a stopped one.
        Minecraft.m_91087_().m_91106_().m_120367_(instance);
        state = SoundState.PLAYING;
    }

    public void stop() {
        Minecraft.m_91087_().m_91106_().m_120399_(instance);
        state = SoundState.STOPPED;
    }

    public void pause() {
        // The state checks make pause and resume no-ops when repeated or called out of order, and
        // a stopped sound cannot be resumed.
        if (state == SoundState.PLAYING) {
            Minecraft.m_91087_().m_91106_().m_120399_(instance);
            state = SoundState.PAUSED;
        }
    }

    public void resume() {
        if (state == SoundState.PAUSED) {
            Minecraft.m_91087_().m_91106_().m_120367_(instance);
            state = SoundState.PLAYING;
        }
    }

    /**
     * Only the target moves; tick then approaches it gradually, so a call with 0 does not drop the
     * current volume at once.
     */
    public void setVolume(float volume) {
        this.targetVolume = volume;
    }

    public void fadeVolume(float target, int ticks) {
        // A positive tick count is not used as a duration: it only sets the target, and tick's
        // fixed rate decides how long the change takes.
        if (ticks <= 0) {
            this.currentVolume = target;
            this.targetVolume = target;
        } else {
            this.targetVolume = target;
        }
    }

    public void tick() {
        // Paused and stopped sounds keep their current volume unchanged.
        if (state != SoundState.PLAYING) return;

        if (Math.abs(currentVolume - targetVolume) > 0.01f) {
            // Each tick closes 15% of the remaining gap, then snaps once the gap is within 0.01.
            // From 1.0 to 0, the gap is 0.85^n after n ticks and first falls below 0.01 at tick
            // 29, which then sets exactly 0.
            float lerpSpeed = 0.15f;
            currentVolume += (targetVolume - currentVolume) * lerpSpeed;
            if (Math.abs(currentVolume - targetVolume) < 0.01f) {
                currentVolume = targetVolume;
            }
        }

        // Looping profiles never count down. Stopping at zero makes isActive false, which lets a
        // channel prune the sound.
        if (!profile.isLoop() && remainingTicks > 0) {
            remainingTicks--;
            if (remainingTicks <= 0) {
                stop();
            }
        }
    }

    public SoundProfile getProfile() {
        return profile;
    }

    public SoundContext getContext() {
        return context;
    }

    public SoundState getState() {
        return state;
    }

    public SoundInstance getMinecraftInstance() {
        return instance;
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    public float getTargetVolume() {
        return targetVolume;
    }

    public boolean isActive() {
        return state == SoundState.PLAYING || state == SoundState.PAUSED;
    }

    public static SoundInstance createMinecraftInstance(SoundProfile profile, SoundContext context) {
        // Without a context position the sound plays relative to the listener with no falloff.
        BlockPos pos = context.getPosition();
        boolean relative = pos == null;
        // Positioned sounds sit at the block center with linear attenuation, and a relative sound
        // gets coordinates 0, 0, 0. The random source comes from the loaded level, or is a new one
        // when no level is loaded.
        SoundSource source = mapCategory(profile.getCategory());
        RandomSource random = Minecraft.m_91087_().f_91073_ != null
                ? Minecraft.m_91087_().f_91073_.m_213780_()
                : RandomSource.m_216327_();
        return new SimpleSoundInstance(profile.getId(), source,
                profile.getVolume(), profile.getPitch(), random,
                profile.isLoop(), 0, relative ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR,
                relative ? 0.0 : pos.m_123341_() + 0.5,
                relative ? 0.0 : pos.m_123342_() + 0.5,
                relative ? 0.0 : pos.m_123343_() + 0.5,
                relative);
    }

    private static SoundSource mapCategory(SoundCategory cat) {
        // A switch expression over the enum with no default: a new SoundCategory constant fails to
        // compile until it is mapped here, and a null category throws NullPointerException.
        return switch (cat) {
            case MUSIC -> SoundSource.MUSIC;
            case AMBIENT -> SoundSource.AMBIENT;
            case COMBAT -> SoundSource.HOSTILE;
            case VOICE -> SoundSource.VOICE;
            case UI -> SoundSource.MASTER;
            case RELIC -> SoundSource.PLAYERS;
            case WORLD -> SoundSource.AMBIENT;
            case BOSS -> SoundSource.HOSTILE;
        };
    }
}
