/*
 * Plays a perfect-parry effect made of an expanding ring plus early sparks around the player.
 * trigger stores a single ParryState, replacing any running parry, and does nothing when there is
 * no player. On END ticks, onClientTick derives progress from elapsed wall-clock milliseconds
 * against duration ticks times 50. It draws the frame and clears the slot once progress reaches 1.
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
public final class PerfectParryRenderer {
    private static final Random RNG = new Random();

    private static class ParryState {
        final CombatFeelProfile profile;
        final CombatFeelContext context;
        final Player player;
        final long startedAt;

        ParryState(CombatFeelProfile p, CombatFeelContext c, Player pl, long st) {
            this.profile = p;
            this.context = c;
            this.player = pl;
            this.startedAt = st;
        }
    }

    private static ParryState activeParry;

    private PerfectParryRenderer() {
    }

    public static void trigger(CombatFeelProfile profile, CombatFeelContext context) {
        Player player = context.getPlayer();
        if (player == null) return;
        activeParry = new ParryState(profile, context, player, System.currentTimeMillis());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (activeParry == null) {
            return;
        }

        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        long elapsed = System.currentTimeMillis() - activeParry.startedAt;
        int totalMs = activeParry.profile.getDurationTicks() * 50;
        float progress = Math.min(1.0F, (float) elapsed / totalMs);

        Player p = activeParry.player;
        // A missing player ends the effect at once instead of drawing around a null reference.
        if (p == null) {
            activeParry = null;
            return;
        }

        // Fast expand ring
        double ringRadius = 2.0 * progress;
        int ringParticles = 24;
        for (int i = 0; i < ringParticles; i++) {
            // Angles step by 2π/24, which is 15 degrees, giving an even ring at height +1 with no
            // velocity.
            double angle = (Math.PI * 2 * i) / ringParticles;
            level.m_7106_(ParticleTypes.f_123810_,
                    p.m_20185_() + Math.cos(angle) * ringRadius,
                    p.m_20186_() + 1.0,
                    p.m_20189_() + Math.sin(angle) * ringRadius,
                    0.0, 0.0, 0.0);
        }

        // Metallic sparks
        if (progress < 0.4F) {
            // During the first 40% of the duration, 15 sparks per tick spawn 1 to 2.5 out and 1.5
            // to 2.5 above, flying outward at 0.2 and up at 0.1.
            for (int i = 0; i < 15; i++) {
                double angle = RNG.nextDouble() * Math.PI * 2;
                double dist = 1.0 + RNG.nextDouble() * 1.5;
                level.m_7106_(ParticleTypes.f_123797_,
                        p.m_20185_() + Math.cos(angle) * dist,
                        p.m_20186_() + 1.5 + RNG.nextDouble(),
                        p.m_20189_() + Math.sin(angle) * dist,
                        Math.cos(angle) * 0.2, 0.1, Math.sin(angle) * 0.2);
            }
        }

        // Cleared after drawing, so the ring is drawn once at its full radius.
        if (progress >= 1.0F) {
            activeParry = null;
        }
    }
}
