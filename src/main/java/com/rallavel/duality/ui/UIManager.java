package com.rallavel.duality.ui;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.codex.CodexEvents;
import com.rallavel.duality.combat.CombatEvents;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.loot.LootEvents;
import com.rallavel.duality.presence.PresenceEvents;
import com.rallavel.duality.sound.SoundEvents;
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
 * Central coordinator for all UI presentations.
 * <p>
 * Manages category enforcement, priority resolution, and lifecycle
 * of HUD elements, toasts, overlays, popups, and boss bars.
 */
@Mod.EventBusSubscriber(modid = "duality")

public final class UIManager {
    /**
     * Currently visible UI elements by profile id.
     */

    static final Map<ResourceLocation, ActiveUI> visible = new ConcurrentHashMap<>();
    /**
     * Toast queue.
     */

    static final List<ActiveUI> toastQueue = new ArrayList<>();
    /**
     * Once the queue holds this many toasts, the oldest entry is dropped before a new one is
     * added, so at most eight are ever queued.
     */
    private static final int MAX_TOAST_QUEUE = 8;
    private UIManager() {
    }

    /**
     * Shows a UI element. Enforces category-based priority resolution.
     *
     * @param profile the UI profile
     * @param context the UI context
     * @return true if shown successfully
     */

    public static boolean show(UIProfile profile, UIContext context) {
        // The request is posted before any state changes, so a listener that cancels it leaves the
        // visible map and toast queue untouched.
        UIEvents.UIRequested request = new UIEvents.UIRequested(profile, context);
        MinecraftForge.EVENT_BUS.post(request);
        if (request.isCanceled()) return false;
        ActiveUI existing = visible.get(profile.getId());
        if (existing != null) {
            // A persistent profile that is already visible is refused outright. A non-persistent
            // one falls through and replaces its own entry, which refreshes its context and
            // timestamp.
            if (profile.isPersistent()) return false;
        }

        // Priority check — interrupt lower-priority, interruptible elements of the same category
        for (ActiveUI active : visible.values()) {
            if (active.profile.getCategory() == profile.getCategory()) {
                // Only a strictly higher priority interrupts, and only within the same category.
                // Equal priorities never interrupt each other. This step only posts an event; the
                // interrupted element stays in the visible map.
                if (profile.getPriority().overrides(active.profile.getPriority()) && active.profile.isInterruptible()) {
                    MinecraftForge.EVENT_BUS.post(new UIEvents.UIInterrupted(active.profile, profile, context));
                }
            }
        }

        // Toast queue management
        if (profile.getCategory() == UICategory.TOAST) {
            if (toastQueue.size() >= MAX_TOAST_QUEUE) {
                // Evicts the oldest toast, the head of the list. With eight queued, a ninth leaves
                // entries two through nine.
                toastQueue.remove(0);
            }

            // The queued record is a separate object from the one tracked in the visible map
            // below. Its timestamp can differ by a millisecond.
            ActiveUI au = new ActiveUI(profile, context, System.currentTimeMillis());
            toastQueue.add(au);
        }

        // Track
        ActiveUI au = new ActiveUI(profile, context, System.currentTimeMillis());
        // Keyed by profile id, so showing the same profile again overwrites the earlier record
        // rather than adding a second one.
        visible.put(profile.getId(), au);
        // Only overlay and boss categories get a dedicated request event. Every category still
        // receives UIShown below.
        switch (profile.getCategory()) {
            case OVERLAY ->
                    MinecraftForge.EVENT_BUS.post(new UIEvents.OverlayRequested(profile, context));
            case BOSS ->
                    MinecraftForge.EVENT_BUS.post(new UIEvents.BossBarRequested(profile, context));
            default -> {
            }
        }
        // UIShown is posted after the map update, so listeners that query isVisible see this
        // element as visible.
        MinecraftForge.EVENT_BUS.post(new UIEvents.UIShown(profile, context));
        Duality.LOGGER.debug("UI shown: {} cat={} pri={}", profile.getId(), profile.getCategory(), profile.getPriority());
        return true;
    }

    /**
     * Hides a UI element.
     *
     * @param uiId   the profile ID
     * @param reason reason for hiding
     */

    public static void hide(ResourceLocation uiId, String reason) {
        // Removing an id that is not visible does nothing: no event is posted and the toast queue
        // is not touched.
        ActiveUI au = visible.remove(uiId);
        if (au != null) {
            MinecraftForge.EVENT_BUS.post(new UIEvents.UIHidden(au.profile, au.context, reason));
            // Drops every queued toast with this id, including duplicates left by repeated shows.
            toastQueue.removeIf(a -> a.profile.getId().equals(uiId));
        }
    }

    /**
     * Hides all elements in a category.
     *
     * @param category the category
     * @param reason   reason
     */

    public static void hideCategory(UICategory category, String reason) {
        // Ids are collected first and hidden afterwards, because hide removes entries from the map
        // being iterated.
        List<ResourceLocation> toRemove = new ArrayList<>();
        for (Map.Entry<ResourceLocation, ActiveUI> entry : visible.entrySet()) {
            if (entry.getValue().profile.getCategory() == category) {
                toRemove.add(entry.getKey());
            }
        }
        for (ResourceLocation id : toRemove) {
            hide(id, reason);
        }
    }

    /**
     * Posts a toast notification.
     *
     * @param profile toast profile
     * @param context UI context
     * @param message toast message
     */

    public static void showToast(UIProfile profile, UIContext context, String message) {
        UIEvents.ToastRequested toastEvent = new UIEvents.ToastRequested(profile, context, message);
        MinecraftForge.EVENT_BUS.post(toastEvent);
        if (toastEvent.isCanceled()) return;
        // Once the toast event passes, show still applies its own UIRequested cancellation and
        // persistence checks. The message is carried only by ToastRequested, not by the tracked
        // record.
        show(profile, context);
    }

    /**
     * Whether a given UI element is currently visible.
     */

    public static boolean isVisible(ResourceLocation uiId) {
        return visible.containsKey(uiId);
    }

    /**
     * Whether any element of the given category is visible.
     */

    public static boolean isCategoryVisible(UICategory category) {
        return visible.values().stream().anyMatch(au -> au.profile.getCategory() == category);
    }

    // ---- Event handlers: auto-show UI in response to game events ----


    /**
     * Shows boss health bar when a boss spawns.
     */

    @SubscribeEvent
    public static void onBossSpawned(BossEvents.BossSpawned event) {
        // If no profile carries both this category and this tag, the event is silently ignored.
        // The first match in registration order wins.
        UIProfile bar = UIRegistry.findByCategoryAndTag(UICategory.BOSS, "health_bar");
        if (bar != null) {
            UIContext ctx = UIContext.builder().boss(event.getContext()).build();
            show(bar, ctx);
        }
    }


    /**
     * Shows phase transition banner.
     */

    @SubscribeEvent
    public static void onBossPhaseChanged(BossEvents.BossPhaseChanged event) {
        UIProfile banner = UIRegistry.findByCategoryAndTag(UICategory.BOSS, "phase_banner");
        if (banner != null) {
            UIContext ctx = UIContext.builder().boss(event.getContext()).build();
            show(banner, ctx);
        }
    }


    /**
     * Shows enraged overlay.
     */

    @SubscribeEvent
    public static void onBossEnraged(BossEvents.BossEnraged event) {
        UIProfile overlay = UIRegistry.findByCategoryAndTag(UICategory.OVERLAY, "enraged");
        if (overlay != null) {
            UIContext ctx = UIContext.builder().boss(event.getContext()).build();
            show(overlay, ctx);
        }
    }


    /**
     * Hides boss bar on defeat.
     */

    @SubscribeEvent
    public static void onBossDefeated(BossEvents.BossDefeated event) {
        // Hides every boss-category element, including banners, not just the health bar.
        hideCategory(UICategory.BOSS, "boss_defeated");
    }


    /**
     * Shows combat decision prompt.
     */

    @SubscribeEvent
    public static void onDecisionChosen(CombatEvents.DecisionChosen event) {
        UIProfile overlay = UIRegistry.findByCategoryAndTag(UICategory.COMBAT, "decision");
        if (overlay != null) {
            UIContext ctx = UIContext.builder()
                    .combatProfile(event.getProfile())
                    .putMetadata("decision_type", event.getDecision().getDecisionType().toString())
                    .build();
            show(overlay, ctx);
        }
    }


    /**
     * Shows encounter-active HUD indicator.
     */

    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        UIProfile frame = UIRegistry.findByCategoryAndTag(UICategory.HUD, "encounter");
        if (frame != null) {
            UIContext ctx = UIContext.builder().encounter(event.getContext()).build();
            show(frame, ctx);
        }
    }


    /**
     * Hides encounter indicator on completion.
     */

    @SubscribeEvent
    public static void onEncounterEnded(EncounterEvents.Ended event) {
        UIProfile frame = UIRegistry.findByCategoryAndTag(UICategory.HUD, "encounter");
        if (frame != null) {
            // The encounter frame is looked up again, so it must match the profile shown at start
            // for the hide to take effect.
            hide(frame.getId(), "encounter_ended");
        }
    }


    /**
     * Shows presence severity meter on increased threat.
     */

    @SubscribeEvent
    public static void onPresenceCreated(PresenceEvents.Created event) {
        // Levels whose ordinal is below 2 show no meter. This depends on the declaration order of
        // the level enum.
        if (event.getContext().getLevel().ordinal() < 2) return;

        UIProfile meter = UIRegistry.findByCategoryAndTag(UICategory.HUD, "presence");
        if (meter != null) {
            UIContext ctx = UIContext.builder()
                    .presence(new ResourceLocation("duality", event.getContext().getLevel().name().toLowerCase()))
                    .position(event.getContext().getOrigin())
                    .build();
            show(meter, ctx);
        }
    }


    /**
     * Shows loot notification toast when loot drops.
     */

    @SubscribeEvent
    public static void onLootGenerated(LootEvents.LootGenerated event) {
        UIProfile toast = UIRegistry.findByCategoryAndTag(UICategory.TOAST, "loot");
        if (toast != null) {
            UIContext ctx = UIContext.builder()
                    .loot(event.getLootResult().getDefinition().getLootId())
                    .build();
            // The message reads as quantity, then "x ", then the display name, for example "3x "
            // followed by the item name.
            String msg = event.getLootResult().getQuantity() + "x " + event.getLootResult().getDefinition().getDisplayName();
            showToast(toast, ctx, msg);
        }
    }


    /**
     * Shows codex discovery toast.
     */

    @SubscribeEvent
    public static void onDiscoveryUnlocked(CodexEvents.DiscoveryUnlocked event) {
        UIProfile toast = UIRegistry.findByCategoryAndTag(UICategory.TOAST, "codex_discovery");
        if (toast != null) {
            UIContext ctx = UIContext.builder()
                    .codex(new ResourceLocation("duality", event.getEntry().getEntryId()))
                    .build();
            showToast(toast, ctx, event.getEntry().getEntryId() + " unlocked");
        }
    }


    /**
     * Shows world event banner toast.
     */

    @SubscribeEvent
    public static void onWorldEventStarted(WorldEventEvents.Started event) {
        UIProfile banner = UIRegistry.findByCategoryAndTag(UICategory.TOAST, "world_event");
        if (banner != null) {
            UIContext ctx = UIContext.builder().worldEvent(event.getContext().getEventType()).build();
            showToast(banner, ctx, event.getContext().getEventType().toString());
        }
    }


    /**
     * Shows voice subtitle / dialogue text.
     */

    @SubscribeEvent
    public static void onVoiceRequested(SoundEvents.VoiceRequested event) {
        UIProfile subtitle = UIRegistry.findByCategoryAndTag(UICategory.HUD, "subtitle");
        if (subtitle != null) {
            UIContext ctx = UIContext.builder().player(event.getContext().getPlayer()).build();
            // The profile is looked up in the HUD category but routed through showToast. It
            // therefore fires ToastRequested and is not added to the toast queue.
            showToast(subtitle, ctx, event.getDialogueLine());
        }
    }

    // ---- Cleanup on server stop ----


    /**
     * Clears all UI state on server stop.
     */

    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // Iterates over a copy of the keys, because hide mutates the map.
        for (ResourceLocation id : new ArrayList<>(visible.keySet())) {
            hide(id, "Server stopping");
        }
        // Clears the queue after the hides, so any queued toasts left with ids no longer visible
        // are also dropped.
        toastQueue.clear();
    }

    /**
     * Internal active UI tracking record.
     */
    static class ActiveUI {
        /**
         * Plain holder with no behavior. shownAt is wall-clock milliseconds at the moment of show.
         */
        final UIProfile profile;
        final UIContext context;
        final long shownAt;

        ActiveUI(UIProfile profile, UIContext context, long shownAt) {
            this.profile = profile;
            this.context = context;
            this.shownAt = shownAt;
        }
    }
}
