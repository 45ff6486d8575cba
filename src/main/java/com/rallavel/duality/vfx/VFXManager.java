/*
 * Plays visual effects through the Forge event bus and keeps two shared maps: the effects
 * currently playing, by profile id, and the wall-clock time at which each profile may play again.
 * play() checks the cooldown, lets listeners cancel the request, announces ducking of weaker
 * effects in the same category, registers the effect, sets its cooldown, and then posts category
 * and start events. stop(), stopCategory() and interrupt() remove entries and post matching
 * events. Most subscriber hooks look up a profile by category and tag in VFXRegistry and pass it
 * to play(). The world-event-ended hook stops the WORLD category, and server shutdown stops
 * everything and clears all cooldowns.
 */
package com.rallavel.duality.vfx;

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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central orchestration for all Duality visual effects.
 *
 * <p>The VFXManager enforces per-category priority ducking (higher-priority
 * effects interrupt lower-priority ones) and cooldowns per profile.
 * All public system hooks are static @SubscribeEvent methods that fire
 * on the Forge event bus.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class VFXManager {

    /** Currently playing effects by profile ID. */
    static final Map<ResourceLocation, ActiveVFX> playing = new ConcurrentHashMap<>();

    /** Cooldown tracking per profile ID → system time in milliseconds when ready. */
    static final Map<ResourceLocation, Long> cooldowns = new ConcurrentHashMap<>();

    /**
     * No instances are made; all state and behaviour are static.
     */
    private VFXManager() {}

    // ── Play / Stop ─────────────────────────────────────────────────────────

    public static boolean play(VFXProfile profile, VFXContext context) {
        // Cooldown check
        Long cooldownEnd = cooldowns.get(profile.getId());
        // The check compares against System.currentTimeMillis, so cooldowns follow wall-clock
        // time, not game ticks. A missing entry means the profile was never given a cooldown or
        // the map was cleared. A refusal returns false without posting any event.
        if (cooldownEnd != null && System.currentTimeMillis() < cooldownEnd) {
            return false;
        }

        // Fire requested event (cancelable)
        VFXEvents.VFXRequested request = new VFXEvents.VFXRequested(profile, context);
        MinecraftForge.EVENT_BUS.post(request);
        // A cancelled request leaves playing and cooldowns untouched, so a cancelled effect starts
        // no cooldown.
        if (request.isCanceled()) return false;

        // Priority ducking: announce an interruption for every playing effect
        // of the same category that this profile outranks.
        for (ActiveVFX active : playing.values()) {
            // ducks() uses strictly greater, so HIGH announces the interruption of NORMAL or LOW
            // but not of another HIGH, and a profile never ducks an earlier run of itself. Ducked
            // effects are only announced here and stay in playing until stopped. Iteration over
            // the ConcurrentHashMap values is weakly consistent, so listeners that change playing
            // during these posts do not cause an exception.
            if (active.profile.getCategory() == profile.getCategory()
                    && profile.getPriority().ducks(active.profile.getPriority())) {
                MinecraftForge.EVENT_BUS.post(
                        new VFXEvents.VFXInterrupted(active.profile, profile, context));
            }
        }

        // Register active
        ActiveVFX av = new ActiveVFX(profile, context, System.currentTimeMillis());
        // Entries are keyed by profile id, so replaying an effect that is already playing
        // overwrites its entry and start time without posting VFXStopped for the earlier run.
        // Registering before the category and start events means listeners already see isPlaying
        // true.
        playing.put(profile.getId(), av);

        // Set cooldown (one tick = 50 ms)
        if (profile.getCooldownTicks() > 0) {
            // Worked example: 40 cooldown ticks give 40 × 50 = 2000 ms, so the profile is refused
            // for two seconds. The 50L forces long arithmetic.
            cooldowns.put(profile.getId(),
                    System.currentTimeMillis() + profile.getCooldownTicks() * 50L);
        }

        // Category-specific post
        switch (profile.getCategory()) {
            // Only SCREEN and CAMERA get an extra typed request; every other category goes
            // straight to VFXStarted.
            case SCREEN -> MinecraftForge.EVENT_BUS.post(
                    new VFXEvents.ScreenEffectRequested(profile, context));
            case CAMERA -> MinecraftForge.EVENT_BUS.post(
                    new VFXEvents.CameraShakeRequested(profile, context));
            default -> {}
        }

        // VFXStarted is posted last, after registration, the cooldown and any category request.
        MinecraftForge.EVENT_BUS.post(new VFXEvents.VFXStarted(profile, context));
        Duality.LOGGER.debug("VFX played: {} cat={} pri={}", profile.getId(), profile.getCategory(), profile.getPriority());
        return true;
    }

    /**
     * remove() returns null when the id is not playing, so a second stop of the same id posts
     * nothing. The event carries the profile and context that play() stored.
     */
    public static void stop(ResourceLocation vfxId, String reason) {
        ActiveVFX av = playing.remove(vfxId);
        if (av != null) {
            MinecraftForge.EVENT_BUS.post(new VFXEvents.VFXStopped(av.profile, av.context, reason));
        }
    }

    /**
     * Ids are gathered first and then each one goes through stop(), so every removed effect gets
     * its own VFXStopped with the same reason. An id that disappears in between is skipped by
     * stop()'s null check.
     */
    public static void stopCategory(VFXCategory category, String reason) {
        List<ResourceLocation> toRemove = new ArrayList<>();
        for (var entry : playing.entrySet()) {
            if (entry.getValue().profile.getCategory() == category) {
                toRemove.add(entry.getKey());
            }
        }
        for (ResourceLocation id : toRemove) {
            stop(id, reason);
        }
    }

    /**
     * This acts only on an effect that is playing. Listeners receive VFXInterrupted before
     * VFXStopped, and the stop reason is always "interrupted".
     */
    public static void interrupt(ResourceLocation vfxId, VFXProfile by, VFXContext context) {
        ActiveVFX av = playing.get(vfxId);
        if (av != null) {
            MinecraftForge.EVENT_BUS.post(new VFXEvents.VFXInterrupted(av.profile, by, context));
            stop(vfxId, "interrupted");
        }
    }

    public static boolean isPlaying(ResourceLocation vfxId) {
        return playing.containsKey(vfxId);
    }

    /**
     * This is a linear scan of all playing effects that returns true as soon as one matches.
     */
    public static boolean isCategoryActive(VFXCategory category) {
        return playing.values().stream().anyMatch(av -> av.profile.getCategory() == category);
    }

    // ── System Hooks ────────────────────────────────────────────────────────

    /** Boss spawned → aura. */
    @SubscribeEvent
    public static void onBossSpawned(BossEvents.BossSpawned event) {
        // findByCategoryAndTag returns the first matching profile in registration order, or null
        // when none is registered, in which case nothing plays.
        VFXProfile aura = VFXRegistry.findByCategoryAndTag(VFXCategory.AURA, "boss");
        if (aura != null) {
            VFXContext ctx = VFXContext.builder()
                    .boss(event.getContext())
                    .position(event.getContext().getPosition())
                    .dimension(event.getContext().getDimension())
                    .build();
            play(aura, ctx);
        }
    }

    /** Boss phase changed → area burst particles. */
    @SubscribeEvent
    public static void onBossPhaseChanged(BossEvents.BossPhaseChanged event) {
        // The phase key is boss_ plus the new phase's path (phase_2 gives boss_phase_2); an area
        // profile with that tag wins over the generic fallback.
        String phaseKey = "boss_" + event.getNewPhase().m_135815_();
        VFXProfile particles = VFXRegistry.findByCategoryAndTag(VFXCategory.AREA, phaseKey);
        if (particles == null) {
            particles = VFXRegistry.findByCategoryAndTag(VFXCategory.PARTICLE, "phase_transition");
        }
        if (particles != null) {
            // Unlike the spawn hook, this context carries no dimension.
            VFXContext ctx = VFXContext.builder()
                    .boss(event.getContext())
                    .position(event.getContext().getPosition())
                    .build();
            play(particles, ctx);
        }
    }

    /** Boss enraged → screen effect + camera shake. */
    @SubscribeEvent
    public static void onBossEnraged(BossEvents.BossEnraged event) {
        // The screen and camera lookups are independent: either may be missing, and each profile
        // that is found is played with its own fresh context. Inside play(), the SCREEN one then
        // posts ScreenEffectRequested and the CAMERA one posts CameraShakeRequested.
        VFXProfile screen = VFXRegistry.findByCategoryAndTag(VFXCategory.SCREEN, "enraged");
        if (screen != null) {
            VFXContext ctx = VFXContext.builder().boss(event.getContext()).build();
            play(screen, ctx);
        }
        VFXProfile shake = VFXRegistry.findByCategoryAndTag(VFXCategory.CAMERA, "enraged");
        if (shake != null) {
            VFXContext ctx = VFXContext.builder().boss(event.getContext()).build();
            play(shake, ctx);
        }
    }

    /** Encounter started → zone edges activated. */
    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        VFXProfile boundary = VFXRegistry.findByCategoryAndTag(VFXCategory.AREA, "encounter");
        if (boundary != null) {
            VFXContext ctx = VFXContext.builder()
                    .encounter(event.getContext())
                    .position(event.getContext().getOrigin())
                    .build();
            play(boundary, ctx);
        }
    }

    /** Presence created at a level of ordinal 2 or higher → aura activation. */
    @SubscribeEvent
    public static void onPresenceCreated(PresenceEvents.Created event) {
        // The cut-off is by ordinal, so it depends on the declaration order of the level enum.
        if (event.getContext().getLevel().ordinal() < 2) return; // Skip the two lowest levels
        VFXProfile aura = VFXRegistry.findByCategoryAndTag(VFXCategory.AURA, "presence");
        if (aura != null) {
            // The presence id is built from the level constant's name, lowercased with
            // Locale.ROOT, so a constant X_Y becomes duality:x_y whatever the server's default
            // locale is.
            VFXContext ctx = VFXContext.builder()
                    .position(event.getContext().getOrigin())
                    .presence(new ResourceLocation("duality", event.getContext().getLevel().name().toLowerCase(Locale.ROOT)))
                    .build();
            play(aura, ctx);
        }
    }

    /** Combat decision chosen → trail indicator. */
    @SubscribeEvent
    public static void onDecisionChosen(CombatEvents.DecisionChosen event) {
        // The trail tag is the decision type's m_135815_() value, so each decision type is matched
        // to the first TRAIL profile carrying that value as a tag.
        VFXProfile trail = VFXRegistry.findByCategoryAndTag(VFXCategory.TRAIL,
                event.getDecision().getDecisionType().m_135815_());
        if (trail != null) {
            VFXContext ctx = VFXContext.builder().combatProfile(event.getProfile()).build();
            play(trail, ctx);
        }
    }

    /** Loot generated → particle burst. */
    @SubscribeEvent
    public static void onLootGenerated(LootEvents.LootGenerated event) {
        VFXProfile beam = VFXRegistry.findByCategoryAndTag(VFXCategory.PARTICLE, "loot");
        if (beam != null) {
            // The context holds only the loot id, as a string in metadata, with no position.
            VFXContext ctx = VFXContext.builder()
                    .putMetadata("loot_id", event.getLootResult().getDefinition().getLootId().toString())
                    .build();
            play(beam, ctx);
        }
    }

    /** Codex discovery → glow/highlight UI. */
    @SubscribeEvent
    public static void onDiscoveryUnlocked(CodexEvents.DiscoveryUnlocked event) {
        VFXProfile glow = VFXRegistry.findByCategoryAndTag(VFXCategory.UI, "codex_discovery");
        if (glow != null) {
            VFXContext ctx = VFXContext.builder()
                    .putMetadata("entry_id", event.getEntry().getEntryId())
                    .build();
            play(glow, ctx);
        }
    }

    /** World event started → sky/ambient effects. */
    @SubscribeEvent
    public static void onWorldEventStarted(WorldEventEvents.Started event) {
        VFXProfile sky = VFXRegistry.findByCategoryAndTag(VFXCategory.WORLD, "event");
        if (sky != null) {
            VFXContext ctx = VFXContext.builder()
                    .worldEvent(event.getContext().getEventType())
                    .position(event.getContext().getCenter())
                    .build();
            play(sky, ctx);
        }
    }

    /** World event ended → stop world effects. */
    @SubscribeEvent
    public static void onWorldEventEnded(WorldEventEvents.Ended event) {
        // This stops every WORLD-category effect, including any not started by
        // onWorldEventStarted.
        stopCategory(VFXCategory.WORLD, "world_event_ended");
    }

    /** Server stopped → clean up all effects. */
    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // The loop iterates over a snapshot of the ids, and each one still goes through stop() so
        // listeners get VFXStopped with this reason. Cooldowns are cleared afterwards, so no
        // profile is blocked when playing resumes.
        for (ResourceLocation id : new ArrayList<>(playing.keySet())) {
            stop(id, "Server stopping");
        }
        cooldowns.clear();
    }

    // ── Inner ────────────────────────────────────────────────────────────────

    static class ActiveVFX {
        final VFXProfile profile;
        final VFXContext context;
        /**
         * Wall-clock milliseconds at which play() registered this run.
         */
        final long startedAt;

        ActiveVFX(VFXProfile profile, VFXContext context, long startedAt) {
            this.profile = profile;
            this.context = context;
            this.startedAt = startedAt;
        }
    }
}
