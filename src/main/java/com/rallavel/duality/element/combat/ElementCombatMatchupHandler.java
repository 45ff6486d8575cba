package com.rallavel.duality.element.combat;

import com.rallavel.duality.Duality;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler cho element matchup system.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ElementCombatMatchupHandler {

    private ElementCombatMatchupHandler() {}

    /**
     * Apply alignment matchup multiplier to all damage dealt by a living attacker.
     * Priority: HIGH - runs before most damage calculations.
     * LIGHT vs DARK = 2x damage
     * Same alignment = 1x damage (no change)
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Matchup damage is only set on the server side.
        if (victim == null || victim.m_9236_().m_5776_()) return;

        // Get attacker
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            // The calculator returns 1.0 when the victim was already marked for a pair matchup,
            // and clears that mark, so this call must run exactly once per hit.
            float multiplier = ElementMatchupCalculator.calculateMatchupMultiplier(attacker, victim);

            // Only apply if there's an actual multiplier effect
            if (multiplier != 1.0f) {
                float originalDamage = event.getAmount();
                // Example: 5.0 damage from a LIGHT attacker to a DARK victim becomes 10.0.
                float newDamage = originalDamage * multiplier;
                event.setAmount(newDamage);

                // Debug logging
                Duality.LOGGER.debug("[ElementMatchup] Multiplier {}x applied (Attacker: {} [{}], Victim: {} [{}], Damage: {} -> {})",
                        String.format("%.1f", multiplier),
                        attacker.m_7755_().getString(),
                        ElementMatchupCalculator.getEntityAlignment(attacker),
                        victim.m_7755_().getString(),
                        ElementMatchupCalculator.getEntityAlignment(victim),
                        String.format("%.1f", originalDamage),
                        String.format("%.1f", newDamage)
                );
            }
        }
    }
}
