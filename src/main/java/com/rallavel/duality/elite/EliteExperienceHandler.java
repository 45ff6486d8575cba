package com.rallavel.duality.elite;

import com.rallavel.duality.Duality;
import com.rallavel.duality.mob.rarity.MobRarity;
import com.rallavel.duality.mob.rarity.MobRarityManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ════════════════════════════════════════════════════════════════════════
 *  EliteExperienceHandler  —  XP multipliers by MobRarity.
 * ════════════════════════════════════════════════════════════════════════
 *
 *  Flow:
 *    1. Catch LivingExperienceDropEvent.
 *    2. Look up the mob's MobRarity.
 *    3. Scale event.getDroppedExperience() by the rarity multiplier.
 *
 *  •  COMMON    ×1.0   (vanilla XP, no change)
 *  •  UNCOMMON  ×1.5
 *  •  RARE      ×2.0
 *  •  EPIC      ×3.0
 *  •  LEGENDARY ×4.5
 *  •  GODLIKE   ×5.0
 */
@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EliteExperienceHandler {

    private EliteExperienceHandler() {}

    // ════════════════════════════════════════════════════════════════════
    //  XP DROP HANDLER
    // ════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        LivingEntity entity = event.getEntity();

        // Skip client-side
        if (entity.m_9236_().m_5776_()) return;

        int originalXP = event.getDroppedExperience();

        // No XP to scale; skip
        if (originalXP <= 0) return;

        MobRarity rarity = MobRarityManager.getRarity(entity);

        // COMMON is default vanilla XP – no change
        if (rarity == MobRarity.COMMON) return;

        // The switch has no default, so a new MobRarity constant will not compile until a
        // multiplier is added.
        double multiplier = switch (rarity) {
            case COMMON    -> 1.0;
            case UNCOMMON  -> 1.5;
            case RARE      -> 2.0;
            case EPIC      -> 3.0;
            case LEGENDARY -> 4.5;
            case GODLIKE   -> 5.0;
        };

        // Minimum 1 XP to avoid vanishing drops
        int newXP = Math.max(1, (int) Math.round(originalXP * multiplier));
        event.setDroppedExperience(newXP);

        Duality.LOGGER.debug(
            "[XP] {} | {} -> {} | {}", entity.m_6095_(), originalXP, newXP, rarity);
    }
}
