/*
 * Client-side weapon trails: each active trail is a TrailState kept under a ResourceLocation key
 * in one static map. start or triggerDirect fill the map, and stop, clearAll or expiry empty it.
 * On the end phase of every client tick the handler advances each trail by one tick. It then emits
 * one particle at a point in front of the trail's entity, and that point swings sideways over the
 * trail's 1 to 3 ticks.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class WeaponTrailRenderer {
    private WeaponTrailRenderer() {
    }

    /**
     * Shared by every static method with no locking, and holds one trail per key, so a new put for
     * an existing key replaces the running trail.
     */
    private static final Map<ResourceLocation, TrailState> trails = new HashMap<>();
    /**
     * Scratch list of keys to drop; it is reused across ticks and cleared at the start of each
     * handler pass.
     */
    private static final List<ResourceLocation> EXPIRED_BUFFER = new ArrayList<>();

    /**
     * Starts a weapon trail for the profile's source entity.
     */
    public static void start(CombatFeelProfile profile, CombatFeelContext context) {
        LivingEntity entity = context.getSourceEntity();
        if (entity == null) return;

        ParticleOptions particle = resolveTrailParticle(profile.getPreset());
        // A duration of 0 or less becomes 1, and anything over 3 becomes 3.
        int duration = Math.min(3, Math.max(1, profile.getDurationTicks())); // Capped at 3 ticks max!

        // Keyed by profile id, so starting the same profile again restarts its trail, even for
        // another entity.
        trails.put(profile.getId(), new TrailState(entity, particle, duration));
    }

    /**
     * Directly injects a sweeping trail state for an entity.
     */
    public static void triggerDirect(LivingEntity entity, ParticleOptions particle, int durationTicks) {
        if (entity == null) return;
        int clampedDuration = Math.min(3, Math.max(1, durationTicks));
        ParticleOptions p = particle != null ? particle : ParticleTypes.f_123797_;
        
        // One key per entity's m_20148_ value, so a repeat call for the same entity restarts its
        // trail instead of adding a second one.
        ResourceLocation id = new ResourceLocation("duality", "trail_direct_" + entity.m_20148_());
        trails.put(id, new TrailState(entity, p, clampedDuration));
    }

    public static void stop(ResourceLocation profileId) {
        if (profileId != null) trails.remove(profileId);
    }

    public static void clearAll() {
        trails.clear();
        EXPIRED_BUFFER.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (trails.isEmpty()) return;

        EXPIRED_BUFFER.clear();
        for (var entry : trails.entrySet()) {
            TrailState ts = entry.getValue();
            // Expiry is checked before the increment, so a 3-tick trail emits while elapsed goes
            // 1, 2, 3 and is removed on the fourth pass.
            if (!ts.entity.m_6084_() || ts.elapsedTicks >= ts.durationTicks) {
                EXPIRED_BUFFER.add(entry.getKey());
                continue;
            }

            ts.elapsedTicks++;
            // The tick has already been counted at this point, so a trail can expire without ever
            // emitting.
            if (ts.entity.m_9236_() == null) continue;

            // Calculate dynamic trail swing path
            Vec3 look = ts.entity.m_20154_();
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 right = look.m_82537_(up).m_82541_();
            
            // Half a sine over the trail's length: with duration 3, elapsed 1 and 2 give about
            // 0.146 and elapsed 3 gives about -0.2, while a 1-tick trail only ever reaches -0.2.
            double swingOffset = Math.sin((double) ts.elapsedTicks / ts.durationTicks * Math.PI) * 0.4 - 0.2;
            Vec3 pos = ts.entity.m_20182_()
                    .m_82520_(0, ts.entity.m_20206_() * 0.65, 0)
                    .m_82549_(look.m_82490_(0.8))
                    .m_82549_(right.m_82490_(swingOffset));

            ts.entity.m_9236_().m_7106_(ts.particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.01, 0);
        }

        // Keys are removed after the loop because removing from a HashMap while iterating its
        // entry set throws ConcurrentModificationException.
        for (int i = 0; i < EXPIRED_BUFFER.size(); i++) {
            trails.remove(EXPIRED_BUFFER.get(i));
        }
    }

    /**
     * Null and unlisted presets fall back to the same particle that triggerDirect uses when its
     * particle argument is null.
     */
    private static ParticleOptions resolveTrailParticle(String preset) {
        if (preset == null) return ParticleTypes.f_123797_;
        return switch (preset) {
            case "execution_slash", "dark" -> ParticleTypes.f_123745_;
            case "dagger", "blood" -> ParticleTypes.f_123798_;
            case "greatsword", "holy" -> ParticleTypes.f_123810_;
            case "spear" -> ParticleTypes.f_175830_;
            default -> ParticleTypes.f_123797_;
        };
    }

    private static final class TrailState {
        final LivingEntity entity;
        final ParticleOptions particle;
        final int durationTicks;
        int elapsedTicks;

        TrailState(LivingEntity entity, ParticleOptions particle, int durationTicks) {
            this.entity = entity;
            this.particle = particle;
            this.durationTicks = durationTicks;
            this.elapsedTicks = 0;
        }
    }
}
