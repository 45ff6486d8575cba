package com.rallavel.duality.element.skill;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/**
 * Per-entity tick-based cooldown manager for elemental active skills.
 */
public final class ElementSkillCooldownManager {

    /**
     * Keyed by entity UUID and holding absolute game-tick expiry times. Concurrent maps allow
     * access from more than one thread; entries stay until they are read after expiry or cleared.
     */
    private static final Map<UUID, Map<ResourceLocation, Long>> COOLDOWNS = new ConcurrentHashMap<>();

    private ElementSkillCooldownManager() {
    }

    /**
     * Sets a cooldown for an entity.
     *
     * @param entity The entity casting the skill
     * @param skillId The skill being put on cooldown
     * @param ticks Duration of the cooldown in ticks
     */
    public static void setCooldown(
        @Nonnull LivingEntity entity,
        @Nonnull ResourceLocation skillId,
        int ticks
    ) {
        Objects.requireNonNull(entity, "Entity cannot be null");
        Objects.requireNonNull(skillId, "Skill ID cannot be null");

        // A non-positive duration clears any existing cooldown instead of storing an expiry that
        // has already passed, and fires no event.
        if (ticks <= 0) {
            removeCooldown(entity, skillId);
            return;
        }

        // The expiry is absolute in the entity's current level time, so the remaining time is
        // measured against that level's clock.
        long expireTick = entity.m_9236_().m_46467_() + ticks;
        COOLDOWNS.computeIfAbsent(entity.m_20148_(), k -> new ConcurrentHashMap<>())
                 .put(skillId, expireTick);

        // Fire cooldown events
        ElementSkill skill = ElementSkillRegistry.lookup(skillId);
        // The event fires only for skills known to the registry; the cooldown itself is stored
        // either way.
        if (skill != null) {
            MinecraftForge.EVENT_BUS.post(new ElementSkillEvents.SkillCooldownEvent(
                entity,
                skill,
                ticks
            ));
        }
    }

    /**
     * Sets a cooldown for an entity by skill.
     */
    public static void setCooldown(
        @Nonnull LivingEntity entity,
        @Nonnull ElementSkill skill,
        int ticks
    ) {
        Objects.requireNonNull(skill, "Skill cannot be null");
        setCooldown(entity, skill.getId(), ticks);
    }

    /**
     * Removes a cooldown for an entity.
     *
     * @param entity The entity to remove the cooldown from
     * @param skillId The skill ID
     */
    public static void removeCooldown(
        @Nonnull LivingEntity entity,
        @Nonnull ResourceLocation skillId
    ) {
        // Nulls are tolerated here and in the readers, despite the annotations, so cleanup paths
        // never throw.
        if (entity == null || skillId == null) {
            return;
        }
        Map<ResourceLocation, Long> map = COOLDOWNS.get(entity.m_20148_());
        if (map != null) {
            map.remove(skillId);
        }
    }

    /**
     * Gets the remaining cooldown of a skill for an entity.
     *
     * @param entity The entity to check
     * @param skillId The skill ID
     * @return Remaining cooldown ticks, or 0 if not on cooldown
     */
    public static int getRemainingTicks(
        @Nonnull LivingEntity entity,
        @Nonnull ResourceLocation skillId
    ) {
        if (entity == null || skillId == null) {
            return 0;
        }

        Map<ResourceLocation, Long> map = COOLDOWNS.get(entity.m_20148_());
        if (map == null) {
            return 0;
        }

        Long expireTick = map.get(skillId);
        if (expireTick == null) {
            return 0;
        }

        long currentTick = entity.m_9236_().m_46467_();
        long diff = expireTick - currentTick;
        
        // An expired entry is removed the first time it is read, which is the only pruning other
        // than the clear methods.
        if (diff <= 0) {
            map.remove(skillId);
            return 0;
        }

        // The narrowing is exact for any stored duration, since expiry was set as current tick
        // plus an int.
        return (int) diff;
    }

    /**
     * Checks if a skill is on cooldown for an entity.
     */
    public static boolean isCoolingDown(
        @Nonnull LivingEntity entity,
        @Nonnull ResourceLocation skillId
    ) {
        return getRemainingTicks(entity, skillId) > 0;
    }

    // Thin aliases of isCoolingDown(...) and getRemainingTicks(...) so callers can use either name.

    /** Whether the entity's slot for {@code skillId} still has cooldown ticks remaining. */
    public static boolean isOnCooldown(
        @Nonnull LivingEntity entity,
        @Nonnull ResourceLocation skillId
    ) {
        return isCoolingDown(entity, skillId);
    }

    /** Remaining cooldown ticks for {@code skillId}, or 0 when off cooldown. */
    public static long getRemainingCooldownTicks(
        @Nonnull LivingEntity entity,
        @Nonnull ResourceLocation skillId
    ) {
        return getRemainingTicks(entity, skillId);
    }

    /**
     * Clears all cooldowns for an entity.
     *
     * @param entityUuid The entity UUID
     */
    public static void clearEntity(@Nonnull UUID entityUuid) {
        if (entityUuid == null) {
            return;
        }
        // The cooldown map does not track entity removal, so this must be called to release an
        // entity's entries.
        COOLDOWNS.remove(entityUuid);
    }

    /**
     * Clears all cooldown data.
     */
    public static void clearAll() {
        COOLDOWNS.clear();
    }
}
