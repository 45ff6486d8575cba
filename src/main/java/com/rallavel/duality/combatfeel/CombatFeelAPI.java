/*
 * Static entry points that route every request to CombatFeelManager.play and pass back its
 * true/false result. A caller can hand over a profile, name one by ID, or ask for a category plus
 * preset tag looked up in CombatFeelRegistry. The request methods copy only the fields each
 * category uses from the caller's context into a fresh one, so all other fields fall back to
 * builder defaults. The trigger methods first post a cancelable Forge event and play the
 * category's "default" profile only when no listener cancels it.
 */
package com.rallavel.duality.combatfeel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

/**
 * Public API for the Combat Feel subsystem.
 */
public final class CombatFeelAPI {

    /**
     * Private constructor keeps the class a holder of static methods only.
     */
    private CombatFeelAPI() {}

    // ─────────────────────────────────────────────────────────────────
    //  PLAY + STOP
    // ─────────────────────────────────────────────────────────────────

    /** Play a combat feel profile directly. */
    public static boolean play(CombatFeelProfile profile, CombatFeelContext context) {
        return CombatFeelManager.play(profile, context);
    }

    /** Play a profile by ID. */
    public static boolean play(ResourceLocation feelId, CombatFeelContext context) {
        // An unknown ID returns false before the manager is reached, so false means either no such
        // profile or a refusal from the manager.
        CombatFeelProfile profile = CombatFeelRegistry.get(feelId);
        if (profile == null) return false;
        return CombatFeelManager.play(profile, context);
    }

    /** Stop a specific feel. */
    public static void stop(ResourceLocation feelId, String reason) {
        // Stopping an ID that is not active does nothing; the manager posts CombatFeelStopped only
        // when an entry was actually removed.
        CombatFeelManager.stop(feelId, reason);
    }

    /** Stop all active feels in a category. */
    public static void stopCategory(CombatFeelCategory category, String reason) {
        CombatFeelManager.stopCategory(category, reason);
    }

    /** Is a specific feel playing? */
    public static boolean isPlaying(ResourceLocation feelId) {
        return CombatFeelManager.isPlaying(feelId);
    }

    /** Is any feel in a category active? */
    public static boolean isCategoryActive(CombatFeelCategory category) {
        return CombatFeelManager.isCategoryActive(category);
    }

    // ─────────────────────────────────────────────────────────────────
    //  CATEGORY REQUEST METHODS — for other modules to call
    // ─────────────────────────────────────────────────────────────────

    /** Request a hit-stop for combat impact. */
    public static boolean requestHitStop(Player player, CombatFeelContext ctx, String presetTag) {
        // The lookup is by category plus tag; when no profile matches, nothing plays and false
        // comes back.
        CombatFeelProfile profile = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.HIT_STOP, presetTag);
        if (profile == null) return false;
        // Builds a new context with only player, source, target and damage; ctx must be non-null
        // since its getters are called, and fields such as critical or impact position reset to
        // builder defaults (false, null).
        return play(profile, CombatFeelContext.builder()
            .player(player)
            .sourceEntity(ctx.getSourceEntity())
            .targetEntity(ctx.getTargetEntity())
            .damage(ctx.getDamage())
            .build());
    }

    /** Request a camera impulse for feedback. */
    public static boolean requestCameraImpulse(Player player, CombatFeelContext ctx, String presetTag) {
        CombatFeelProfile profile = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.CAMERA_IMPULSE, presetTag);
        if (profile == null) return false;
        // Camera impulses receive direction, damage and the critical flag; combo and entity fields
        // are dropped.
        return play(profile, CombatFeelContext.builder()
            .player(player)
            .attackDirection(ctx.getAttackDirection())
            .damage(ctx.getDamage())
            .critical(ctx.isCritical())
            .build());
    }

    /** Request spark VFX for a hit. */
    public static boolean requestSpark(Player player, CombatFeelContext ctx, String presetTag) {
        CombatFeelProfile profile = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.HIT_SPARK, presetTag);
        if (profile == null) return false;
        // Sparks get the impact position and the critical and blocked flags, but not damage.
        return play(profile, CombatFeelContext.builder()
            .player(player)
            .impactPosition(ctx.getImpactPosition())
            .critical(ctx.isCritical())
            .blocked(ctx.isBlocked())
            .build());
    }

    /** Request weapon trail VFX. */
    public static boolean requestTrail(Player player, CombatFeelContext ctx, String presetTag) {
        CombatFeelProfile profile = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.WEAPON_TRAIL, presetTag);
        if (profile == null) return false;
        // Trails carry the source entity, weapon and swing direction.
        return play(profile, CombatFeelContext.builder()
            .player(player)
            .sourceEntity(ctx.getSourceEntity())
            .weapon(ctx.getWeapon())
            .attackDirection(ctx.getAttackDirection())
            .build());
    }

    /** Request execution feedback. */
    public static boolean requestExecution(Player player, CombatFeelContext ctx, String presetTag) {
        CombatFeelProfile profile = CombatFeelRegistry.findByCategoryAndTag(
            CombatFeelCategory.EXECUTION, presetTag);
        if (profile == null) return false;
        // Execution keeps target, boss and damage.
        return play(profile, CombatFeelContext.builder()
            .player(player)
            .targetEntity(ctx.getTargetEntity())
            .boss(ctx.getBoss())
            .damage(ctx.getDamage())
            .build());
    }

    // ─────────────────────────────────────────────────────────────────
    //  EVENT POSTING — modules call these when combat events occur
    // ─────────────────────────────────────────────────────────────────

    /** Notify that a perfect dodge was triggered. */
    public static void triggerPerfectDodge(Player player, CombatFeelContext ctx) {
        CombatFeelEvents.PerfectDodgeTriggered event =
            new CombatFeelEvents.PerfectDodgeTriggered(ctx);
        // Posted before any lookup, so a listener canceling the event suppresses the effect; the
        // event carries ctx, not the player argument.
        MinecraftForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            CombatFeelProfile profile = CombatFeelRegistry.findByCategoryAndTag(
                CombatFeelCategory.PERFECT_DODGE, "default");
            // Plays with the caller's context unchanged; a missing "default" profile or a refusal
            // from play goes unreported because the method returns nothing.
            if (profile != null) play(profile, ctx);
        }
    }

    /** Notify that a perfect parry was triggered. */
    public static void triggerPerfectParry(Player player, CombatFeelContext ctx) {
        CombatFeelEvents.PerfectParryTriggered event =
            new CombatFeelEvents.PerfectParryTriggered(ctx);
        MinecraftForge.EVENT_BUS.post(event);
        // Same cancel-then-play order as the dodge path, using the PERFECT_PARRY category.
        if (!event.isCanceled()) {
            CombatFeelProfile profile = CombatFeelRegistry.findByCategoryAndTag(
                CombatFeelCategory.PERFECT_PARRY, "default");
            if (profile != null) play(profile, ctx);
        }
    }
}
