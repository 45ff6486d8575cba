package com.rallavel.duality.client.sound;

import com.rallavel.duality.Duality;
import com.rallavel.duality.sound.SoundContext;
import com.rallavel.duality.sound.SoundProfile;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Voice dialogue channel — one active line at a time with queueing.
 */
public class VoiceChannel {

    private ManagedSoundInstance currentVoice;
    private final Deque<QueuedVoice> queue = new ArrayDeque<>();
    private final SubtitleRenderer subtitles;

    /**
     * At most four lines wait; any further line sent while one plays is dropped silently.
     */
    private static final int MAX_QUEUE = 4;

    public VoiceChannel(SubtitleRenderer subtitles) {
        this.subtitles = subtitles;
    }

    /**
     * Play or queue a voice line.
     *
     * @param profile  the voice profile
     * @param context  position/context
     * @param dialogueLine  subtitle text
     */
    public void playVoice(SoundProfile profile, SoundContext context, String dialogueLine) {
        // A finished but not yet ticked voice counts as idle, so a new line starts immediately
        // instead of queuing.
        if (currentVoice != null && currentVoice.isActive()) {
            // Queue if current is playing
            if (queue.size() < MAX_QUEUE) {
                queue.addLast(new QueuedVoice(profile, context, dialogueLine));
                Duality.LOGGER.debug("VoiceChannel: queued {} (queue size={})",
                        profile.getId(), queue.size());
            }
            return;
        }

        doPlay(profile, context, dialogueLine);
    }

    private void doPlay(SoundProfile profile, SoundContext context, String dialogueLine) {
        // Overwrites currentVoice without stopping it; callers only reach here when the previous
        // line is absent or inactive.
        currentVoice = new ManagedSoundInstance(profile, context,
                ManagedSoundInstance.createMinecraftInstance(profile, context));
        currentVoice.start();

        // Show subtitle
        subtitles.show(context, dialogueLine, 80); // 4 seconds default

        Duality.LOGGER.debug("VoiceChannel: playing {} line={}",
                profile.getId(), dialogueLine);
    }

    /**
     * Interrupt current voice line and stop.
     */
    public void interrupt() {
        if (currentVoice != null && currentVoice.isActive()) {
            currentVoice.stop();
        }
        currentVoice = null;
        // The queue is dropped as well, so interrupting never advances to the next line.
        queue.clear();
        subtitles.hide();
    }

    /**
     * Drop all queued lines.
     */
    public void clearQueue() {
        queue.clear();
    }

    /**
     * Called every client tick.
     */
    public void tick() {
        if (currentVoice != null) {
            currentVoice.tick();
            if (!currentVoice.isActive()) {
                currentVoice = null;
                // Hide before starting the next line so its own subtitle is not cleared straight
                // after being shown.
                subtitles.hide();
                // Play next in queue
                QueuedVoice next = queue.pollFirst();
                if (next != null) {
                    doPlay(next.profile, next.context, next.dialogueLine);
                }
            }
        }
    }

    public boolean isPlaying() {
        return currentVoice != null && currentVoice.isActive();
    }

    public int getQueueSize() {
        return queue.size();
    }

    private record QueuedVoice(SoundProfile profile, SoundContext context, String dialogueLine) {}
}
