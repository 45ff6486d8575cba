package com.rallavel.duality.elite;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

/**
 * Public API facade for accessing the Elite system.
 * <p>
 * Key features:
 * <ul>
 *   <li>Wrapper for EliteManager</li>
 *   <li>Wrapper for EliteRegistry</li>
 *   <li>Centralized event firing helper</li>
 * </ul>
 *
 * Dependency:
 * <ul>
 *   <li>{@link EliteManager}</li>
 *   <li>{@link EliteRegistry}</li>
 *   <li>{@link EliteEvents}</li>
 *   <li>{@link EliteProfile}</li>
 * </ul>
 */
public final class EliteAPI {

    private EliteAPI() {}

    // ------------------------------------------------------------------------
    // Entity → Elite Access
    // ------------------------------------------------------------------------

    /**
     * True if the entity has an elite profile assigned.
     */
    public static boolean isElite(LivingEntity entity) {
        return EliteManager.isElite(entity);
    }

    /**
     * Gets the elite profile of an entity.
     */
    public static EliteProfile getProfile(LivingEntity entity) {
        return EliteManager.getProfile(entity);
    }

    // ------------------------------------------------------------------------
    // Registry Access
    // ------------------------------------------------------------------------

    /**
     * Get a registered elite profile by ID.
     */
    public static EliteProfile getProfile(ResourceLocation eliteId) {
        return EliteRegistry.get(eliteId);
    }

    // ------------------------------------------------------------------------
    // Ability Cooldown Access
    // ------------------------------------------------------------------------

    /**
     * Returns true if an ability is not on cooldown for the given entity.
     */
    public static boolean isAbilityReady(LivingEntity entity, String abilityId, int cooldownTicks) {
        return EliteManager.isAbilityReady(entity, abilityId, cooldownTicks);
    }

    /**
     * Records that this ability was used by the entity at the given cooldown length.
     */
    public static void useAbility(LivingEntity entity, String abilityId, int cooldownTicks) {
        EliteManager.useAbility(entity, abilityId, cooldownTicks);
    }

    /**
     * Records a use at an explicit game time for an entity known only by UUID, for example when
     * the entity is not loaded.
     */
    public static void useAbility(UUID entityId, String abilityId, long gameTime, int cooldownTicks) {
        EliteManager.useAbility(entityId, abilityId, gameTime, cooldownTicks);
    }

    /**
     * This overload takes a game time instead of a cooldown, so the stored cooldown length is
     * presumably used; the two UUID overloads differ only by long versus int.
     */
    public static boolean isAbilityReady(UUID entityId, String abilityId, long gameTime) {
        return EliteManager.isAbilityReady(entityId, abilityId, gameTime);
    }

    /**
     * With an int literal this overload is chosen over the long game-time one, so callers passing
     * a game time must pass a long.
     */
    public static boolean isAbilityReady(UUID entityId, String abilityId, int cooldownTicks) {
        return EliteManager.isAbilityReady(entityId, abilityId, cooldownTicks);
    }

    /**
     * The UUID form without a game time leaves the choice of current time to EliteManager.
     */
    public static void useAbility(UUID entityId, String abilityId, int cooldownTicks) {
        EliteManager.useAbility(entityId, abilityId, cooldownTicks);
    }

    // ------------------------------------------------------------------------
    // Event Firing Helpers
    // ------------------------------------------------------------------------

    /**
     * Fires an EliteAbilityUsed event through Forge's event bus.
     */
    public static void fireAbilityUsed(LivingEntity entity, EliteProfile profile, String abilityId) {
        // Posting is synchronous, so listeners run before this method returns.
        MinecraftForge.EVENT_BUS.post(new EliteEvents.EliteAbilityUsed(entity, profile, abilityId));
    }

    // ------------------------------------------------------------------------
    // Miscellaneous
    // ------------------------------------------------------------------------

    /**
     * Returns the active elite entities in the given level.
     */
    public static List<LivingEntity> getActiveElites(Level level) {
        return EliteManager.getActiveElites(level);
    }
}
