/*
 * Dispatches client events to the renderers. Each method maps an action string or payload to one
 * renderer call. Sound, VFX, combat-feel, UI and toast dispatch first check static enable flags.
 * Sound also drops every non-VOICE sound while isLowPerformance reports a reading below minFps.
 * Boss, combat, loot, codex and overlay dispatch ignore all flags. Action strings that no switch
 * case matches do nothing.
 */
package com.rallavel.duality.client;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.client.combatfeel.CombatFeelRenderer;
import com.rallavel.duality.client.sound.SoundRenderer;
import com.rallavel.duality.client.ui.BossBarRenderer;
import com.rallavel.duality.client.ui.CodexDiscoveryRenderer;
import com.rallavel.duality.client.ui.HUDOverlayRenderer;
import com.rallavel.duality.client.ui.LootFeedRenderer;
import com.rallavel.duality.client.ui.ScreenOverlayRenderer;
import com.rallavel.duality.client.ui.ToastRenderer;
import com.rallavel.duality.client.vfx.VFXRenderer;
import com.rallavel.duality.combat.CombatProfile;
import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;
import com.rallavel.duality.loot.LootResult;
import com.rallavel.duality.sound.SoundCategory;
import com.rallavel.duality.sound.SoundContext;
import com.rallavel.duality.sound.SoundProfile;
import com.rallavel.duality.ui.UICategory;
import com.rallavel.duality.ui.UIContext;
import com.rallavel.duality.ui.UIProfile;
import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Client Render Dispatch API.
 *
 * Single entry point for client-side visual processing.
 * Supports configuration flags for performance control.
 */
public final class ClientRenderAPI {

    /**
     * Static-only; never instantiated.
     */
    private ClientRenderAPI() {}

    /** Dispatch a sound render action. */
    public static void dispatchSound(@NotNull String action,
                                      @NotNull SoundProfile profile,
                                      @NotNull SoundContext context) {
        // Example: with minFps at 20, a reading of 15 lets only VOICE-category sounds through,
        // while a reading of 20 or more lets every category through.
        if (!soundEnabled) return;
        if (isLowPerformance() && profile.getCategory() != SoundCategory.VOICE) return;
        // Unknown action strings match no case and are ignored.
        switch (action) {
            case "requested", "started" -> SoundRenderer.play(profile, context);
            case "stopped" -> SoundRenderer.stop(profile.getId());
            case "music_transition" -> SoundRenderer.crossfade(profile, context);
            case "voice" -> {
                // dialogue_line is passed via metadata
                String line = context.getMetadata("dialogue_line", String.class);
                // A missing dialogue_line becomes an empty string, so playVoice never receives
                // null.
                SoundRenderer.playVoice(profile, context, line != null ? line : "");
            }
        }
    }

    /** Dispatch a VFX render action. */
    public static void dispatchVFX(@NotNull String action,
                                    @NotNull VFXProfile profile,
                                    @NotNull VFXContext context) {
        if (!vfxEnabled) return;
        // Only "started" and "stopped" have effect; any other action is dropped.
        switch (action) {
            case "started" -> VFXRenderer.play(profile, context);
            case "stopped" -> VFXRenderer.stop(profile.getId());
        }
    }

    /** Dispatch a UI overlay action. */
    public static void dispatchUI(@NotNull UIProfile profile,
                                   @NotNull UIContext context) {
        // The same flag gates dispatchToast below.
        if (!uiEnabled) return;
        HUDOverlayRenderer.show(profile, context);
    }

    /** Dispatch a toast notification. */
    public static void dispatchToast(@NotNull UIProfile profile,
                                      @NotNull UIContext context,
                                      @NotNull String message) {
        if (!uiEnabled) return;
        ToastRenderer.show(profile, context, message);
    }

    /** Dispatch a boss bar update. */
    public static void dispatchBoss(@NotNull String action,
                                     @NotNull BossContext context) {
        // No enable flag applies, so boss bar updates continue even when the UI is switched off.
        BossBarRenderer.update(context, action);
    }

    /** Dispatch a combat display update. */
    public static void dispatchCombat(@NotNull String decisionType,
                                       @NotNull CombatProfile profile) {
        // Combat feeds into HUD as an overlay
        UIProfile p = UIProfile.builder()
                .id(new ResourceLocation("duality", "combat_" + decisionType))
                .category(UICategory.COMBAT)
                .build();
        // A new profile and context are built on every call. With decisionType "strike", the
        // overlay id is duality:combat_strike, and the raw type is also stored as decision_type
        // metadata.
        UIContext c = UIContext.builder()
                .putMetadata("decision_type", decisionType)
                .build();
        // Uses the same HUD renderer as dispatchUI but skips the uiEnabled check.
        HUDOverlayRenderer.show(p, c);
    }

    /** Dispatch a Combat Feel visual payoff. */
    public static void dispatchCombatFeel(@NotNull String action,
                                           @NotNull CombatFeelProfile profile,
                                           @NotNull CombatFeelContext context) {
        // Reuses the VFX flag; combat feel has no toggle of its own.
        if (!vfxEnabled) return;
        switch (action) {
            case "started" -> CombatFeelRenderer.play(profile, context);
            case "stopped" -> CombatFeelRenderer.stop(profile.getId());
        }
    }

    /** Dispatch loot update. Feeds into LootFeedRenderer. */
    public static void dispatchLoot(@NotNull LootResult result) {
        // Loot and codex dispatch are never gated by any flag.
        LootFeedRenderer.show(result);
    }

    /** Dispatch codex update. Feeds into CodexDiscoveryRenderer. */
    public static void dispatchCodex(@NotNull String action, @NotNull String entryId) {
        CodexDiscoveryRenderer.show(action, entryId);
    }

    /** Dispatch a screen overlay event. Feeds into ScreenOverlayRenderer. */
    public static void dispatchOverlay(@NotNull String type, Object data) {
        // Fall back to default overlay data when none is given
        ScreenOverlayRenderer.UIOverlayData overlayData =
                data instanceof ScreenOverlayRenderer.UIOverlayData d
                ? d : new ScreenOverlayRenderer.UIOverlayData(1000, 0);
        // Non-null data that is not a UIOverlayData also gets the default UIOverlayData(1000, 0),
        // not just null.
        ScreenOverlayRenderer.apply(type, overlayData);
    }

    // ==================== Configuration ====================

    private static boolean soundEnabled = true;
    /**
     * All three enable flags start true, so every channel is on until a setter changes it.
     */
    private static boolean vfxEnabled = true;
    private static boolean uiEnabled = true;
    /**
     * Threshold for isLowPerformance. The setter does no range check, and a higher value makes
     * more readings count as low performance.
     */
    private static int minFps = 20;

    /**
     * Setters write the static fields directly and take effect on the next dispatch call.
     */
    public static void setSoundEnabled(boolean e) { soundEnabled = e; }
    public static void setVFXEnabled(boolean e) { vfxEnabled = e; }
    public static void setUIEnabled(boolean e) { uiEnabled = e; }
    public static void setMinFps(int fps) { minFps = fps; }

    public static boolean isSoundEnabled() { return soundEnabled; }
    public static boolean isVFXEnabled() { return vfxEnabled; }
    public static boolean isUIEnabled() { return uiEnabled; }
    public static int getMinFps() { return minFps; }

    private static boolean isLowPerformance() {
        // Any exception while reading counts as normal performance, so a failed read never
        // suppresses sounds.
        try { return Minecraft.m_91087_().m_260875_() < minFps; }
        catch (Exception ignored) { return false; }
    }
}
