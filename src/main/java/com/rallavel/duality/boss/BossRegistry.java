package com.rallavel.duality.boss;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static registry mapping boss identifiers to BossProfile instances.
 *
 * Usage:
 *   BossRegistry.register(profile, entityType);
 *   BossProfile profile = BossRegistry.get(entityType);
 *   boolean isBoss = BossRegistry.isBoss(entity);
 *   for (BossProfile p : BossRegistry.getAll()) {}
 */
public final class BossRegistry {

    /**
     * Insertion-ordered, so getAll() and getAllIds() follow registration order. Plain maps with no
     * locking, so registration is expected on a single thread.
     */
    private static final Map<ResourceLocation, BossProfile> byId = new LinkedHashMap<>();
    /**
     * The value is a boss id, not a profile, so re-registering an id also updates every entity
     * type that points to it.
     */
    private static final Map<EntityType<?>, ResourceLocation> byEntityType = new LinkedHashMap<>();

    private BossRegistry() {}

    /**
     * Register a boss profile.
     */
    public static void register(BossProfile profile) {
        // A second profile with the same id replaces the first one. Entity-type mappings stay in
        // place and resolve to the new profile.
        byId.put(profile.getBossId(), profile);
    }

    /**
     * Register a boss profile with its entity type mapping.
     * The same BossProfile may be used by different entity types (variants).
     */
    public static void register(BossProfile profile, EntityType<?> entityType) {
        byId.put(profile.getBossId(), profile);
        // Each entity type maps to exactly one id. Mapping the same type again moves it to the new
        // id.
        byEntityType.put(entityType, profile.getBossId());
    }

    /** Look up boss profile by its resource ID. Returns null if not registered. */
    public static BossProfile get(ResourceLocation bossId) {
        return byId.get(bossId);
    }

    /** Look up boss profile by entity type. Returns null if no boss associated. */
    public static BossProfile get(EntityType<?> entityType) {
        ResourceLocation bossId = byEntityType.get(entityType);
        // If an entity type is mapped but its id was never stored, this returns null even though
        // isBoss reports true.
        return bossId != null ? byId.get(bossId) : null;
    }

    /** Look up boss profile by live entity. */
    public static BossProfile get(LivingEntity entity) {
        return get(entity.m_6095_());
    }

    /** Is this entity type mapped to a boss profile? */
    public static boolean isBoss(EntityType<?> entityType) {
        // Only checks the type mapping. A profile registered without an entity type never counts
        // as a boss here.
        return byEntityType.containsKey(entityType);
    }

    /** Is this live entity associated with a boss profile? */
    public static boolean isBoss(LivingEntity entity) {
        return isBoss(entity.m_6095_());
    }

    /** All registered boss profiles. Unmodifiable. */
    public static Collection<BossProfile> getAll() {
        // A read-only live view, not a snapshot. Later registrations show up in it.
        return Collections.unmodifiableCollection(byId.values());
    }

    /** All registered boss IDs. */
    public static Set<ResourceLocation> getAllIds() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** Number of registered boss profiles. */
    public static int size() {
        return byId.size();
    }

    /** Clear all registrations. */
    public static void clear() {
        // Both maps are cleared together so no type mapping is left pointing to a removed id. The
        // handlers' profileRegistered flags are not reset, so they will not map their entity types
        // again.
        byId.clear();
        byEntityType.clear();
    }
}
