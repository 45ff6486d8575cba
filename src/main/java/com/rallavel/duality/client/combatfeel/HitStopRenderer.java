/*
 * Holds one hit-stop window as a remaining tick count plus a strength. play opens or extends the
 * window, and onClientTick counts it down on START ticks. When the count reaches zero the strength
 * resets to 0, so the next hit of any strength is accepted.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks a client-side hit-stop window, counting it down each unpaused client tick.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class HitStopRenderer {
    private static int frozenTicksRemaining = 0;
    private static float frozenStrength = 0.0F;

    private HitStopRenderer() {
    }

    public static void play(CombatFeelProfile profile, CombatFeelContext context) {
        int ticks = profile.getDurationTicks();
        float strength = profile.getStrength();

        // While a window is open, a hit no stronger than the current one is ignored, and a
        // stronger one keeps the longer of the two durations. With 3 ticks left at strength 0.5, a
        // 0.8 hit lasting 2 ticks leaves 3 ticks at 0.8. A 0.4 hit lasting 10 ticks changes
        // nothing.
        if (frozenTicksRemaining > 0) {
            // If multiple hits land, keep the strongest / longest freeze.
            if (strength <= frozenStrength) {
                return;
            }
        }

        frozenTicksRemaining = Math.max(frozenTicksRemaining, ticks);
        frozenStrength = strength;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;

        if (frozenTicksRemaining <= 0) return;

        Minecraft mc = Minecraft.m_91087_();
        // When m_91104_ returns true the decrement is skipped, so those ticks do not shorten the
        // window.
        if (mc.m_91104_()) return;

        frozenTicksRemaining--;

        if (frozenTicksRemaining <= 0) {
            frozenStrength = 0.0F;
        }
    }
}
