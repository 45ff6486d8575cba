/*
 * Tracks client-side visual effects by profile id, hands each new play to a renderer picked by the
 * profile's category, and tears effects down when they end. Two static maps hold the shared state:
 * active records with tick counters, and per-id cooldowns that block replays. At the end of each
 * client tick, cooldowns count down and non-persistent records whose elapsed ticks reach their
 * duration are stopped. stop, stopCategory and shutdown end effects early, and logging out runs
 * shutdown.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.Duality;
import com.rallavel.duality.vfx.VFXCategory;
import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class VFXRenderer {

    private static final Map<ResourceLocation, ActiveVFX> active = new HashMap<>();
    /**
     * Remaining cooldown per profile id. An entry exists only while its count is above zero,
     * because play stores only positive counts and the tick handler removes an entry when it
     * reaches zero.
     */
    private static final Map<ResourceLocation, Integer> cooldownTicks = new HashMap<>();

    private VFXRenderer() {}

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static void play(VFXProfile profile, VFXContext context) {
        Integer cd = cooldownTicks.get(profile.getId());
        // An id that is still cooling down is ignored outright: no record is made, no sub-renderer
        // is called and nothing is logged.
        if (cd != null && cd > 0) return;

        // Clamped to at least one tick, so a zero or negative duration still lasts one tick before
        // it expires.
        int duration = Math.max(1, profile.getDurationTicks());
        ActiveVFX av = new ActiveVFX(profile, context, duration);
        // Playing the same id again replaces its record and restarts its elapsed count at zero.
        active.put(profile.getId(), av);

        // The cooldown runs from play time. With 20 ticks, the id can play again once 20
        // end-of-tick decrements have removed the entry.
        if (profile.getCooldownTicks() > 0) {
            cooldownTicks.put(profile.getId(), profile.getCooldownTicks());
        }

        // Delegate to category-specific sub-renderer
        switch (profile.getCategory()) {
            case PARTICLE, TRAIL -> ParticleRenderer.emit(profile, context);
            case AURA, ENTITY    -> AuraRenderer.attach(profile, context);
            case AREA            -> AreaRenderer.draw(profile, context);
            case SCREEN, UI      -> ScreenEffectRenderer.apply(profile, context);
            case LIGHT           -> DynamicLightRenderer.spawn(profile, context);
            case WORLD           -> WorldEffectRenderer.apply(profile, context);
            case CAMERA          -> CameraShakeRenderer.shake(profile, context);
            default              -> { }
        }

        Duality.LOGGER.debug("VFXRenderer: played {} cat={}", profile.getId(), profile.getCategory());
    }

    /**
     * Removing the record first makes a repeated stop for the same id do nothing. Only the
     * particle, trail, aura and entity categories get a teardown call.
     */
    public static void stop(ResourceLocation vfxId) {
        ActiveVFX av = active.remove(vfxId);
        if (av == null) return;

        VFXCategory cat = av.profile.getCategory();
        switch (cat) {
            case PARTICLE, TRAIL -> ParticleRenderer.stopLoop(vfxId.toString());
            case AURA, ENTITY    -> AuraRenderer.detach(av.profile, av.context);
            default              -> { }
        }
    }

    public static void stopCategory(VFXCategory category) {
        // The scratch list is shared with the tick handler, and each of them clears it before
        // filling it.
        if (active.isEmpty()) return;
        // Collect ids first — can't remove during iteration on HashMap
        EXPIRED_BUFFER.clear();
        for (Map.Entry<ResourceLocation, ActiveVFX> entry : active.entrySet()) {
            if (entry.getValue().profile.getCategory() == category) {
                EXPIRED_BUFFER.add(entry.getKey());
            }
        }
        for (int i = 0; i < EXPIRED_BUFFER.size(); i++) stop(EXPIRED_BUFFER.get(i));
    }

    public static void shutdown() {
        EXPIRED_BUFFER.clear();
        // Copies the keys because each stop removes an entry from active.
        for (ResourceLocation id : new ArrayList<>(active.keySet())) stop(id);
        // Clearing the cooldowns lets any profile play again at once.
        cooldownTicks.clear();
        ParticleRenderer.clearAll();
        AuraRenderer.clearAll();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        shutdown();
    }

    // -------------------------------------------------------------------------
    // Tick: cooldown decay + expiry
    // -------------------------------------------------------------------------

    private static final List<ResourceLocation> EXPIRED_BUFFER = new ArrayList<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counters advance once per client tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;

        // Decay cooldowns in place, dropping those that reach zero
        if (!cooldownTicks.isEmpty()) {
            Iterator<Map.Entry<ResourceLocation, Integer>> it = cooldownTicks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<ResourceLocation, Integer> entry = it.next();
                int rem = entry.getValue() - 1;
                if (rem <= 0) it.remove();
                else entry.setValue(rem);
            }
        }

        if (active.isEmpty()) return;

        // Collect expired into pre-allocated buffer — no new ArrayList per tick
        EXPIRED_BUFFER.clear();
        for (Map.Entry<ResourceLocation, ActiveVFX> e : active.entrySet()) {
            ActiveVFX av = e.getValue();
            // Persistent effects never expire here; only stop, stopCategory or shutdown ends them.
            if (av.profile.isPersistent()) continue;
            // Example: an effect with duration 3 counts from 0 to 3 over three ticks and is
            // collected on the fourth.
            if (av.elapsedTicks >= av.durationTicks) {
                EXPIRED_BUFFER.add(e.getKey());
            } else {
                av.elapsedTicks++;
            }
        }
        for (int i = 0; i < EXPIRED_BUFFER.size(); i++) stop(EXPIRED_BUFFER.get(i));
    }

    // -------------------------------------------------------------------------
    // Active effect record
    // -------------------------------------------------------------------------

    private static final class ActiveVFX {
        final VFXProfile profile;
        final VFXContext context;
        final int durationTicks;
        /**
         * Only the tick handler advances this count.
         */
        int elapsedTicks;

        ActiveVFX(VFXProfile profile, VFXContext context, int durationTicks) {
            this.profile       = profile;
            this.context       = context;
            this.durationTicks = durationTicks;
            this.elapsedTicks  = 0;
        }
    }
}
