package com.rallavel.duality.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

/**
 * Public API for sound playback from external code or commands.
 *
 * <p>All methods route through {@link SoundManager} which enforces
 * priority, cooldowns, and lifecycle rules.</p>
 */
public final class SoundAPI {

    private SoundAPI() {}

    /** Play a sound profile with a given context. Returns true if playback was accepted. */
    public static boolean play(SoundProfile profile, SoundContext context) {
        // No null check on the profile here, so a null profile fails inside the manager on its
        // first use of the profile's id.
        return SoundManager.play(profile, context);
    }

    /**
     * Play a sound by ID, looking up the profile from {@link SoundRegistry}.
     * Returns false if no profile is registered for that ID.
     */
    public static boolean play(ResourceLocation soundId, SoundContext context) {
        SoundProfile profile = SoundRegistry.get(soundId);
        // An unregistered ID is reported as a rejection without posting any event or touching
        // cooldowns.
        if (profile == null) return false;
        return SoundManager.play(profile, context);
    }

    /** Stop a sound by ID gracefully. */
    public static void stop(ResourceLocation soundId, String reason) {
        SoundManager.stop(soundId, reason);
    }

    /** Stop all sounds in a category gracefully. */
    public static void stopCategory(SoundCategory category, String reason) {
        SoundManager.stopCategory(category, reason);
    }

    /** Crossfade from current music to a new track. */
    public static void crossfade(SoundProfile toTrack, SoundContext context) {
        SoundManager.crossfade(toTrack, context);
    }

    /** Check if a specific sound is currently playing. */
    public static boolean isPlaying(ResourceLocation soundId) {
        return SoundManager.isPlaying(soundId);
    }

    /** Get the currently playing music profile. */
    public static SoundProfile getCurrentMusic() { return SoundManager.getCurrentMusic(); }

    /** Check if any sound in a category is playing. */
    public static boolean isCategoryPlaying(SoundCategory category) {
        return SoundManager.isCategoryPlaying(category);
    }

    // ── Convenience methods ─────────────────────────────────────────────────

    /**
     * Request voice playback for a dialogue event, fires a {@code SoundEvents.VoiceRequested}
     * event so other systems can react or cancel it.
     */
    public static boolean requestVoice(Player player, String voiceTag, String dialogueLine) {
        // With several voice profiles sharing a tag, which one is chosen depends on the registry
        // lookup.
        SoundProfile profile = SoundRegistry.findByCategoryAndTag(SoundCategory.VOICE, voiceTag);
        if (profile == null) return false;

        // Only the player is set, so listeners see no position, source entity or encounter for
        // voice requests.
        SoundContext ctx = SoundContext.builder()
                .player(player)
                .build();

        SoundEvents.VoiceRequested req = new SoundEvents.VoiceRequested(profile, ctx, dialogueLine);
        // Voice requests pass two cancelable gates: this VoiceRequested event, then the
        // SoundRequested event inside play, and either can reject.
        MinecraftForge.EVENT_BUS.post(req);
        if (req.isCanceled()) return false;

        return play(profile, ctx);
    }

    /** Play a boss music track with crossfade from any existing music. */
    public static boolean requestBossMusic(Player player, String bossTag) {
        SoundProfile profile = SoundRegistry.findByCategoryAndTag(SoundCategory.MUSIC, bossTag);
        if (profile == null) return false;

        SoundContext ctx = SoundContext.builder()
                .player(player)
                .build();

        // Always returns true once a profile is found, even if the new track is rejected by
        // cooldown or cancellation inside play.
        SoundManager.crossfade(profile, ctx);
        return true;
    }

    /** Play an ambient sound for a player. */
    public static boolean requestAmbient(Player player, String ambientTag) {
        SoundProfile profile = SoundRegistry.findByCategoryAndTag(SoundCategory.AMBIENT, ambientTag);
        if (profile == null) return false;

        SoundContext ctx = SoundContext.builder()
                .player(player)
                .build();

        // Ambient and combat requests skip any extra event and go straight to the manager's
        // cooldown and priority checks.
        return play(profile, ctx);
    }

    /** Play a combat sound effect. */
    public static boolean requestCombat(Player player, String combatTag) {
        SoundProfile profile = SoundRegistry.findByCategoryAndTag(SoundCategory.COMBAT, combatTag);
        if (profile == null) return false;

        SoundContext ctx = SoundContext.builder()
                .player(player)
                .build();

        return play(profile, ctx);
    }
}
