/*
 * Keeps a registry of light entries, each tied to a living entity and a light level chosen by
 * preset, keyed by profile id. spawn records an entry and remove drops it. tick must be driven by
 * an outside caller. On each call it expires timed entries by wall-clock time and re-applies the
 * level for the rest.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public final class DynamicLightRenderer {

    /**
     * Keyed by profile id string in insertion order. getActiveCount reports its size.
     */
    private static final Map<String, LightState> lights = new LinkedHashMap<>();

    private DynamicLightRenderer() {}

    /**
     * Does nothing when the context has no source entity. Spawning an existing id replaces its
     * entry and restarts its timer.
     */
    public static void spawn(VFXProfile profile, VFXContext context) {
        LivingEntity entity = context.getSourceEntity();
        if (entity == null) return;

        int lightLevel = resolveLightLevel(profile.getLightPreset());
        lights.put(profile.getId().toString(),
                new LightState(profile, context, entity, lightLevel, System.currentTimeMillis()));

        applyLight(entity, lightLevel);
    }

    /**
     * Returns quietly when the id is not present, so removing twice is harmless.
     */
    public static void remove(String profileId) {
        LightState ls = lights.remove(profileId);
        if (ls != null) removeLight(ls.entity);
    }

    private static void applyLight(LivingEntity entity, int level) {
        entity.m_9236_();
    }

    private static void removeLight(LivingEntity entity) {

    }

    /**
     * Expiry uses System.currentTimeMillis at 50 ms per tick, so 100 ticks expire 5000 ms after
     * spawn. Persistent entries stay until removed by id.
     */
    public static void tick() {
        long now = System.currentTimeMillis();
        List<String> expired = new ArrayList<>();

        for (var entry : lights.entrySet()) {
            LightState ls = entry.getValue();
            if (!ls.profile.isPersistent()) {
                // 50 ms per tick
                int durationMs = ls.profile.getDurationTicks() * 50;
                if (now - ls.startedAt > durationMs) {
                    expired.add(entry.getKey());
                    continue;
                }
            }

            applyLight(ls.entity, ls.level);
        }

        // Expired keys go through remove after the loop, so each entry gets its cleanup call and
        // the map is not changed mid-iteration.
        for (String key : expired) remove(key);
    }

    /**
     * Levels stay within 8 to 15. A null or unrecognised preset gives 12, the same as "glow" and
     * "standard".
     */
    private static int resolveLightLevel(String preset) {
        if (preset == null) return 12;
        return switch (preset) {
            case "dim_glow"    -> 8;
            case "soft_glow"   -> 10;
            case "glow"        -> 12;
            case "bright_glow" -> 14;
            case "godlike"     -> 15;
            case "subtle"      -> 8;
            case "standard"    -> 12;
            case "intense"     -> 15;
            case "boss_light"  -> 15;
            default            -> 12;
        };
    }

    public static int getActiveCount() { return lights.size(); }

    private static class LightState {
        final VFXProfile profile;
        final VFXContext context;
        final LivingEntity entity;
        final int level;
        final long startedAt;

        LightState(VFXProfile profile, VFXContext context, LivingEntity entity,
                   int level, long startedAt) {
            this.profile    = profile;
            this.context    = context;
            this.entity     = entity;
            this.level      = level;
            this.startedAt  = startedAt;
        }
    }
}
