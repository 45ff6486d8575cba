/*
 * Plays one music track at a time and moves between tracks with a CrossfadeController. play hands
 * the current and new tracks to the fade, whose callback makes the new track current when the fade
 * ends. tick drives the fade and then the current track, and must be called every client tick for
 * either to progress.
 */
package com.rallavel.duality.client.sound;

import com.rallavel.duality.Duality;
import com.rallavel.duality.sound.SoundContext;
import com.rallavel.duality.sound.SoundProfile;

public class MusicChannel {

    private ManagedSoundInstance currentTrack;
    private final CrossfadeController crossfade = new CrossfadeController();
    private boolean paused;

    public MusicChannel() {}

    public void play(SoundProfile profile, SoundContext context) {
        ManagedSoundInstance newTrack = new ManagedSoundInstance(
                profile, context,
                ManagedSoundInstance.createMinecraftInstance(profile, context));

        // With no current track there is nothing to fade out, yet 10 is still passed, so the new
        // track starts and stays silent for the first 10 ticks.
        int fadeOut = currentTrack != null ? currentTrack.getProfile().getFadeOutTicks() : 10;
        int fadeIn = profile.getFadeInTicks();

        // Until this callback runs, currentTrack stays the old track, so getCurrentTrack and
        // isPlaying report it during the fade, and only it is ticked by this channel.
        crossfade.start(currentTrack, newTrack, fadeOut, fadeIn, () -> {
            currentTrack = newTrack;
            Duality.LOGGER.debug("MusicChannel: transition complete → {}", profile.getId());
        });

        if (currentTrack == null) {
            currentTrack = newTrack;
        }
    }

    public void crossfade(SoundProfile toTrack, SoundContext context) {
        play(toTrack, context);
    }

    public void stop() {
        // Cancelling first keeps a pending fade from later running its callback and reinstating a
        // track after stop.
        crossfade.cancel();
        if (currentTrack != null && currentTrack.isActive()) {
            currentTrack.stop();
        }
        currentTrack = null;
    }

    public void pause() {
        if (currentTrack != null && currentTrack.isActive()) {
            currentTrack.pause();
            paused = true;
        }
    }

    public void resume() {
        if (currentTrack != null && paused) {
            currentTrack.resume();
            paused = false;
        }
    }

    public void tick() {
        // The fade updates first, so a track that becomes current when the fade completes is
        // ticked in the same call.
        crossfade.update();
        if (currentTrack != null) {
            currentTrack.tick();
        }
    }

    public ManagedSoundInstance getCurrentTrack() {
        return currentTrack;
    }

    public boolean isPlaying() {
        return currentTrack != null && currentTrack.isActive();
    }

    public boolean isCrossfading() {
        return crossfade.isInProgress();
    }

    public boolean isPaused() {
        return paused;
    }
}
