package com.rallavel.duality.client.sound;

import com.rallavel.duality.Duality;
import com.rallavel.duality.sound.SoundCategory;
import com.rallavel.duality.sound.SoundContext;
import com.rallavel.duality.sound.SoundProfile;
import com.rallavel.duality.sound.SoundRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central client-side sound renderer — the public API for all managed sound playback.
 * <p>
 * All sounds are played through this system which:
 * <ul>
 *   <li>Routes to the correct channel (music, voice, SFX)</li>
 *   <li>Enforces voice interruption and voice queueing</li>
 *   <li>Runs music crossfades</li>
 *   <li>Shows subtitles for voice lines</li>
 * </ul>
 *
 * Usage:
 * <pre>
 *   SoundRenderer.play(profile, context);
 *   SoundRenderer.crossfade(newMusic, context);
 *   SoundRenderer.playVoice(profile, context, dialogueLine);
 * </pre>
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class SoundRenderer {

    private static final MusicChannel music    = new MusicChannel();
    private static final SubtitleRenderer subtitles = new SubtitleRenderer();
    private static final VoiceChannel voice    = new VoiceChannel(subtitles);
    private static final SFXChannel sfx        = new SFXChannel();
    private static boolean initialized = false;

    private SoundRenderer() {}

    // ===== Public API =====

    /**
     * Play a sound profile through the appropriate channel.
     * Thread-safe — always dispatches to client thread.
     */
    public static void play(SoundProfile profile, SoundContext context) {
        // Every entry point reschedules itself onto the client thread, because the channels keep
        // plain unsynchronised state.
        if (!Minecraft.m_91087_().m_18695_()) {
            Minecraft.m_91087_().execute(() -> play(profile, context));
            return;
        }
        ensureInit();

        // BOSS shares the music channel and RELIC shares the voice channel, so playing one
        // replaces or queues behind the other of its pair.
        switch (profile.getCategory()) {
            case MUSIC, BOSS -> {
                music.play(profile, context);
                // Caching happens after playback is started, so the profile is findable by id even
                // if it was never registered.
                SoundCache.cacheProfile(profile);
            }
            case VOICE, RELIC -> {
                // Subtitle text comes from the context's "dialogue_line" metadata, if any.
                String line = context.getMetadata("dialogue_line", String.class);
                // A missing line becomes an empty string, so the subtitle still shows for its
                // minimum time, just with no text.
                voice.playVoice(profile, context, line != null ? line : "");
            }
            default -> sfx.play(profile, context);
        }
    }

    /**
     * Play a voice line with explicit subtitle text.
     */
    public static void playVoice(SoundProfile profile, SoundContext context,
                                  String dialogueLine) {
        if (!Minecraft.m_91087_().m_18695_()) {
            Minecraft.m_91087_().execute(() -> playVoice(profile, context, dialogueLine));
            return;
        }
        ensureInit();
        voice.playVoice(profile, context, dialogueLine);
    }

    /**
     * Stop a sound by profile id on the SFX channel.
     */
    public static void stop(ResourceLocation profileId) {
        if (!Minecraft.m_91087_().m_18695_()) {
            Minecraft.m_91087_().execute(() -> stop(profileId));
            return;
        }
        // Only the SFX channel is searched, so music or voice started under this id keeps playing.
        sfx.stop(profileId.toString());
    }

    /**
     * Stop all sounds of a category (e.g. "stop all voice").
     */
    public static void stopCategory(SoundCategory category) {
        if (!Minecraft.m_91087_().m_18695_()) {
            Minecraft.m_91087_().execute(() -> stopCategory(category));
            return;
        }
        switch (category) {
            // Stopping either MUSIC or BOSS stops the whole music channel, and stopping VOICE or
            // RELIC also drops the queued lines and the subtitle.
            case MUSIC, BOSS -> music.stop();
            case VOICE, RELIC -> voice.interrupt();
            default -> sfx.stopCategory(category);
        }
    }

    /**
     * Trigger a music crossfade to a new track.
     */
    public static void crossfade(SoundProfile toTrack, SoundContext context) {
        if (!Minecraft.m_91087_().m_18695_()) {
            Minecraft.m_91087_().execute(() -> crossfade(toTrack, context));
            return;
        }
        ensureInit();
        music.crossfade(toTrack, context);
        SoundCache.cacheProfile(toTrack);
    }

    /**
     * Pause the music and SFX channels.
     */
    public static void pauseAll() {
        // Voice is left running here, and these calls do not hop to the client thread the way the
        // play methods do.
        music.pause();
        sfx.pauseAll();
    }

    /**
     * Resume the music and SFX channels.
     */
    public static void resumeAll() {
        music.resume();
        sfx.resumeAll();
    }

    /**
     * Stop everything immediately.
     */
    public static void shutdown() {
        music.stop();
        voice.interrupt();
        sfx.stopAll();
    }

    // ===== Client tick — drive all channels =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick on the END phase; without this check every channel would advance
        // twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        music.tick();
        voice.tick();
        sfx.tick();
        // Subtitles tick last, so a line hidden by voice.tick() is not counted down in the same
        // tick.
        subtitles.tick();
    }

    // ===== Init =====

    private static void ensureInit() {
        // Runs lazily on the first play; the flag is set before caching, so a profile that throws
        // while caching is not retried.
        if (initialized) return;
        initialized = true;
        // Pre-cache all profiles
        for (SoundProfile profile : SoundRegistry.getAll()) {
            SoundCache.cacheProfile(profile);
        }
        Duality.LOGGER.debug("SoundRenderer initialized: {} profiles cached",
                SoundCache.size());
    }

    // ===== Accessors for UI =====

    public static boolean isMusicPlaying() {
        return music.isPlaying();
    }

    public static boolean isCrossfading() {
        return music.isCrossfading();
    }

    public static boolean isVoicePlaying() {
        return voice.isPlaying();
    }

    public static int getSFXCount() {
        return sfx.getActiveCount();
    }

    public static SoundProfile getCurrentMusic() {
        ManagedSoundInstance track = music.getCurrentTrack();
        return track != null ? track.getProfile() : null;
    }

}
