/*
 * Routes domain events from the client-side Forge bus into client rendering. Every handler writes
 * a debug log line. Many then pass the event's profile or context, with a fixed action string, to
 * ClientRenderAPI, where that string picks the renderer branch. The two world-event handlers drive
 * InvasionBannerRenderer directly. Several handlers only log, including boss state, presence, loot
 * granted, camera shake and boss bar events. The class keeps no state, so handlers interact only
 * through the renderers they reach.
 */
package com.rallavel.duality.client;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.client.ui.InvasionBannerRenderer;
import com.rallavel.duality.codex.CodexEvents;
import com.rallavel.duality.combat.CombatEvents;
import com.rallavel.duality.combatfeel.CombatFeelEvents;
import com.rallavel.duality.encounter.EncounterEvents;
import com.rallavel.duality.loot.LootEvents;
import com.rallavel.duality.presence.PresenceEvents;
import com.rallavel.duality.sound.SoundEvents;
import com.rallavel.duality.ui.UIEvents;
import com.rallavel.duality.vfx.VFXEvents;
import com.rallavel.duality.worldevent.WorldEventEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-safe domain event router.
 *
 * Listens on the client-side Forge event bus, logs domain events
 * and dispatches them to ClientRenderAPI.
 *
 * Rules:
 * - Zero server state access
 * - Zero capability reads
 * - Zero domain logic
 * - All events treated as immutable snapshots
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ClientEventRouter {

    /**
     * Only static handlers exist, and Mod.EventBusSubscriber registers static methods of the
     * class, so no instance is ever needed.
     */
    private ClientEventRouter() {}

    // ---- Boss Events ----

    @SubscribeEvent
    public static void onBossSpawned(BossEvents.BossSpawned event) {
        Duality.LOGGER.debug("ClientRouter: BossSpawned {}", event.getContext().getProfile().getBossId());
        // The action string is forwarded unchanged to BossBarRenderer.update, so it must match
        // what that renderer expects for spawned, phase_changed, enraged and defeated.
        ClientRenderAPI.dispatchBoss("spawned", event.getContext());
    }

    @SubscribeEvent
    public static void onBossPhaseChanged(BossEvents.BossPhaseChanged event) {
        // The old and new phases appear only in the log; dispatch passes just the context.
        Duality.LOGGER.debug("ClientRouter: BossPhaseChanged {}→{}", event.getOldPhase(), event.getNewPhase());
        ClientRenderAPI.dispatchBoss("phase_changed", event.getContext());
    }

    /**
     * Only the context reaches the boss bar; the enrage reason is logged and then dropped.
     */
    @SubscribeEvent
    public static void onBossEnraged(BossEvents.BossEnraged event) {
        Duality.LOGGER.debug("ClientRouter: BossEnraged {}", event.getReason());
        ClientRenderAPI.dispatchBoss("enraged", event.getContext());
    }

    @SubscribeEvent
    public static void onBossDefeated(BossEvents.BossDefeated event) {
        Duality.LOGGER.debug("ClientRouter: BossDefeated {}", event.getContext().getProfile().getBossId());
        ClientRenderAPI.dispatchBoss("defeated", event.getContext());
    }

    /**
     * Logs only. Unlike the other boss events, a state change never reaches the boss bar.
     */
    @SubscribeEvent
    public static void onBossStateChanged(BossEvents.BossStateChanged event) {
        Duality.LOGGER.debug("ClientRouter: BossStateChanged {}→{}", event.getOldState(), event.getNewState());
    }

    // ---- Combat Events ----

    @SubscribeEvent
    public static void onDecisionGenerated(CombatEvents.DecisionGenerated event) {
        // The score is formatted to two decimals before logging, so 0.8567 prints as 0.86;
        // String.format uses the default locale, so the separator may be a comma.
        Duality.LOGGER.debug("ClientRouter: DecisionGenerated {} score={}",
                event.getDecision().getDecisionType(), String.format("%.2f", event.getDecision().getScore()));
    }

    /**
     * Only the chosen decision reaches the HUD; DecisionGenerated is only logged.
     */
    @SubscribeEvent
    public static void onDecisionChosen(CombatEvents.DecisionChosen event) {
        Duality.LOGGER.debug("ClientRouter: DecisionChosen {}", event.getDecision().getDecisionType());
        // The decision type's path becomes part of a ResourceLocation path in dispatchCombat
        // ("combat_" + path); its namespace and ':' would make the id invalid.
        ClientRenderAPI.dispatchCombat(event.getDecision().getDecisionType().m_135815_(), event.getProfile());
    }

    /**
     * Logs only; combat state changes reach no renderer.
     */
    @SubscribeEvent
    public static void onStateChanged(CombatEvents.StateChanged event) {
        Duality.LOGGER.debug("ClientRouter: CombatStateChanged {}→{}", event.getOldState(), event.getNewState());
    }

    // ---- Encounter Events ----

    @SubscribeEvent
    public static void onEncounterStarted(EncounterEvents.Started event) {
        Duality.LOGGER.debug("ClientRouter: EncounterStarted {}", event.getContext().getEncounterType());
        // The threat tier is passed as overlay data, but dispatchOverlay uses it only if it is a
        // ScreenOverlayRenderer.UIOverlayData; otherwise the overlay gets the default data.
        ClientRenderAPI.dispatchOverlay("encounter_started", event.getContext().getThreatTier());
    }

    @SubscribeEvent
    public static void onEncounterEnded(EncounterEvents.Ended event) {
        // The victory flag is only logged; wins and losses both send the same encounter_ended
        // overlay.
        Duality.LOGGER.debug("ClientRouter: EncounterEnded {} victory={}",
                event.getContext().getEncounterType(), event.isVictory());
        ClientRenderAPI.dispatchOverlay("encounter_ended", event.getContext().getThreatTier());
    }

    // ---- Presence Events ----

    @SubscribeEvent
    public static void onPresenceCreated(PresenceEvents.Created event) {
        // Presence events have no renderer path; both handlers only log.
        Duality.LOGGER.debug("ClientRouter: PresenceCreated level={}", event.getContext().getLevel());
    }

    @SubscribeEvent
    public static void onPresenceEnded(PresenceEvents.Ended event) {
        Duality.LOGGER.debug("ClientRouter: PresenceEnded {}", event.getContext().getPresenceId());
    }

    // ---- Loot Events ----

    @SubscribeEvent
    public static void onLootGenerated(LootEvents.LootGenerated event) {
        Duality.LOGGER.debug("ClientRouter: LootGenerated {} qty={}",
                event.getLootResult().getDefinition().getLootId(), event.getLootResult().getQuantity());
        // Loot reaches the feed when it is generated, not when it is granted; the LootGranted
        // handler below only logs.
        ClientRenderAPI.dispatchLoot(event.getLootResult());
    }

    @SubscribeEvent
    public static void onLootGranted(LootEvents.LootGranted event) {
        Duality.LOGGER.debug("ClientRouter: LootGranted {} → player={}",
                event.getLootResult().getDefinition().getLootId(), event.getPlayerId());
    }

    // ---- Codex Events ----

    @SubscribeEvent
    public static void onDiscoveryUnlocked(CodexEvents.DiscoveryUnlocked event) {
        Duality.LOGGER.debug("ClientRouter: DiscoveryUnlocked {}", event.getEntry().getEntryId());
        // The action string and entry id go to CodexDiscoveryRenderer.show, which is how it tells
        // a new discovery from a completion.
        ClientRenderAPI.dispatchCodex("discovered", event.getEntry().getEntryId());
    }

    @SubscribeEvent
    public static void onDiscoveryCompleted(CodexEvents.DiscoveryCompleted event) {
        Duality.LOGGER.debug("ClientRouter: DiscoveryCompleted {}", event.getEntry().getEntryId());
        ClientRenderAPI.dispatchCodex("completed", event.getEntry().getEntryId());
    }

    // ==================== Sound Events ====================

    @SubscribeEvent
    public static void onSoundRequested(SoundEvents.SoundRequested event) {
        Duality.LOGGER.debug("ClientRouter: SoundRequested {} cat={}",
                event.getProfile().getId(), event.getProfile().getCategory());
        // dispatchSound handles "requested" the same way as "started", by calling
        // SoundRenderer.play.
        ClientRenderAPI.dispatchSound("requested", event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onSoundStarted(SoundEvents.SoundStarted event) {
        Duality.LOGGER.debug("ClientRouter: SoundStarted {}", event.getProfile().getId());
        ClientRenderAPI.dispatchSound("started", event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onSoundStopped(SoundEvents.SoundStopped event) {
        Duality.LOGGER.debug("ClientRouter: SoundStopped {} reason={}",
                event.getProfile().getId(), event.getReason());
        ClientRenderAPI.dispatchSound("stopped", event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onMusicTransition(SoundEvents.MusicTransition event) {
        // A null from-track is logged as "none", but the to-track is read with no check, so this
        // handler needs it to be non-null.
        Duality.LOGGER.debug("ClientRouter: MusicTransition {}→{}",
                event.getFromTrack() != null ? event.getFromTrack().getId() : "none",
                event.getToTrack().getId());
        // Only the target track is dispatched. The crossfade is given the new profile and the
        // shared context, never the old track.
        ClientRenderAPI.dispatchSound("music_transition", event.getToTrack(), event.getContext());
    }

    @SubscribeEvent
    public static void onVoiceRequested(SoundEvents.VoiceRequested event) {
        Duality.LOGGER.debug("ClientRouter: VoiceRequested {}", event.getProfile().getId());
        // dispatchSound reads the spoken text from the context's dialogue_line metadata. In
        // low-performance mode a voice request still plays only if its profile category is VOICE.
        ClientRenderAPI.dispatchSound("voice", event.getProfile(), event.getContext());
    }

    // ==================== VFX Events ====================

    @SubscribeEvent
    public static void onVFXRequested(VFXEvents.VFXRequested event) {
        // Requests are only logged; VFX rendering begins at VFXStarted.
        Duality.LOGGER.debug("ClientRouter: VFXRequested {} cat={}",
                event.getProfile().getId(), event.getProfile().getCategory());
    }

    @SubscribeEvent
    public static void onVFXStarted(VFXEvents.VFXStarted event) {
        Duality.LOGGER.debug("ClientRouter: VFXStarted {} cat={}",
                event.getProfile().getId(), event.getProfile().getCategory());
        ClientRenderAPI.dispatchVFX("started", event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onVFXStopped(VFXEvents.VFXStopped event) {
        Duality.LOGGER.debug("ClientRouter: VFXStopped {} reason={}",
                event.getProfile().getId(), event.getReason());
        ClientRenderAPI.dispatchVFX("stopped", event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onScreenEffectRequested(VFXEvents.ScreenEffectRequested event) {
        Duality.LOGGER.debug("ClientRouter: ScreenEffectRequested {}", event.getProfile().getId());
        // The overlay data is whatever the context's "source" metadata holds, fetched as a plain
        // Object. Unless that is a UIOverlayData, dispatchOverlay substitutes its default.
        ClientRenderAPI.dispatchOverlay("screen_effect",
                event.getContext().getMetadata("source", Object.class));
    }

    @SubscribeEvent
    public static void onCameraShakeRequested(VFXEvents.CameraShakeRequested event) {
        // Logs only; no camera shake is applied here.
        Duality.LOGGER.debug("ClientRouter: CameraShakeRequested {}", event.getProfile().getId());
    }

    // ==================== UI Events ====================

    @SubscribeEvent
    public static void onUIRequested(UIEvents.UIRequested event) {
        // Requests are only logged; the HUD overlay is shown on UIShown.
        Duality.LOGGER.debug("ClientRouter: UIRequested {} cat={}",
                event.getProfile().getId(), event.getProfile().getCategory());
    }

    @SubscribeEvent
    public static void onUIShown(UIEvents.UIShown event) {
        Duality.LOGGER.debug("ClientRouter: UIShown {} cat={}",
                event.getProfile().getId(), event.getProfile().getCategory());
        // Goes through dispatchUI, so nothing is shown while the UI flag is off.
        ClientRenderAPI.dispatchUI(event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onUIHidden(UIEvents.UIHidden event) {
        // Logs only; no call here removes the overlay that UIShown displayed.
        Duality.LOGGER.debug("ClientRouter: UIHidden {} reason={}",
                event.getProfile().getId(), event.getReason());
    }

    @SubscribeEvent
    public static void onToastRequested(UIEvents.ToastRequested event) {
        Duality.LOGGER.debug("ClientRouter: ToastRequested {} msg={}",
                event.getProfile().getId(), event.getMessage());
        // The message text is passed through unchanged to ToastRenderer, which is also skipped
        // while the UI flag is off.
        ClientRenderAPI.dispatchToast(event.getProfile(), event.getContext(), event.getMessage());
    }

    @SubscribeEvent
    public static void onBossBarRequested(UIEvents.BossBarRequested event) {
        // Logs only; boss bars are driven by the boss events above.
        Duality.LOGGER.debug("ClientRouter: BossBarRequested {}", event.getProfile().getId());
    }

    // ==================== World Event Events ====================

    @SubscribeEvent
    public static void onWorldEventStarted(WorldEventEvents.Started event) {
        Duality.LOGGER.debug("ClientRouter: WorldEventStarted {}", event.getContext().getEventType());
        // The banner text is the event type's toString. The colour string and 1200 are passed
        // unchanged to InvasionBannerRenderer.show.
        InvasionBannerRenderer.show(
                event.getContext().getEventType().toString(), "#FFAA00", 1200);
    }

    @SubscribeEvent
    public static void onWorldEventEnded(WorldEventEvents.Ended event) {
        Duality.LOGGER.debug("ClientRouter: WorldEventEnded {} state={}",
                event.getContext().getEventType(), event.getFinalState());
        // hide takes no argument, so nothing here ties the hidden banner to the event type that
        // ended.
        InvasionBannerRenderer.hide();
    }

    // ==================== Combat Feel Events ====================

    @SubscribeEvent
    public static void onCombatFeelStarted(CombatFeelEvents.CombatFeelStarted event) {
        Duality.LOGGER.debug("ClientRouter: CombatFeelStarted {} cat={}",
                event.getProfile().getId(), event.getProfile().getCategory());
        // dispatchCombatFeel shares the VFX flag, so turning VFX off also drops combat-feel
        // effects.
        ClientRenderAPI.dispatchCombatFeel("started", event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onCombatFeelStopped(CombatFeelEvents.CombatFeelStopped event) {
        Duality.LOGGER.debug("ClientRouter: CombatFeelStopped {} reason={}",
                event.getProfile().getId(), event.getReason());
        ClientRenderAPI.dispatchCombatFeel("stopped", event.getProfile(), event.getContext());
    }

    @SubscribeEvent
    public static void onCombatFeelInterrupted(CombatFeelEvents.CombatFeelInterrupted event) {
        // Both profiles are only logged; no renderer call is made for an interruption.
        Duality.LOGGER.debug("ClientRouter: CombatFeelInterrupted {} by {}",
                event.getInterrupted().getId(), event.getBy().getId());
    }
}
