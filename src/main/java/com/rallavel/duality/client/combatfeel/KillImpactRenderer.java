/*
 * Plays one kill effect in timed phases, driven by wall-clock time rather than tick counts.
 * trigger stores the profile, context and start time in a single static slot, replacing any
 * running kill. On each END tick, onClientTick turns elapsed milliseconds into progress and emits
 * the particles for whichever band that progress falls in. It clears the slot once progress
 * reaches 1, and getPosition picks where the effect is centred.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class KillImpactRenderer {
    private static final Random RNG = new Random();

    private static class KillState {
        final CombatFeelProfile profile;
        final CombatFeelContext context;
        /**
         * Milliseconds from System.currentTimeMillis, compared against the same clock on every
         * tick.
         */
        final long startedAt;

        KillState(CombatFeelProfile p, CombatFeelContext c, long st) {
            this.profile = p;
            this.context = c;
            this.startedAt = st;
        }
    }

    private static KillState activeKill;

    private KillImpactRenderer() {
    }

    public static void trigger(CombatFeelProfile profile, CombatFeelContext context) {
        activeKill = new KillState(profile, context, System.currentTimeMillis());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (activeKill == null) return;

        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        long elapsed = System.currentTimeMillis() - activeKill.startedAt;
        // Duration ticks become milliseconds at 50 ms per tick, so 20 ticks gives 1000 ms.
        int totalMs = activeKill.profile.getDurationTicks() * 50;
        // Capped at 1 so late ticks still reach the last band. With 1000 ms, a tick at 300 ms
        // gives 0.3 and lands in the burst band. Before 200 ms no band applies and nothing is
        // emitted.
        float progress = Math.min(1.0F, (float) elapsed / totalMs);

        // Resolved every tick, so an entity-based centre uses wherever the target is at that
        // moment.
        Vec3 pos = getPosition(activeKill.context);

        // Phase 2: Burst (20-50%)
        if (progress >= 0.2F && progress < 0.5F) {
            // 60 particles on each tick of this band, up to 4 out and 1 to 4 above the centre,
            // thrown outward at 0.3 and upward at 0.2.
            int count = 60;
            for (int i = 0; i < count; i++) {
                double angle = RNG.nextDouble() * Math.PI * 2;
                double dist = RNG.nextDouble() * 4.0;
                level.m_7106_(ParticleTypes.f_123815_,
                        pos.f_82479_ + Math.cos(angle) * dist,
                        pos.f_82480_ + 1.0 + RNG.nextDouble() * 3.0,
                        pos.f_82481_ + Math.sin(angle) * dist,
                        Math.cos(angle) * 0.3, 0.2, Math.sin(angle) * 0.3);
            }
        }

        // Phase 3: Collapse fall (50-80%)
        if (progress >= 0.5F && progress < 0.8F) {
            // 30 particles per tick on a ring 1 to 4 out and 1 to 3 above, drifting up at 0.08.
            for (int i = 0; i < 30; i++) {
                double angle = RNG.nextDouble() * Math.PI * 2;
                double dist = 1.0 + RNG.nextDouble() * 3.0;
                level.m_7106_(ParticleTypes.f_123745_,
                        pos.f_82479_ + Math.cos(angle) * dist,
                        pos.f_82480_ + 1.0 + RNG.nextDouble() * 2.0,
                        pos.f_82481_ + Math.sin(angle) * dist,
                        0, 0.08, 0);
            }
        }

        // Phase 4: Residue (80-100%)
        if (progress >= 0.8F) {
            // 10 particles per tick on a ring 2 to 4 out at a fixed lift of 0.5.
            for (int i = 0; i < 10; i++) {
                double angle = RNG.nextDouble() * Math.PI * 2;
                double dist = 2.0 + RNG.nextDouble() * 2.0;
                float alpha = 1.0F - progress;
                level.m_7106_(ParticleTypes.f_123810_,
                        pos.f_82479_ + Math.cos(angle) * dist,
                        pos.f_82480_ + 0.5,
                        pos.f_82481_ + Math.sin(angle) * dist,
                        0, 0.02, 0);
            }
        }

        // Cleared only after the residue band has emitted, so the final tick still draws.
        if (progress >= 1.0F) {
            activeKill = null;
        }
    }

    /**
     * Prefers the target entity, then the impact position, then the player, and finally
     * Vec3.f_82478_.
     */
    private static Vec3 getPosition(CombatFeelContext ctx) {
        if (ctx.getTargetEntity() != null) return ctx.getTargetEntity().m_20182_();
        if (ctx.getImpactPosition() != null) return net.minecraft.world.phys.Vec3.m_82512_(ctx.getImpactPosition());
        if (ctx.getPlayer() != null) return ctx.getPlayer().m_20182_();
        return net.minecraft.world.phys.Vec3.f_82478_;
    }
}
