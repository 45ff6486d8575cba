package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central combat feel orchestrator.
 *
 * <p>Receives {@link #play(CombatFeelProfile, CombatFeelContext)} calls and
 * delegates to the appropriate category sub-renderer. Also manages global
 * cleanup for active combat feel instances.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class CombatFeelRenderer {

    // Active combat feel instances keyed by profile ID
    private static final Map<ResourceLocation, ActiveFeelRender> ACTIVE = new HashMap<>();
    /** Pre-allocated buffer for expired keys — avoids per-tick ArrayList allocation. */
    private static final List<ResourceLocation> EXPIRED_BUFFER = new ArrayList<>();

    private CombatFeelRenderer() {}

    // ═════════════════════════════════════════════════════════════════
    //  PUBLIC API
    // ═════════════════════════════════════════════════════════════════

    /**
     * Plays a combat feel effect, delegating to the category-specific sub-renderer.
     *
     * @param profile the resolved combat feel profile
     * @param context the trigger context
     */
    public static void play(CombatFeelProfile profile, CombatFeelContext context) {
        // Track for cleanup
        int duration = Math.max(1, profile.getDurationTicks());
        // Duration is floored at 1 tick so a zero or negative profile duration still expires on
        // the next tick check.
        ActiveFeelRender afr = new ActiveFeelRender(profile, context, duration);
        // Keyed by profile id: replaying the same profile replaces the earlier tracked instance
        // and restarts its timer.
        ACTIVE.put(profile.getId(), afr);

        // Delegate to category subsystem
        switch (profile.getCategory()) {
            case HIT_STOP        -> HitStopRenderer.play(profile, context);
            case HIT_SPARK       -> SparkRenderer.emit(profile, context);
            case WEAPON_TRAIL    -> WeaponTrailRenderer.start(profile, context);
            case GROUND_IMPACT   -> GroundImpactRenderer.burst(profile, context);
            case ENEMY_REACTION  -> EnemyReactionRenderer.react(profile, context);
            case PERFECT_DODGE   -> PerfectDodgeRenderer.trigger(profile, context);
            case PERFECT_PARRY   -> PerfectParryRenderer.trigger(profile, context);
            case COMBO_FINISH    -> ComboFinishRenderer.finish(profile, context);
            case KILL_IMPACT     -> KillImpactRenderer.trigger(profile, context);
            case LANDING_IMPACT  -> LandingImpactRenderer.land(profile, context);
            case EXECUTION       -> ExecutionRenderer.begin(profile, context);
            // Unlisted categories are tracked for expiry but render nothing.
            default -> {}
        }
    }

    /**
     * Stops a combat feel effect by profile ID.
     *
     * @param profileId the profile to stop
     */
    public static void stop(ResourceLocation profileId) {
        // Removing first makes a repeated stop for the same id a no-op.
        ActiveFeelRender afr = ACTIVE.remove(profileId);
        if (afr == null) return;

        // Only these three categories have per-instance cleanup; the rest end by themselves.
        switch (afr.profile.getCategory()) {
            case WEAPON_TRAIL -> WeaponTrailRenderer.stop(profileId);
            case ENEMY_REACTION -> EnemyReactionRenderer.clear(afr.profile, afr.context);
            case EXECUTION -> ExecutionRenderer.clear();
            default -> {}
        }
    }

    /**
     * Stops all active combat feel effects.
     */
    public static void shutdown() {
        // Buffer is emptied here as well so a shutdown cannot leave stale keys.
        EXPIRED_BUFFER.clear();
        // Collect keys first to avoid ConcurrentModificationException —
        // stop() removes entries from this map.
        for (ResourceLocation id : new ArrayList<>(ACTIVE.keySet())) {
            stop(id);
        }
        // Catch-all clears after per-id stops also remove state started through triggerDirect,
        // which never enters ACTIVE.
        EnemyReactionRenderer.clearAll();
        WeaponTrailRenderer.clearAll();
        ExecutionRenderer.clear();
    }

    // ═════════════════════════════════════════════════════════════════
    //  EVENT HANDLING
    // ═════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        shutdown();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;

        // Tick active instances; remove expired
        EXPIRED_BUFFER.clear();
        // Expired keys are only collected here; removal waits for the second loop because stop()
        // mutates ACTIVE.
        for (Map.Entry<ResourceLocation, ActiveFeelRender> e : ACTIVE.entrySet()) {
            ActiveFeelRender afr = e.getValue();
            // Persistent entries never age out and stay until stop() or shutdown().
            if (afr.profile.isPersistent()) continue; // Persistent ones removed on stop()

            // An entry is removed on the tick after reaching its duration; with duration 3 it
            // counts 0→3 across three ticks and is stopped on the fourth.
            if (afr.elapsedTicks >= afr.durationTicks) {
                EXPIRED_BUFFER.add(e.getKey());
                continue;
            }
            afr.elapsedTicks++;
        }
        for (int i = 0; i < EXPIRED_BUFFER.size(); i++) {
            stop(EXPIRED_BUFFER.get(i));
        }
    }

    // ═════════════════════════════════════════════════════════════════
    //  INTERNAL
    // ═════════════════════════════════════════════════════════════════

    private static final class ActiveFeelRender {
        /**
         * Profile and context are kept so stop() can route cleanup by category and target.
         */
        final CombatFeelProfile profile;
        final CombatFeelContext context;
        final int durationTicks;
        int elapsedTicks;

        ActiveFeelRender(CombatFeelProfile p, CombatFeelContext c, int d) {
            this.profile = p;
            this.context = c;
            this.durationTicks = d;
            this.elapsedTicks = 0;
        }
    }
}
