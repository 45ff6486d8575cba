package com.rallavel.duality.element.resistance;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.ElementIds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks temporary elemental resistance reductions (WindRes) per entity and element.
 *
 * <p>Entries expire by game time and are cleared when the entity dies or leaves its level.</p>
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WindResistanceManager {

    /**
     * Fraction of elemental resistance removed; applyReduction clamps any value into 0 to 1 before
     * storing it.
     */
    public static final float DEFAULT_WIND_RES_REDUCTION = 0.4f; // 40% elemental resistance reduction
    /**
     * Measured in game ticks, so 200 ticks is ten seconds at the normal twenty ticks per second.
     */
    public static final int DEFAULT_WIND_RES_DURATION_TICKS = 200; // 10 seconds default duration

    // --- Stable per-element modifier UUIDs ---
    public static final UUID WIND_FIRE_RES_UUID = UUID.fromString("1a2b3c4d-0001-4000-8000-000000000001");
    public static final UUID WIND_WATER_RES_UUID = UUID.fromString("1a2b3c4d-0002-4000-8000-000000000002");
    public static final UUID WIND_ICE_RES_UUID = UUID.fromString("1a2b3c4d-0003-4000-8000-000000000003");
    public static final UUID WIND_LIGHTNING_RES_UUID = UUID.fromString("1a2b3c4d-0004-4000-8000-000000000004");
    public static final UUID WIND_NATURE_RES_UUID = UUID.fromString("1a2b3c4d-0005-4000-8000-000000000005");
    public static final UUID WIND_EARTH_RES_UUID = UUID.fromString("1a2b3c4d-0006-4000-8000-000000000006");
    public static final UUID WIND_LIGHT_RES_UUID = UUID.fromString("1a2b3c4d-0007-4000-8000-000000000007");
    public static final UUID WIND_DARKNESS_RES_UUID = UUID.fromString("1a2b3c4d-0008-4000-8000-000000000008");

    /**
     * expireGameTime is an absolute level game time, not a remaining count, so callers must
     * compare it against the same level clock.
     */
    public record ActiveResReduction(float reduction, long expireGameTime) {}

    // EntityUUID -> ElementID -> ActiveResReduction
    private static final Map<UUID, Map<ResourceLocation, ActiveResReduction>> MODIFIERS = new ConcurrentHashMap<>();

    private WindResistanceManager() {}

    /**
     * Applies or refreshes a temporary elemental resistance reduction modifier on an entity.
     *
     * <p>Only applies on the server side to living entities.</p>
     */
    public static void applyReduction(@Nullable LivingEntity entity, @Nonnull ResourceLocation elementId, float reduction, int durationTicks) {
        // The reduction is recorded only on the logical server for a living entity; on the client
        // or for a dead entity the call does nothing.
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_() || elementId == null) {
            return;
        }

        UUID uuid = entity.m_20148_();
        // Duration is floored at 20 ticks, so a request of 0 or a negative value still lasts one
        // second; 200 gives now plus 200.
        long expireTime = entity.m_9236_().m_46467_() + Math.max(20, durationTicks);
        // Reduction is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        float finalReduction = Math.max(0.0f, Math.min(1.0f, reduction));

        // One inner map per entity; a second call for the same element replaces the earlier entry
        // and its expiry instead of stacking.
        MODIFIERS
                .computeIfAbsent(uuid, k -> new ConcurrentHashMap<>())
                .put(elementId, new ActiveResReduction(finalReduction, expireTime));

        // Logs the requested duration, not the 20-tick floored value used for expiry.
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=WIND_RES_DOWN target={} element={} reduction={} duration={}",
                uuid, elementId, finalReduction, durationTicks);
    }

    /**
     * Convenience method applying the default 40% WindRes reduction for 10 seconds.
     */
    public static void applyDefaultReduction(@Nullable LivingEntity entity, @Nonnull ResourceLocation elementId) {
        applyReduction(entity, elementId, DEFAULT_WIND_RES_REDUCTION, DEFAULT_WIND_RES_DURATION_TICKS);
    }

    /**
     * Retrieves the active resistance reduction for an element, lazily cleaning up expired states.
     */
    public static float getReduction(@Nullable LivingEntity entity, @Nonnull ResourceLocation elementId, long currentGameTime) {
        // Missing entity or element reads as no reduction rather than failing.
        if (entity == null || elementId == null) {
            return 0.0f;
        }

        Map<ResourceLocation, ActiveResReduction> entityMods = MODIFIERS.get(entity.m_20148_());
        if (entityMods == null) {
            return 0.0f;
        }

        ActiveResReduction mod = entityMods.get(elementId);
        if (mod == null) {
            return 0.0f;
        }

        // Strictly greater, so the reduction still applies on the expiry tick itself; expired
        // entries are removed only when read here.
        if (currentGameTime > mod.expireGameTime()) {
            // Only the element entry is removed; an emptied inner map stays until death or level
            // leave clears the entity.
            entityMods.remove(elementId);
            return 0.0f;
        }

        return mod.reduction();
    }

    /**
     * Checks if an entity currently has an active resistance reduction.
     */
    public static boolean hasReduction(@Nullable LivingEntity entity, @Nonnull ResourceLocation elementId, long currentGameTime) {
        // A stored reduction of exactly 0 counts as absent, since the clamp allows zero.
        return getReduction(entity, elementId, currentGameTime) > 0f;
    }

    /**
     * Removes a specific element modifier from the entity.
     */
    public static void removeReduction(@Nullable LivingEntity entity, @Nonnull ResourceLocation elementId) {
        if (entity == null || elementId == null) {
            return;
        }
        Map<ResourceLocation, ActiveResReduction> entityMods = MODIFIERS.get(entity.m_20148_());
        if (entityMods != null) {
            entityMods.remove(elementId);
        }
    }

    /**
     * Clears all registered element modifiers for a given entity UUID.
     */
    public static void clearAllForEntity(@Nullable UUID entityUuid) {
        if (entityUuid != null) {
            // Drops every element entry for the entity at once.
            MODIFIERS.remove(entityUuid);
        }
    }

    /**
     * Retrieves the stable, pre-defined modifier UUID for a specific element.
     */
    public static UUID getModifierUuidForElement(@Nonnull ResourceLocation elementId) {
        // Fixed UUIDs keep the modifier identity the same across restarts for the eight known
        // elements.
        if (ElementIds.FIRE.equals(elementId)) return WIND_FIRE_RES_UUID;
        if (ElementIds.WATER.equals(elementId)) return WIND_WATER_RES_UUID;
        if (ElementIds.ICE.equals(elementId)) return WIND_ICE_RES_UUID;
        if (ElementIds.LIGHTNING.equals(elementId)) return WIND_LIGHTNING_RES_UUID;
        if (ElementIds.NATURE.equals(elementId)) return WIND_NATURE_RES_UUID;
        if (ElementIds.EARTH.equals(elementId)) return WIND_EARTH_RES_UUID;
        if (ElementIds.LIGHT.equals(elementId)) return WIND_LIGHT_RES_UUID;
        if (ElementIds.DARKNESS.equals(elementId)) return WIND_DARKNESS_RES_UUID;
        // Fallback for elements without a predefined UUID
        return UUID.nameUUIDFromBytes(("duality:wind_res_" + elementId).getBytes());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() != null) {
            // Death clears all reductions so a later entity with the same UUID does not inherit
            // them.
            clearAllForEntity(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Leaving a level, including unloading or changing dimension, also clears reductions;
        // non-living entities never have entries.
        if (event.getEntity() instanceof LivingEntity entity) {
            clearAllForEntity(entity.m_20148_());
        }
    }
}
