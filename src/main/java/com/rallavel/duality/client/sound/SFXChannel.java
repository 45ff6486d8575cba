/*
 * Plays sound effects keyed by the string form of their profile id, keeping at most one instance
 * per id in a concurrent map. Playing an id that is already active stops the old instance and
 * replaces it. tick updates every instance and prunes those no longer active, while the stop
 * methods remove entries directly.
 */
package com.rallavel.duality.client.sound;

import com.rallavel.duality.Duality;
import com.rallavel.duality.sound.SoundCategory;
import com.rallavel.duality.sound.SoundContext;
import com.rallavel.duality.sound.SoundProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SFXChannel {

    private final Map<String, ManagedSoundInstance> active = new ConcurrentHashMap<>();

    public SFXChannel() {}

    public void play(SoundProfile profile, SoundContext context) {
        // Keys are profile.getId().toString(), so stop and isPlaying must be given the id in that
        // same string form.
        String key = profile.getId().toString();

        ManagedSoundInstance existing = active.get(key);
        // Replaying restarts rather than layers: the running instance is stopped before the new
        // one takes its key.
        if (existing != null && existing.isActive()) {
            existing.stop();
        }

        ManagedSoundInstance instance = new ManagedSoundInstance(
                profile, context,
                ManagedSoundInstance.createMinecraftInstance(profile, context));
        instance.start();

        active.put(key, instance);
        Duality.LOGGER.debug("SFXChannel: played {} cat={}", profile.getId(), profile.getCategory());
    }

    public void stop(String profileId) {
        ManagedSoundInstance instance = active.remove(profileId);
        if (instance != null && instance.isActive()) {
            instance.stop();
        }
    }

    public void stopCategory(SoundCategory category) {
        // Keys are gathered first, then stopped through stop, which also removes each one from the
        // map.
        List<String> toRemove = new ArrayList<>();
        for (Map.Entry<String, ManagedSoundInstance> entry : active.entrySet()) {
            if (entry.getValue().getProfile().getCategory() == category) {
                toRemove.add(entry.getKey());
            }
        }
        for (String key : toRemove) {
            stop(key);
        }
    }

    public void stopAll() {
        for (String key : new ArrayList<>(active.keySet())) {
            stop(key);
        }
    }

    public void pauseAll() {
        // Paused instances still count as active, so tick keeps them in the map until they are
        // resumed or stopped.
        for (ManagedSoundInstance instance : active.values()) {
            if (instance.isActive()) {
                instance.pause();
            }
        }
    }

    public void resumeAll() {
        for (ManagedSoundInstance instance : active.values()) {
            if (instance.getState() == ManagedSoundInstance.SoundState.PAUSED) {
                instance.resume();
            }
        }
    }

    public void tick() {
        List<String> finished = new ArrayList<>();
        // An instance whose countdown ends during its own tick becomes inactive and is removed
        // after the loop.
        for (Map.Entry<String, ManagedSoundInstance> entry : active.entrySet()) {
            entry.getValue().tick();
            if (!entry.getValue().isActive()) {
                finished.add(entry.getKey());
            }
        }
        for (String key : finished) {
            active.remove(key);
        }
    }

    public void cleanup() {
        // Prunes inactive entries without ticking the rest.
        active.values().removeIf(instance -> !instance.isActive());
    }

    public boolean isPlaying(String profileId) {
        ManagedSoundInstance instance = active.get(profileId);
        return instance != null && instance.isActive();
    }

    /**
     * Counts every stored entry, paused ones included.
     */
    public int getActiveCount() {
        return active.size();
    }
}
