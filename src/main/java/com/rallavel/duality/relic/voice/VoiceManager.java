package com.rallavel.duality.relic.voice;

import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.relic.DialogueDB;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Manages voice playback with queue, priority, and cooldowns.
 *
 * Ensures only one voice at a time per player, handles interruptions
 * based on priority, and applies category-specific cooldowns.
 */
public final class VoiceManager {

    // Current active voice per player
    private static final Map<UUID, ActiveVoice> activeVoice       = new HashMap<>();
    // Cooldown per player per category
    private static final Map<UUID, Map<VoiceCategory, Long>> cooldowns = new HashMap<>();
    // Pending queue per player (max 5 entries)
    private static final Map<UUID, Deque<VoiceRequest>> queues    = new HashMap<>();
    // First profile used per player
    private static final Map<UUID, VoiceProfile> profiles = new HashMap<>();

    private VoiceManager() {}

    /**
     * Requests a voice whisper using the default Duality profile.
     *
     * @param player  the player to receive the whisper
     * @param trigger the dialogue trigger to voice
     */
    public static void request(ServerPlayer player, DialogueDB.Trigger trigger) {
        request(player, trigger, VoiceProfile.duality());
    }

    /**
     * Sound-based voice whisper.
     * Plays the event's sound + sendWhisper text.
     * Priority system decides interruption; queue capacity 5.
     *
     * @param player  the player to receive the voice
     * @param trigger the dialogue trigger
     * @param profile the voice profile
     */
    public static void request(ServerPlayer player, DialogueDB.Trigger trigger, VoiceProfile profile) {
        // Player UUID keys all four per-player maps, so state survives as long as these static
        // maps hold the entry.
        UUID pid = player.m_20148_();

        // Remember the first profile seen for this player
        profiles.putIfAbsent(pid, profile);

        VoiceEvent event = profile.getVoiceEvent(trigger);
        if (event == null) return; // No voice for this trigger

        // All timing uses world game time in ticks, so cooldowns compare against getCooldownTicks,
        // not milliseconds.
        long now = player.m_9236_().m_46467_();

        // Check category cooldown
        if (isOnCooldown(pid, event.getCategory(), now)) return;

        // Check global cooldown (short bridge)
        ActiveVoice current = activeVoice.get(pid);
        // Measured from when the current voice started; with the default profile, 400 ticks, any
        // request within that window is dropped even if it has higher priority.
        if (current != null && (now - current.startedAt) < profile.getGlobalCooldownTicks()) {
            return;
        }

        // Picking the line before the queue decision means a queued request keeps the text chosen
        // at request time.
        String line = DialogueDB.getRandom(trigger);
        if (line == null) return;

        VoiceRequest request = new VoiceRequest(line, event, now);

        // If no active voice, play immediately
        if (current == null) {
            playNow(player, request);
            return;
        }

        // If higher priority, interrupt
        if (event.getPriority().canInterrupt(current.event.getPriority())) {
            playNow(player, request);
            return;
        }

        // Otherwise add to queue (max 5)
        Deque<VoiceRequest> queue = queues.computeIfAbsent(pid, k -> new ArrayDeque<>());
        // Capacity 5; a sixth waiting request is silently discarded rather than evicting an older
        // one.
        if (queue.size() < 5) {
            queue.addLast(request);
        }
    }

    /**
     * Ticks the voice system for a player.
     * Clears finished voices and plays next from queue.
     *
     * @param player the player to tick for
     */
    public static void tick(ServerPlayer player) {
        UUID pid = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        // Check if current voice has finished
        ActiveVoice current = activeVoice.get(pid);
        if (current != null) {
            // Fixed 60 ticks for every clip; a voice counts as active until more than 60 ticks
            // have passed, regardless of the sound's real length.
            long duration = 60L; // ~3 seconds rough estimate for voice clip
            if ((now - current.startedAt) > duration) {
                activeVoice.remove(pid);
                current = null;
            }
        }

        // Play next from queue if idle
        if (current == null) {
            Deque<VoiceRequest> queue = queues.get(pid);
            if (queue != null && !queue.isEmpty()) {
                // At most one queued request starts per tick, in arrival order; queued requests
                // are not rechecked against cooldowns.
                VoiceRequest next = queue.pollFirst();
                playNow(player, next);
            }
        }
    }

    private static void playNow(ServerPlayer player, VoiceRequest request) {
        UUID pid = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        // Set cooldown
        cooldowns.computeIfAbsent(pid, k -> new EnumMap<>(VoiceCategory.class))
            .put(request.event.getCategory(), now);

        // Mark as active
        activeVoice.put(pid, new ActiveVoice(request.event, now));

        // Play the event's sound at the player's position, volume 0.3
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            request.event.getSound(), SoundSource.PLAYERS,
            0.3f, 1.0f);

        // Send chat whisper for visual feedback
        ModNetwork.sendWhisper(player, request.line);

        // Particles around the player
        for (int i = 0; i < 6; i++) {
            // Offsets spread ±0.25 blocks horizontally and 0 to 1.6 blocks upward around the
            // player's feet.
            double ox = (player.m_217043_().m_188500_() - 0.5) * 0.5;
            double oy = player.m_217043_().m_188500_() * 1.6;
            double oz = (player.m_217043_().m_188500_() - 0.5) * 0.5;
            player.m_284548_().m_8767_(
                ParticleTypes.f_123810_,
                player.m_20185_() + ox, player.m_20186_() + oy, player.m_20189_() + oz,
                1, 0.0, 0.01, 0.0, 0.0);
        }
    }

    private static boolean isOnCooldown(UUID pid, VoiceCategory category, long now) {
        Map<VoiceCategory, Long> map = cooldowns.get(pid);
        if (map == null) return false;
        Long last = map.get(category);
        if (last == null) return false;
        // Example: COMBAT last played at tick 100 blocks until tick 130; at 130 the difference
        // equals 30 and the category is free again.
        return (now - last) < category.getCooldownTicks();
    }

    // ═════════════════════════════════════════════════════════════
    // INTERNAL CLASSES
    // ═════════════════════════════════════════════════════════════

    private static class VoiceRequest {
        final String line;
        final VoiceEvent event;
        /**
         * Stored at request time but never read in this class.
         */
        final long requestedAt;

        VoiceRequest(String line, VoiceEvent event, long requestedAt) {
            this.line = line;
            this.event = event;
            this.requestedAt = requestedAt;
        }
    }

    private static class ActiveVoice {
        final VoiceEvent event;
        final long startedAt;

        ActiveVoice(VoiceEvent event, long startedAt) {
            this.event = event;
            this.startedAt = startedAt;
        }
    }
}
