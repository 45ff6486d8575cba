/*
 * Draws particle trails behind living entities: it samples their positions each client tick and
 * spawns particles along those samples each frame. start registers a TrailState under the profile
 * id and makes sure the entity's UUID has a history deque. onClientTick appends the entity's
 * current position to that deque, trims it to MAX_HISTORY, and collects expired non-persistent
 * trails, which go to stop after the loop. onRenderLevelStage reads the same deques, and stop
 * drops a deque only once no remaining trail refers to that entity.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Records entity position history and draws particle-based trails behind moving
 * entities. Trails are built from position snapshots rendered as particle chains.
 *
 * <h3>How It Works</h3>
 * <ol>
 *   <li>Each client tick, the position of every tracked entity is appended to its
 *       position history (capped at a fixed size).</li>
 *   <li>At render time, consecutive history points are interpolated, and particles
 *       are spawned along the interpolated path.</li>
 *   <li>Non-persistent trails are pruned once their duration has passed.</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class TrailRenderer {

    /**
     * One trail per profile id; starting the same id again replaces the earlier state.
     */
    private static final Map<String, TrailState> trails = new LinkedHashMap<>();
    /**
     * Shared by every trail on the same entity. With two such trails, each tick appends the
     * position twice, once per trail.
     */
    private static final Map<UUID, Deque<Vec3>> positionHistory = new HashMap<>();
    /**
     * Twelve points give at most eleven segments to fill with particles.
     */
    private static final int MAX_HISTORY = 12;
    private static final Random RNG = new Random();

    private TrailRenderer() {
        // Utility class
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Starts tracking an entity and spawning trail particles.
     */
    public static void start(VFXProfile profile, VFXContext context) {
        // Without a source entity there is nothing to follow, so no trail is registered.
        LivingEntity entity = context.getSourceEntity();
        if (entity == null) return;

        ParticleOptions particle = resolveParticle(profile.getParticlePreset());

        trails.put(profile.getId().toString(), new TrailState(
                profile, context, entity, particle, System.currentTimeMillis()));

        // Keeps any existing history for the entity, so a new trail on an already tracked entity
        // starts with its previous points.
        positionHistory.computeIfAbsent(entity.m_20148_(), k -> new ArrayDeque<>(MAX_HISTORY));
    }

    /**
     * Stops a trail by its profile ID.
     */
    public static void stop(String profileId) {
        // An unknown id removes nothing and leaves history alone.
        TrailState ts = trails.remove(profileId);
        if (ts != null) {
            // Clean up position history if no other trails reference this entity
            UUID entityId = ts.entity.m_20148_();
            // Scans the trails still present; the removed one is already gone, so it cannot keep
            // the history alive.
            boolean stillReferenced = trails.values().stream()
                    .anyMatch(t -> t.entity.m_20148_().equals(entityId));
            if (!stillReferenced) {
                positionHistory.remove(entityId);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tick Update
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Limits the work to the END phase, so history grows by one point per trail per tick.
        if (event.phase != TickEvent.Phase.END) return;

        long now = System.currentTimeMillis();
        // Ids are collected and stopped after the loop, because stop removes from trails and doing
        // that mid-iteration would throw ConcurrentModificationException.
        List<String> expired = new ArrayList<>();

        for (Map.Entry<String, TrailState> entry : trails.entrySet()) {
            TrailState ts = entry.getValue();
            // 50 ms per tick, so a duration of 20 ticks lasts 1000 ms.
            int durationMs = ts.profile.getDurationTicks() * 50;

            // Persistent trails never expire here; only an explicit stop call ends them.
            if (!ts.profile.isPersistent() && now - ts.startedAt > durationMs) {
                expired.add(entry.getKey());
                continue;
            }

            // Record position
            Deque<Vec3> history = positionHistory.get(ts.entity.m_20148_());
            if (history == null) continue;

            // Newest position goes at the tail, so the deque runs oldest to newest, which the
            // render loop relies on for segment order.
            history.addLast(ts.entity.m_20182_());
            // Drops the oldest points until at most MAX_HISTORY remain.
            while (history.size() > MAX_HISTORY) {
                history.pollFirst();
            }
        }

        expired.forEach(TrailRenderer::stop);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; this filter spawns particles once per
        // frame, so their number grows with frame rate.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        for (TrailState ts : trails.values()) {
            Deque<Vec3> history = positionHistory.get(ts.entity.m_20148_());
            // At least two points are needed to form a segment.
            if (history == null || history.size() < 2) continue;

            // Emit particles along the path between history points
            Vec3[] positions = history.toArray(new Vec3[0]);
            for (int i = 1; i < positions.length; i++) {
                Vec3 prev = positions[i - 1];
                Vec3 curr = positions[i];

                double dist = prev.m_82554_(curr);
                // About four particles per block of distance: a 1.3-block segment gives 5 steps. A
                // stationary entity gives 0 distance but still 1 step, placing one particle at
                // prev.
                int steps = Math.max(1, (int) (dist * 4));

                for (int s = 0; s < steps; s++) {
                    // t runs from 0 up to (steps − 1) / steps, so curr itself is left to the next
                    // segment's first step; the newest point never gets its own particle.
                    double t = (double) s / steps;
                    double x = prev.f_82479_ + (curr.f_82479_ - prev.f_82479_) * t;
                    // Raises the particle by half of ts.entity.m_20206_() above the recorded
                    // position.
                    double y = prev.f_82480_ + (curr.f_82480_ - prev.f_82480_) * t
                            + ts.entity.m_20206_() * 0.5;
                    double z = prev.f_82481_ + (curr.f_82481_ - prev.f_82481_) * t;

                    float alpha = ((float) i / positions.length);
                    // Spawned with zero velocity, so the particle stays where it is placed.
                    level.m_7106_(ts.particle, x, y, z, 0, 0, 0);
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Preset Resolution
    // ─────────────────────────────────────────────────────────────────────────
    private static ParticleOptions resolveParticle(String preset) {
        // Same particle as the default branch, so null and unknown presets match.
        if (preset == null) return ParticleTypes.f_123810_;

        // Several preset names map to the same particle; anything unlisted falls back to
        // ParticleTypes.f_123810_.
        return switch (preset) {
            case "end_rod", "holy_trail" -> ParticleTypes.f_123810_;
            case "soul", "dark_trail" -> ParticleTypes.f_123746_;
            case "flame" -> ParticleTypes.f_123744_;
            case "electric_spark", "dash" -> ParticleTypes.f_175830_;
            case "portal" -> ParticleTypes.f_123760_;
            case "dragon_breath" -> ParticleTypes.f_123799_;
            case "soul_fire" -> ParticleTypes.f_123745_;
            case "firework" -> ParticleTypes.f_123815_;
            default -> ParticleTypes.f_123810_;
        };
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal Types
    // ─────────────────────────────────────────────────────────────────────────
    private static class TrailState {
        final VFXProfile profile;
        final VFXContext context;
        /**
         * The entity's UUID is the key into positionHistory, and its current position is read
         * every tick.
         */
        final LivingEntity entity;
        final ParticleOptions particle;
        final long startedAt;

        TrailState(VFXProfile profile, VFXContext context,
                   LivingEntity entity, ParticleOptions particle, long startedAt) {
            this.profile = profile;
            this.context = context;
            this.entity = entity;
            this.particle = particle;
            this.startedAt = startedAt;
        }
    }
}
