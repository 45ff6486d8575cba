/*
 * Keeps particle auras attached to living entities and redraws them on every client tick through
 * the Forge event bus. attach records an AuraState for a profile id only when the context has a
 * source entity, and detach or clearAll drop it. Each END-phase tick, the tick handler removes
 * auras whose entity is gone or whose tick budget is used up. It then emits a rotating, bobbing
 * ring of particles around each remaining entity through EntityParticleEmitter, which also decides
 * when the whole pass is skipped.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class AuraRenderer {

    private static final Map<String, AuraState> auras = new HashMap<>();
    /**
     * Reused on every tick to collect keys to remove, so no new list is allocated each tick.
     * Removal happens after iteration so the map is not modified while it is being looped over.
     */
    private static final List<String> DEAD_BUFFER = new ArrayList<>();

    private AuraRenderer() {}

    public static void attach(VFXProfile profile, VFXContext context) {
        LivingEntity entity = context.getSourceEntity();
        if (entity == null) return;

        ParticleOptions particle = resolveParticle(profile.getParticlePreset());
        // A zero or negative duration is raised to 1, so a non-persistent aura still draws for one
        // tick.
        int duration = Math.max(1, profile.getDurationTicks());

        auras.put(profile.getId().toString(),
                new AuraState(profile, context, entity, particle, duration));
    }

    public static void detach(VFXProfile profile, VFXContext context) {
        auras.remove(profile.getId().toString());
    }

    public static void clearAll() {
        auras.clear();
        DEAD_BUFFER.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both phases, so this keeps the work to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (auras.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Returning here before the loop means elapsedTicks does not advance while emission is
        // suppressed, so timed auras resume with their remaining ticks intact.
        if (EntityParticleEmitter.suppressed(mc)) return;

        DEAD_BUFFER.clear();

        for (var entry : auras.entrySet()) {
            AuraState as = entry.getValue();
            // This check comes before the persistence check, so even persistent auras end when
            // their entity is null or m_6084_() returns false.
            if (as.entity == null || !as.entity.m_6084_()) { DEAD_BUFFER.add(entry.getKey()); continue; }
            // The check runs before the increment, so a duration of 3 draws on three ticks and the
            // aura is removed on the fourth.
            if (!as.profile.isPersistent() && as.elapsedTicks >= as.durationTicks) {
                DEAD_BUFFER.add(entry.getKey()); continue;
            }
            as.elapsedTicks++;

            double r = as.profile.getRadius();
            // Radius 10 gives max(4, 8) = 8 particles per tick. Any radius below 5 still gives 4.
            int count = Math.max(4, (int)(r * 0.8));
            // Sample single inherited-motion vector outside loop
            Vec3 carry = EntityParticleEmitter.inheritedMotion(as.entity);

            for (int i = 0; i < count; i++) {
                // Evenly spaced angles, rotating over time
                double angle = 2.0 * Math.PI * i / count + (as.elapsedTicks * 0.05);
                // The ring is drawn at half the profile radius around the entity, horizontally,
                // and its height is centred on half of m_20206_().
                double x = as.entity.m_20185_() + Math.cos(angle) * r * 0.5;
                double y = as.entity.m_20186_() + as.entity.m_20206_() * 0.5
                        + Math.sin(as.elapsedTicks * 0.03 + i) * 0.3; // bob vertically
                double z = as.entity.m_20189_() + Math.sin(angle) * r * 0.5;
                EntityParticleEmitter.emit(mc, carry, as.particle,
                        x, y, z, 0, 0.01, 0, EntityParticleEmitter.DEFAULT_LIFETIME);
            }
        }

        for (int i = 0; i < DEAD_BUFFER.size(); i++) auras.remove(DEAD_BUFFER.get(i));
    }

    /**
     * A null or unknown preset falls back to the same type as "holy_spark".
     */
    private static ParticleOptions resolveParticle(String preset) {
        if (preset == null) return ParticleTypes.f_123810_;
        return switch (preset) {
            case "holy_spark" -> ParticleTypes.f_123810_;
            case "dark_mote" -> ParticleTypes.f_123746_;
            case "electric_spark" -> ParticleTypes.f_175830_;
            case "flame" -> ParticleTypes.f_123744_;
            case "soul_fire" -> ParticleTypes.f_123745_;
            case "dragon_breath" -> ParticleTypes.f_123799_;
            case "glow" -> ParticleTypes.f_175827_;
            case "holy" -> ParticleTypes.f_123810_;
            case "soul" -> ParticleTypes.f_123746_;
            default -> ParticleTypes.f_123810_;
        };
    }

    private static final class AuraState {
        final VFXProfile profile;
        final VFXContext context;
        final LivingEntity entity;
        final ParticleOptions particle;
        final int durationTicks;
        int elapsedTicks;

        AuraState(VFXProfile profile, VFXContext context, LivingEntity entity,
                  ParticleOptions particle, int durationTicks) {
            this.profile = profile; this.context = context; this.entity = entity;
            this.particle = particle; this.durationTicks = durationTicks; this.elapsedTicks = 0;
        }
    }
}
