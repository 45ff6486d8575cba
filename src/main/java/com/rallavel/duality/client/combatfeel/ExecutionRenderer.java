/*
 * Plays a short client-side particle effect around a single target entity for up to ten client
 * ticks. start, or its alias begin, stores one ExecutionState in a static slot and replaces any
 * effect already running. On each END tick, onClientTick advances and draws that state until the
 * target fails m_6084_ or the tick count runs out. clearAll, or its alias clear, drops the effect
 * at once, and only one target is tracked at any time.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ExecutionRenderer {
    /**
     * Shared by every tick's angle, distance and height jitter; unseeded, so the scatter differs
     * between runs.
     */
    private static final Random RNG = new Random();

    private static final class ExecutionState {
        final LivingEntity target;
        final int durationTicks;
        int elapsedTicks;

        ExecutionState(LivingEntity target, int durationTicks) {
            this.target = target;
            this.durationTicks = durationTicks;
            this.elapsedTicks = 0;
        }
    }

    private static ExecutionState activeExecution = null;

    private ExecutionRenderer() {
    }

    public static void start(CombatFeelProfile profile, CombatFeelContext context) {
        LivingEntity target = context.getTargetEntity();
        // Without a target there is nothing to follow, so the call is ignored and any running
        // effect keeps going.
        if (target == null) return;
        // Clamps the profile duration into 1..10 ticks: 25 becomes 10, and 0 or a negative value
        // becomes 1.
        int duration = Math.min(10, Math.max(1, profile.getDurationTicks()));
        activeExecution = new ExecutionState(target, duration);
    }

    public static void begin(CombatFeelProfile profile, CombatFeelContext context) {
        start(profile, context);
    }

    public static void clearAll() {
        activeExecution = null;
    }

    public static void clear() {
        clearAll();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (activeExecution == null) {
            return;
        }

        // The end check runs before the increment, so a duration of 4 draws on four ticks and is
        // cleared on the fifth.
        if (!activeExecution.target.m_6084_() || activeExecution.elapsedTicks >= activeExecution.durationTicks) {
            activeExecution = null;
            return;
        }

        // Counted before the level check, so ticks with no level still use up the duration.
        activeExecution.elapsedTicks++;
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        // Progress lands in (0, 1]; with duration 4 it reads 0.25, 0.5, 0.75 and 1.0 on successive
        // ticks.
        float progress = (float) activeExecution.elapsedTicks / Math.max(1, activeExecution.durationTicks);
        // Centre is the target position raised by half of its m_20206_.
        Vec3 pos = activeExecution.target.m_20182_().m_82520_(0, activeExecution.target.m_20206_() * 0.5, 0);

        // Below half-way, one particle per tick sits on a ring 0.5 to 0.8 out with small height
        // jitter and a slight upward drift. From 0.5 on, two particles per tick scatter up to 0.8
        // out and move outward at 0.05 along their angle. With duration 4, only the first tick
        // takes this branch.
        if (progress < 0.5F) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            double dist = 0.5 + RNG.nextDouble() * 0.3;
            level.m_7106_(ParticleTypes.f_123810_,
                    pos.f_82479_ + Math.cos(angle) * dist,
                    pos.f_82480_ + (RNG.nextDouble() - 0.5) * 0.5,
                    pos.f_82481_ + Math.sin(angle) * dist,
                    0, 0.01, 0);
        } else {
            for (int i = 0; i < 2; i++) {
                double angle = RNG.nextDouble() * Math.PI * 2;
                double dist = RNG.nextDouble() * 0.8;
                level.m_7106_(ParticleTypes.f_123797_,
                        pos.f_82479_ + Math.cos(angle) * dist,
                        pos.f_82480_ + RNG.nextDouble() * 0.5,
                        pos.f_82481_ + Math.sin(angle) * dist,
                        Math.cos(angle) * 0.05,
                        0.04,
                        Math.sin(angle) * 0.05);
            }
        }
    }
}
