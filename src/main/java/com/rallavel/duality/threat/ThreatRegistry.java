package com.rallavel.duality.threat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;

/**
 * Manages predefined threat tier assignments for specific entity classes.
 * Predefined entries are authored threat levels — distinct from the
 * random tier that MobRarityManager assigns at spawn.
 */
public final class ThreatRegistry {

    /**
     * A plain HashMap, so iteration order is unspecified and writes are not synchronized.
     */
    private static final Map<Class<? extends LivingEntity>, ThreatTier> PREDEFINED =
            new HashMap<>();

    // Vanilla bosses ship pre-configured
    static {
        registerDefaults();
    }

    /** The built-in boss tiers; ContentReloadListener puts them back after each clear. */
    public static void registerDefaults() {
        PREDEFINED.put(Warden.class, ThreatTier.LEGENDARY);
        PREDEFINED.put(WitherBoss.class, ThreatTier.LEGENDARY);
        PREDEFINED.put(EnderDragon.class, ThreatTier.LEGENDARY);
    }

    private ThreatRegistry() {}

    /** Register a predefined threat tier for a specific entity class. */
    public static void register(Class<? extends LivingEntity> entityClass, ThreatTier tier) {
        // Replaces any tier already mapped to the same exact class.
        PREDEFINED.put(entityClass, tier);
    }

    /**
     * Returns the predefined threat tier for the given class, or null
     * if no predefined tier is registered.
     */
    public static ThreatTier getPredefined(Class<? extends LivingEntity> entityClass) {
        // Subclasses of a registered class match as well
        for (Map.Entry<Class<? extends LivingEntity>, ThreatTier> entry : PREDEFINED.entrySet()) {
            // Iteration order decides the result when several registered classes are supertypes of
            // the argument; registering both a class and its subclass with different tiers may
            // return either tier.
            if (entry.getKey().isAssignableFrom(entityClass)) {
                return entry.getValue();
            }
        }
        // Null means not predefined; ThreatAPI.getTier then falls back to MobRarityManager.
        return null;
    }

    /** Returns the predefined threat tier for the given entity, or null. */
    public static ThreatTier getPredefined(LivingEntity entity) {
        return getPredefined(entity.getClass());
    }

    /** Returns true if this entity class has a predefined threat tier. */
    public static boolean isPredefined(LivingEntity entity) {
        return getPredefined(entity) != null;
    }

    /** Clears all predefined entries. */
    public static void clear() {
        // Also drops the three built-in boss entries; they come back through registerDefaults.
        PREDEFINED.clear();
    }
}
