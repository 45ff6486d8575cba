package com.rallavel.duality.ui;

import com.rallavel.duality.boss.BossContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stable public API for the centralized UI Manager.
 *
 * Any system may call these methods to request UI events.
 */
public final class UIAPI {

    /**
     * Static-only facade; never instantiated.
     */
    private UIAPI() {}

    // =========================================================================
    // >>> CORE REQUEST / HIDE
    // =========================================================================

    /**
     * Request a UI be shown using a resolved profile and context.
     * Returns true if the UI was accepted and displayed.
     */
    public static boolean show(UIProfile profile, UIContext context) {
        // The profile is used as passed; this overload skips the registry lookup.
        return UIManager.show(profile, context);
    }

    /**
     * Request a UI by registry ID with a given context.
     * Returns false if no profile is registered under the ID.
     */
    public static boolean show(ResourceLocation uiId, UIContext context) {
        // An unregistered ID returns false before UIManager is reached, so no request is made.
        UIProfile profile = UIRegistry.get(uiId);
        if (profile == null) return false;
        return UIManager.show(profile, context);
    }

    /** Hide a specific visible UI by registry ID. */
    public static void hide(ResourceLocation uiId, String reason) {
        UIManager.hide(uiId, reason);
    }

    /** Hide all visible UIs in a category. */
    public static void hideCategory(UICategory category, String reason) {
        UIManager.hideCategory(category, reason);
    }

    /** Returns true if the given UI is currently visible. */
    public static boolean isVisible(ResourceLocation uiId) {
        return UIManager.isVisible(uiId);
    }

    /** Returns true if any UI in the given category is visible. */
    public static boolean isCategoryVisible(UICategory category) {
        return UIManager.isCategoryVisible(category);
    }

    // =========================================================================
    // >>> CONVENIENCE — Category-specific request helpers
    // =========================================================================

    /**
     * Request a toast notification.
     * Looks for a registered toast profile matching the given tag.
     */
    public static boolean requestToast(Player player, String toastTag, String message) {
        // Returns true once a matching profile exists, whatever the toast display does; only a
        // missing profile gives false.
        UIProfile profile = UIRegistry.findByCategoryAndTag(UICategory.TOAST, toastTag);
        if (profile == null) return false;
        // The toast context holds only the player; the message travels as its own argument.
        UIContext ctx = UIContext.builder().player(player).build();
        UIManager.showToast(profile, ctx, message);
        return true;
    }

    /**
     * Request a boss health bar UI.
     */
    public static boolean requestBossBar(Player player, BossContext boss) {
        // Boss bars always use the fixed tag "health_bar" within the BOSS category.
        UIProfile profile = UIRegistry.findByCategoryAndTag(UICategory.BOSS, "health_bar");
        if (profile == null) return false;
        // Boss bars are the only helper that puts extra data in the context, the boss state.
        UIContext ctx = UIContext.builder().player(player).boss(boss).build();
        return show(profile, ctx);
    }

    /**
     * Request an overlay UI.
     */
    public static boolean requestOverlay(Player player, String overlayTag) {
        // The overlay, HUD and popup helpers differ only in category; each builds a player-only
        // context.
        UIProfile profile = UIRegistry.findByCategoryAndTag(UICategory.OVERLAY, overlayTag);
        if (profile == null) return false;
        UIContext ctx = UIContext.builder().player(player).build();
        return show(profile, ctx);
    }

    /**
     * Request a HUD element.
     */
    public static boolean requestHUD(Player player, String hudTag) {
        UIProfile profile = UIRegistry.findByCategoryAndTag(UICategory.HUD, hudTag);
        if (profile == null) return false;
        UIContext ctx = UIContext.builder().player(player).build();
        return show(profile, ctx);
    }

    /**
     * Request a popup UI.
     */
    public static boolean requestPopup(Player player, String popupTag) {
        UIProfile profile = UIRegistry.findByCategoryAndTag(UICategory.POPUP, popupTag);
        if (profile == null) return false;
        UIContext ctx = UIContext.builder().player(player).build();
        return show(profile, ctx);
    }
}
