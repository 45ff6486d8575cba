/*
 * Runs combat feedback. play gates a profile through its cooldown and a cancelable request event,
 * announces interrupts, and lets execution-priority profiles stop every interruptible feel. It
 * then records the profile as active and starts its cooldown. State lives in two static concurrent
 * maps keyed by profile ID: one of active feels and one of cooldown end times. The API methods and
 * the Forge listeners below share both maps, and the server-stop listener empties them.
 */
package com.rallavel.duality.combatfeel;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.combat.CombatEvents;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.loot.LootEvents;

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
 * Core orchestrator for combat feedback effects.
 *
 * <p>Listens to events from other subsystems and dispatches
 * matching combat feel effects. Handles cooldowns and priority
 * interrupts.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class CombatFeelManager {

    private CombatFeelManager() {}

    // ─────────────────────────────────────────────────────────────────
    //  ACTIVE EFFECTS — currently playing
    // ─────────────────────────────────────────────────────────────────

    static final Map<ResourceLocation, ActiveFeel> active = new ConcurrentHashMap<>();
    /**
     * Maps a profile ID to the wall-clock millisecond at which it may play again; expired entries
     * are not removed, only overwritten by a later play or cleared at server stop.
     */
    static final Map<ResourceLocation, Long> cooldowns = new ConcurrentHashMap<>();

    /**
     * One playing feel; startedAt is System.currentTimeMillis() at the moment play stored it.
     */
    static class ActiveFeel {
        final CombatFeelProfile profile;
        final CombatFeelContext context;
        final long startedAt;

        ActiveFeel(CombatFeelProfile p, CombatFeelContext c, long t) {
            profile = p; context = c; startedAt = t;
        }
    }

    // ─────────────────────────────────────────────────────────────────
    //  PLAY / STOP
    // ─────────────────────────────────────────────────────────────────

    public static boolean play(CombatFeelProfile profile, CombatFeelContext context) {
        // Cooldown check
        Long cooldownEnd = cooldowns.get(profile.getId());
        // While the current time is before the stored end, the play is refused before any event is
        // posted.
        if (cooldownEnd != null && System.currentTimeMillis() < cooldownEnd) return false;

        // Fire request event
        CombatFeelEvents.CombatFeelRequested request =
            new CombatFeelEvents.CombatFeelRequested(profile, context);
        // Listeners may cancel here; nothing has been changed yet, so a canceled request leaves
        // active and cooldowns as they were.
        MinecraftForge.EVENT_BUS.post(request);
        if (request.isCanceled()) return false;

        // Check priority / interrupt
        for (ActiveFeel af : active.values()) {
            // An interrupt needs the same category, a strictly higher priority (overrides uses >),
            // and an interruptible current feel. Only the event is posted; the interrupted entry
            // stays in active.
            if (af.profile.getCategory() == profile.getCategory()
                    && profile.getPriority().overrides(af.profile.getPriority())
                    && af.profile.isInterruptible()) {
                MinecraftForge.EVENT_BUS.post(new CombatFeelEvents.CombatFeelInterrupted(
                    af.profile, profile, context));
            }
        }

        // Execution priority stops every interruptible feel
        if (profile.getPriority() == CombatFeelPriority.EXECUTION) {
            // Iterates a copy of the keys because stop removes entries from the map. The loop
            // reaches feels of every category, including an existing entry under the same ID if it
            // is interruptible.
            for (ResourceLocation id : new ArrayList<>(active.keySet())) {
                ActiveFeel af = active.get(id);
                if (af.profile.isInterruptible()) {
                    stop(id, "execution_override");
                }
            }
        }

        // Start
        ActiveFeel af = new ActiveFeel(profile, context, System.currentTimeMillis());
        // Keyed by profile ID, so playing a profile that is already active replaces the old entry
        // without a CombatFeelStopped event.
        active.put(profile.getId(), af);

        // Set cooldown (ticks converted to milliseconds)
        if (profile.getCooldownTicks() > 0) {
            // Ticks become milliseconds at 50 ms per tick, so 10 ticks gives now + 500. A cooldown
            // of 0 or less sets nothing and leaves any older entry in place.
            cooldowns.put(profile.getId(),
                System.currentTimeMillis() + profile.getCooldownTicks() * 50L);
        }

        MinecraftForge.EVENT_BUS.post(new CombatFeelEvents.CombatFeelStarted(profile, context));
        Duality.LOGGER.debug("CombatFeel played: {} cat={} pri={}",
            profile.getId(), profile.getCategory(), profile.getPriority());
        return true;
    }

    /**
     * Lookup and removal happen in one remove call, so the Stopped event is posted at most once
     * per entry even if stop runs twice.
     */
    public static void stop(ResourceLocation feelId, String reason) {
        ActiveFeel af = active.remove(feelId);
        if (af != null) {
            MinecraftForge.EVENT_BUS.post(
                new CombatFeelEvents.CombatFeelStopped(af.profile, af.context, reason));
        }
    }

    public static void stopCategory(CombatFeelCategory category, String reason) {
        // Keys are gathered first and stopped afterwards, which keeps removal out of the entry
        // iteration.
        List<ResourceLocation> toRemove = new ArrayList<>();
        for (Map.Entry<ResourceLocation, ActiveFeel> entry : active.entrySet()) {
            if (entry.getValue().profile.getCategory() == category) {
                toRemove.add(entry.getKey());
            }
        }
        for (ResourceLocation id : toRemove) {
            stop(id, reason);
        }
    }

    public static boolean isPlaying(ResourceLocation feelId) {
        return active.containsKey(feelId);
    }

    public static boolean isCategoryActive(CombatFeelCategory category) {
        // True as soon as any active feel has the category; false when active is empty.
        return active.values().stream().anyMatch(af -> af.profile.getCategory() == category);
    }

    // ─────────────────────────────────────────────────────────────────
    //  EVENT LISTENERS — dispatch combat feel from other subsystems
    // ─────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDecisionChosen(CombatEvents.DecisionChosen event) {
        // Play hit-stop
        CombatFeelProfile hitStop = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.HIT_STOP, "default");
        // Each of the three defaults is looked up and played separately with a context holding
        // only the combat profile, so one missing or refused profile does not block the others.
        if (hitStop != null) {
            CombatFeelContext ctx = CombatFeelContext.builder()
                .combatProfile(event.getProfile())
                .build();
            play(hitStop, ctx);
        }

        // Play hit spark
        CombatFeelProfile spark = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.HIT_SPARK, "default");
        if (spark != null) {
            CombatFeelContext ctx = CombatFeelContext.builder()
                .combatProfile(event.getProfile())
                .build();
            play(spark, ctx);
        }

        // Play weapon trail
        CombatFeelProfile trail = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.WEAPON_TRAIL, "default");
        if (trail != null) {
            CombatFeelContext ctx = CombatFeelContext.builder()
                .combatProfile(event.getProfile())
                .build();
            play(trail, ctx);
        }
    }

    @SubscribeEvent
    public static void onBossEnraged(BossEvents.BossEnraged event) {
        // Boss enrage uses the GROUND_IMPACT profile tagged "enraged", not "default".
        CombatFeelProfile impact = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.GROUND_IMPACT, "enraged");
        if (impact != null) {
            CombatFeelContext ctx = CombatFeelContext.builder()
                .boss(event.getContext())
                .build();
            play(impact, ctx);
        }
    }

    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        // An encounter start only stops active trails; nothing is played.
        stopCategory(CombatFeelCategory.WEAPON_TRAIL, "encounter_start");
    }

    @SubscribeEvent
    public static void onLootGranted(LootEvents.LootGranted event) {
        CombatFeelProfile killImpact = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.KILL_IMPACT, "default");
        if (killImpact != null) {
            // The context carries only the loot ID string under "loot_id"; readers fetch it with
            // getMetadata("loot_id", String.class).
            CombatFeelContext ctx = CombatFeelContext.builder()
                .putMetadata("loot_id", event.getLootResult().getDefinition().getLootId().toString())
                .build();
            play(killImpact, ctx);
        }
    }

    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // Stops every active feel through stop so each posts CombatFeelStopped, then drops all
        // cooldowns so the next server session starts without them.
        for (ResourceLocation id : new ArrayList<>(active.keySet())) {
            stop(id, "Server stopping");
        }
        cooldowns.clear();
    }
}
