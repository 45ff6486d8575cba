package com.rallavel.duality.sound;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.codex.CodexEvents;
import com.rallavel.duality.combat.CombatEvents;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.loot.LootEvents;
import com.rallavel.duality.presence.PresenceEvents;
import com.rallavel.duality.worldevent.WorldEventEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Core sound manager that enforces priorities, cooldowns,
 * cancellation, and sound lifecycle.
 *
 * <h3>Rules enforced</h3>
 * <ol>
 *   <li><b>Cooldown:</b> A sound on cooldown cannot be replayed.</li>
 *   <li><b>Priority ducking:</b> Lower-priority playing sounds are notified
 *       via {@link SoundEvents.SoundInterrupted} when a higher-priority sound plays.</li>
 *   <li><b>Cancellation:</b> Listeners can cancel {@link SoundEvents.SoundRequested}
 *       to keep {@link #play(SoundProfile, SoundContext)} from accepting a sound.</li>
 *   <li><b>Music tracking:</b> The latest music track is tracked as current music.
 *       {@link #crossfade(SoundProfile, SoundContext)} stops it before starting the next one.</li>
 *   <li><b>Stop cleanup:</b> All sounds stopped on server stop.</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class SoundManager {

    /** Currently playing sounds. */
    static final Map<ResourceLocation, ActiveSound> playing = new ConcurrentHashMap<>();

    /** Sound IDs on cooldown: soundId → tickExpiry. */
    static final Map<ResourceLocation, Long> cooldowns = new ConcurrentHashMap<>();

    /** Active music track. */
    static volatile ActiveSound currentMusic;

    /** Pending music track. */
    static volatile SoundProfile pendingMusic;

    private SoundManager() {}

    // ── Core play / stop ────────────────────────────────────────────────────

    /**
     * Request playback of a sound.
     * <ul>
     *   <li>Checks cooldown — rejected if still active.</li>
     *   <li>Rejected if the same sound is playing and not interruptible.</li>
     *   <li>Fires {@link SoundEvents.SoundRequested} so other systems can inspect or cancel.</li>
     *   <li>Notifies lower-priority playing sounds of the interruption.</li>
     *   <li>Registers the sound and fires {@link SoundEvents.SoundStarted}.</li>
     * </ul>
     *
     * @return true if the sound was accepted and playing.
     */
    public static boolean play(SoundProfile profile, SoundContext context) {
        // Ticks come from wall-clock milliseconds divided by 50, since 20 ticks per second gives
        // 50 ms per tick. Server lag or pauses therefore do not stretch cooldowns. At 1,000,000 ms
        // the tick is 20,000.
        long now = System.currentTimeMillis() / 50;

        // Cooldown check
        Long cooldownEnd = cooldowns.get(profile.getId());
        // The cooldown runs until its end tick, and playback is allowed again on that exact tick.
        // Expired entries are never removed here, only overwritten.
        if (cooldownEnd != null && now < cooldownEnd) {
            return false;
        }

        // Same sound already playing
        ActiveSound existing = playing.get(profile.getId());
        // A sound whose ID is already playing can restart only if it is interruptible. Other
        // sounds with different IDs are never blocked by this check.
        if (existing != null && !profile.isInterruptible()) {
            return false; // This sound can't be preempted
        }

        // Fire requested event (cancelable)
        SoundEvents.SoundRequested request = new SoundEvents.SoundRequested(profile, context);
        // Listeners run before any state changes, so cancelling leaves playing, cooldowns and
        // current music untouched.
        MinecraftForge.EVENT_BUS.post(request);
        if (request.isCanceled()) {
            return false;
        }

        // Notify all lower-priority sounds of the interruption
        for (ActiveSound as : playing.values()) {
            // Ducking needs a strictly higher level, so an equal priority never interrupts. Any
            // entry with the same ID is still in the map and is notified too.
            if (profile.getPriority().ducks(as.profile.getPriority())) {
                MinecraftForge.EVENT_BUS.post(
                        new SoundEvents.SoundInterrupted(as.profile, profile, context));
            }
        }

        // Start the sound
        ActiveSound as = new ActiveSound(profile, context, now);
        // Replaces any entry with the same ID, without posting SoundStopped for the replaced
        // sound.
        playing.put(profile.getId(), as);

        // Apply cooldown
        if (profile.getCooldownTicks() > 0) {
            // Example: a cooldown of 40 ticks started at tick 20,000 ends at 20,040. A zero or
            // negative cooldown leaves any earlier entry in place.
            cooldowns.put(profile.getId(), now + profile.getCooldownTicks());
        }

        // Music tracking
        if (profile.getCategory() == SoundCategory.MUSIC) {
            // The latest accepted music becomes current even when it is started through play
            // rather than crossfade. The earlier track stays in playing.
            currentMusic = as;
        }

        MinecraftForge.EVENT_BUS.post(new SoundEvents.SoundStarted(profile, context));

        Duality.LOGGER.debug("Sound played: {} cat={} pri={}",
                profile.getId(), profile.getCategory(), profile.getPriority());

        return true;
    }

    /** Stop a specific sound by ID. */
    public static void stop(ResourceLocation soundId, String reason) {
        ActiveSound as = playing.remove(soundId);
        if (as != null) {
            // Current music is cleared only when its ID matches, so stopping other sounds keeps
            // it.
            if (currentMusic != null && currentMusic.profile.getId().equals(soundId)) {
                currentMusic = null;
            }
            MinecraftForge.EVENT_BUS.post(
                    new SoundEvents.SoundStopped(as.profile, as.context, reason));
        }
    }

    /** Stop all sounds in a given category. */
    public static void stopCategory(SoundCategory category, String reason) {
        List<ResourceLocation> toRemove = new ArrayList<>();
        // IDs are collected first and removed after, so the map is not changed while it is being
        // iterated.
        for (Map.Entry<ResourceLocation, ActiveSound> entry : playing.entrySet()) {
            if (entry.getValue().profile.getCategory() == category) {
                toRemove.add(entry.getKey());
            }
        }
        for (ResourceLocation id : toRemove) {
            stop(id, reason);
        }
    }

    /** Stop all active sounds. Used on server stop. */
    public static void stopAll(String reason) {
        // The key set is copied before stop removes entries from it.
        for (ResourceLocation id : new ArrayList<>(playing.keySet())) {
            stop(id, reason);
        }
        // Current music is cleared even if its entry was already gone from playing.
        currentMusic = null;
    }

    // ── Music transitions ───────────────────────────────────────────────────

    /**
     * Request a music crossfade to a new track.
     * <ul>
     *   <li>Fires {@link SoundEvents.MusicTransition} if music is playing.</li>
     *   <li>Stops the current music track.</li>
     *   <li>Plays the new track.</li>
     * </ul>
     */
    public static void crossfade(SoundProfile toTrack, SoundContext context) {
        SoundProfile fromTrack = currentMusic != null ? currentMusic.profile : null;

        if (fromTrack != null) {
            MinecraftForge.EVENT_BUS.post(
                    new SoundEvents.MusicTransition(fromTrack, toTrack, context));
            // The old track is stopped before play, so a same-ID track is not blocked by the
            // not-interruptible check.
            stop(fromTrack.getId(), "crossfade-out");
        }

        // Start the new track
        play(toTrack, context);

        // The from value is the profile or null, not its ID.
        Duality.LOGGER.debug("Music crossfade: {} → {}", fromTrack, toTrack.getId());
    }

    // ── Query ───────────────────────────────────────────────────────────────

    /** Check if a specific sound is currently playing. */
    public static boolean isPlaying(ResourceLocation soundId) {
        return playing.containsKey(soundId);
    }

    /** Check if any sound in a category is playing. */
    public static boolean isCategoryPlaying(SoundCategory category) {
        return playing.values().stream()
                .anyMatch(as -> as.profile.getCategory() == category);
    }

    /** Get the current music track, or null. */
    public static SoundProfile getCurrentMusic() {
        return currentMusic != null ? currentMusic.profile : null;
    }

    // ── Event handlers ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBossSpawned(BossEvents.BossSpawned event) {
        // Start boss theme music
        SoundProfile music = SoundRegistry.findByCategoryAndTag(SoundCategory.MUSIC, "boss");
        if (music != null) {
            // Position is taken from the boss context, which therefore must not be null here.
            SoundContext ctx = SoundContext.builder()
                    .boss(event.getContext())
                    .position(event.getContext().getPosition())
                    .build();
            crossfade(music, ctx);
        }
    }

    @SubscribeEvent
    public static void onBossPhaseChanged(BossEvents.BossPhaseChanged event) {
        // Phase transition sound trigger: phase path "phase_2" gives the music tag "boss_phase_2"
        String phaseKey = "boss_" + event.getNewPhase().m_135815_();
        SoundProfile phaseMusic = SoundRegistry.findByCategoryAndTag(SoundCategory.MUSIC, phaseKey);
        if (phaseMusic != null) {
            SoundContext ctx = SoundContext.builder()
                    .boss(event.getContext())
                    .build();
            crossfade(phaseMusic, ctx);
        }
    }

    @SubscribeEvent
    public static void onBossEnraged(BossEvents.BossEnraged event) {
        // Enraged music variant
        SoundProfile enrageMusic = SoundRegistry.findByCategoryAndTag(
                SoundCategory.MUSIC, "enraged");
        if (enrageMusic != null) {
            SoundContext ctx = SoundContext.builder()
                    .boss(event.getContext())
                    .build();
            crossfade(enrageMusic, ctx);
        }
    }

    @SubscribeEvent
    public static void onBossDefeated(BossEvents.BossDefeated event) {
        // Victory motif
        SoundProfile victory = SoundRegistry.findByCategoryAndTag(
                SoundCategory.MUSIC, "victory");
        if (victory != null) {
            SoundContext ctx = SoundContext.builder()
                    .boss(event.getContext())
                    .build();
            crossfade(victory, ctx);
        }
    }

    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        // Combat music
        SoundProfile combat = SoundRegistry.findByCategoryAndTag(SoundCategory.MUSIC, "combat");
        if (combat != null) {
            SoundContext ctx = SoundContext.builder()
                    .encounter(event.getContext())
                    .position(event.getContext().getOrigin())
                    .build();
            crossfade(combat, ctx);
        }
    }

    @SubscribeEvent
    public static void onEncounterEnded(EncounterEvents.Ended event) {
        // Return to ambient music
        SoundProfile ambient = SoundRegistry.findByCategoryAndTag(SoundCategory.MUSIC, "ambient");
        if (ambient != null) {
            SoundContext ctx = SoundContext.builder()
                    .encounter(event.getContext())
                    .build();
            crossfade(ambient, ctx);
        }
    }

    @SubscribeEvent
    public static void onPresenceCreated(PresenceEvents.Created event) {
        // Presence ambience, only from the third presence level upward
        if (event.getContext().getLevel().ordinal() < 2) return;
        SoundProfile ambient = SoundRegistry.findByCategoryAndTag(
                SoundCategory.AMBIENT, "presence");
        if (ambient != null) {
            SoundContext ctx = SoundContext.builder()
                    .position(event.getContext().getOrigin())
                    .presenceLevel(new ResourceLocation("duality",
                            event.getContext().getLevel().name().toLowerCase()))
                    .build();
            play(ambient, ctx);
        }
    }

    @SubscribeEvent
    public static void onDecisionChosen(CombatEvents.DecisionChosen event) {
        // React to combat decisions — play associated sound
        SoundProfile attackSound = SoundRegistry.findByCategoryAndTag(
                SoundCategory.COMBAT, event.getDecision().getDecisionType().m_135815_());
        if (attackSound != null) {
            SoundContext ctx = SoundContext.builder()
                    .combatProfile(event.getProfile())
                    .build();
            play(attackSound, ctx);
        }
    }

    @SubscribeEvent
    public static void onLootGenerated(LootEvents.LootGenerated event) {
        // Reward chime
        SoundProfile reward = SoundRegistry.findByCategoryAndTag(SoundCategory.UI, "loot");
        if (reward != null) {
            play(reward, SoundContext.builder()
                    .putMetadata("loot_id", event.getLootResult().getDefinition().getLootId().toString())
                    .build());
        }
    }

    @SubscribeEvent
    public static void onDiscoveryUnlocked(CodexEvents.DiscoveryUnlocked event) {
        // Codex discovery chime
        SoundProfile chime = SoundRegistry.findByCategoryAndTag(SoundCategory.UI, "codex_discovery");
        if (chime != null) {
            play(chime, SoundContext.builder()
                    .putMetadata("entry_id", event.getEntry().getEntryId())
                    .build());
        }
    }

    @SubscribeEvent
    public static void onWorldEventStarted(WorldEventEvents.Started event) {
        // World event background ambience
        SoundProfile ambient = SoundRegistry.findByCategoryAndTag(SoundCategory.WORLD, "event");
        if (ambient != null) {
            SoundContext ctx = SoundContext.builder()
                    .worldEvent(event.getContext().getEventType())
                    .position(event.getContext().getCenter())
                    .build();
            play(ambient, ctx);
        }
    }

    @SubscribeEvent
    public static void onWorldEventEnded(WorldEventEvents.Ended event) {
        // Stop event-specific ambience
        stopCategory(SoundCategory.WORLD, "world_event_ended");
    }

    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        stopAll("Server stopping");
        // Cooldowns are cleared after stopping, so the next server start has no carried-over
        // cooldowns.
        cooldowns.clear();
    }

    // ── Internal ────────────────────────────────────────────────────────────

    /** Internal state tracking for a playing sound. */
    static class ActiveSound {
        final SoundProfile profile;
        final SoundContext context;
        /**
         * Stored in the same wall-clock tick units used for cooldowns.
         */
        final long startedAt;

        ActiveSound(SoundProfile profile, SoundContext context, long startedAt) {
            this.profile = profile;
            this.context = context;
            this.startedAt = startedAt;
        }
    }
}
