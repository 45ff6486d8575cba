/*
 * Gives other systems one entry point for visual effects. Stop, interrupt and query calls pass
 * straight to VFXManager. Play-by-ID and the four request shortcuts first resolve a VFXProfile
 * through VFXRegistry and return false without playing when none is found; the shortcuts then
 * build a context holding only the player before calling play.
 */
package com.rallavel.duality.vfx;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Public API for requesting VFX from other systems.
 * Delegates to VFXManager.
 */
public final class VFXAPI {

    private VFXAPI() {}

    // =========================================================
    // Core play
    // =========================================================

    public static boolean play(VFXProfile profile, VFXContext context) {
        // Returns whatever VFXManager.play reports; no registry lookup happens here, so the
        // profile is used exactly as given.
        return VFXManager.play(profile, context);
    }

    /**
     * Convenience: play by registry ID.
     */
    public static boolean play(ResourceLocation vfxId, VFXContext context) {
        VFXProfile profile = VFXRegistry.find(vfxId);
        // A null registry result means the ID resolved to nothing; returning false here keeps
        // VFXManager from ever receiving a null profile through this path.
        if (profile == null) return false;
        return VFXManager.play(profile, context);
    }

    // =========================================================
    // Stop / interrupt
    // =========================================================

    public static void stop(ResourceLocation vfxId, String reason) {
        VFXManager.stop(vfxId, reason);
    }

    public static void stopCategory(VFXCategory category, String reason) {
        VFXManager.stopCategory(category, reason);
    }

    public static void interrupt(ResourceLocation vfxId, VFXProfile by, VFXContext context) {
        VFXManager.interrupt(vfxId, by, context);
    }

    // =========================================================
    // Query
    // =========================================================

    public static boolean isPlaying(ResourceLocation vfxId) {
        return VFXManager.isPlaying(vfxId);
    }

    public static boolean isCategoryActive(VFXCategory category) {
        return VFXManager.isCategoryActive(category);
    }

    // =========================================================
    // Convenience shortcuts for common system calls
    // =========================================================

    /** Request an aura effect. */
    public static boolean requestAura(Player player, String auraTag) {
        // Lookup needs both category and tag to match: a tag found only under WORLD gives null
        // here, so the request returns false.
        VFXProfile profile = VFXRegistry.findByCategoryAndTag(VFXCategory.AURA, auraTag);
        if (profile == null) return false;
        // Only the player is set, so every other context field is null and the metadata map is
        // empty; handlers needing a position or target get nothing from these shortcuts.
        VFXContext ctx = VFXContext.builder().player(player).build();
        return play(profile, ctx);
    }

    /** Request a world effect by tag. */
    public static boolean requestWorldEffect(Player player, String worldTag) {
        // Same flow as requestAura, differing only in the WORLD category handed to the registry.
        VFXProfile profile = VFXRegistry.findByCategoryAndTag(VFXCategory.WORLD, worldTag);
        if (profile == null) return false;
        VFXContext ctx = VFXContext.builder().player(player).build();
        return play(profile, ctx);
    }

    /** Request a camera shake by tag. */
    public static boolean requestCameraShake(Player player, String shakeTag) {
        VFXProfile profile = VFXRegistry.findByCategoryAndTag(VFXCategory.CAMERA, shakeTag);
        if (profile == null) return false;
        VFXContext ctx = VFXContext.builder().player(player).build();
        return play(profile, ctx);
    }

    /** Request a screen effect by tag. */
    public static boolean requestScreenEffect(Player player, String screenTag) {
        VFXProfile profile = VFXRegistry.findByCategoryAndTag(VFXCategory.SCREEN, screenTag);
        if (profile == null) return false;
        VFXContext ctx = VFXContext.builder().player(player).build();
        return play(profile, ctx);
    }
}
