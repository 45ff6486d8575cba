/*
 * Plays a perfect-dodge effect around the player for the profile's duration, measured in
 * wall-clock milliseconds. trigger stores one DodgeState, replacing any running dodge, and is
 * ignored when there is no player. On END ticks, onClientTick reads progress from elapsed time and
 * emits particles until progress reaches 1, then clears the slot.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class PerfectDodgeRenderer {
    private static final Random RNG = new Random();

    private static class DodgeState {
        final CombatFeelProfile profile;
        final CombatFeelContext context;
        /**
         * Captured at trigger time; the tick reads coordinates from this field rather than from
         * the context.
         */
        final Player player;
        final long startedAt;

        DodgeState(CombatFeelProfile p, CombatFeelContext c, Player pl, long st) {
            this.profile = p;
            this.context = c;
            this.player = pl;
            this.startedAt = st;
        }
    }

    private static DodgeState activeDodge;

    private PerfectDodgeRenderer() {
    }

    public static void trigger(CombatFeelProfile profile, CombatFeelContext context) {
        Player player = context.getPlayer();
        if (player == null) return;
        activeDodge = new DodgeState(profile, context, player, System.currentTimeMillis());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (activeDodge == null) return;

        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        long elapsed = System.currentTimeMillis() - activeDodge.startedAt;
        int totalMs = activeDodge.profile.getDurationTicks() * 50;
        // Progress is elapsed time over duration ticks times 50 ms, capped at 1. A 10-tick dodge
        // lasts 500 ms, and its ring phase ends at 150 ms.
        float progress = Math.min(1.0F, (float) elapsed / totalMs);

        // 12 particles per tick on a ring 1.5 to 2.5 from the player and 1 to 2 above, rising
        // slowly at 0.05.
        if (progress < 0.3F) {
            Player p = activeDodge.player;
            for (int i = 0; i < 12; i++) {
                double angle = RNG.nextDouble() * Math.PI * 2;
                double dist = 1.5 + RNG.nextDouble();
                level.m_7106_(ParticleTypes.f_175830_,
                        p.m_20185_() + Math.cos(angle) * dist,
                        p.m_20186_() + 1.0 + RNG.nextDouble(),
                        p.m_20189_() + Math.sin(angle) * dist,
                        0.0, 0.05, 0.0);
            }
        }

        // On roughly half of the ticks across the whole duration, 3 particles scatter within a
        // 2-wide box around the player, up to 2 above.
        if (activeDodge.player != null && RNG.nextFloat() < 0.5F) {
            for (int i = 0; i < 3; i++) {
                level.m_7106_(ParticleTypes.f_123815_,
                        activeDodge.player.m_20185_() + (RNG.nextDouble() - 0.5) * 2.0,
                        activeDodge.player.m_20186_() + RNG.nextDouble() * 2.0,
                        activeDodge.player.m_20189_() + (RNG.nextDouble() - 0.5) * 2.0,
                        0.0, 0.02, 0.0);
            }
        }

        if (progress >= 1.0F) {
            activeDodge = null;
        }
    }
}
