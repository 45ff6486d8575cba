package com.rallavel.duality.threat;

import com.rallavel.duality.mob.rarity.MobRarityManager;

import net.minecraft.world.entity.LivingEntity;

/**
 * Stable public entry point for the Threat Response System.
 * Reads threat tier for any entity without requiring the entity
 * to implement any interface.
 */
public final class ThreatAPI {

    /**
     * Static-only entry point; never instantiated.
     */
    private ThreatAPI() {}

    /**
     * Returns the threat tier of an entity.
     * Checks predefined registry first, then MobRarityManager.
     * Returns COMMON if entity is not tagged or registered.
     */
    public static ThreatTier getTier(LivingEntity entity) {
        // A registry entry wins over any spawn-time rarity, so a registered boss that also rolled
        // a rarity still reports its authored tier.
        ThreatTier predefined = ThreatRegistry.getPredefined(entity);
        if (predefined != null) return predefined;

        if (MobRarityManager.hasRarity(entity)) {
            // Relies on MobRarity and ThreatTier sharing ordinals; see ThreatTier.fromMobRarity.
            return ThreatTier.fromMobRarity(MobRarityManager.getRarity(entity));
        }

        return ThreatTier.COMMON;
    }

    /** Returns true if the entity's threat tier is at or above the given tier. */
    public static boolean isAtLeast(LivingEntity entity, ThreatTier minimum) {
        return getTier(entity).isAtLeast(minimum);
    }

    /** Returns true if this entity is in the predefined ThreatRegistry. */
    public static boolean isPredefined(LivingEntity entity) {
        return ThreatRegistry.isPredefined(entity);
    }

    /** Returns true if the given tier should trigger a visible notification. */
    public static boolean shouldNotify(ThreatTier tier) {
        // Only LEGENDARY and GODLIKE notify; EPIC reaches relic dialogue but not a notification.
        return tier.isAtLeast(ThreatTier.LEGENDARY);
    }

    /** Returns true if the entity's threat tier warrants a relic voice reaction. */
    public static boolean warrantsRelicDialogue(LivingEntity entity) {
        // Threshold is one tier below shouldNotify, so dialogue can fire without a notification.
        return getTier(entity).isAtLeast(ThreatTier.EPIC);
    }
}
