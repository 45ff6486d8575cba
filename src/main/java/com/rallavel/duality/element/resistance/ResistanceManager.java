/*
 * Decides each living entity's resistance profile and computes element multipliers from it. A
 * per-entity profile, keyed by the entity's UUID, overrides a per-entity-type profile, and
 * ResistanceProfile.DEFAULT is the fallback. reload replaces the type profiles, clears all
 * per-entity profiles and sets the frozen flag. The immunity, blocking and multiplier queries post
 * ResistanceEvents, so Forge listeners can force immunity or observe results. Per-entity entries
 * are dropped when the entity dies or leaves its level.
 */
package com.rallavel.duality.element.resistance;

import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.network.ElementSyncManager;
import com.rallavel.duality.equipment.EquipmentEffectEngine;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResistanceManager {

    /**
     * Per-entity overrides keyed by the entity's UUID. Entries are added by setProfile and removed
     * by setProfile, clear, death and level-leave.
     */
    private static final Map<UUID, ResistanceProfile> PROFILES = new ConcurrentHashMap<>();

    /**
     * Profiles keyed by entity type registry id. They are filled only through reload.
     */
    private static final Map<ResourceLocation, ResistanceProfile> ENTITY_TYPE_PROFILES = new ConcurrentHashMap<>();

    /**
     * Set by freeze and reset by clear. Among these classes only isFrozen reads it.
     */
    private static volatile boolean frozen = false;

    private ResistanceManager() {
    }

    /**
     * Never returns null. A per-entity profile wins over the type profile, and an entity with
     * neither, or a null entity, gets DEFAULT.
     */
    @Nonnull
    public static ResistanceProfile getProfile(LivingEntity entity) {
        if (entity == null) return ResistanceProfile.DEFAULT;

        ResistanceProfile instanceProfile = PROFILES.get(entity.m_20148_());
        if (instanceProfile != null) return instanceProfile;

        ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (entityTypeId != null) {
            ResistanceProfile typeProfile = ENTITY_TYPE_PROFILES.get(entityTypeId);
            if (typeProfile != null) return typeProfile;
        }

        return ResistanceProfile.DEFAULT;
    }

    public static void setProfile(LivingEntity entity, ResistanceProfile profile) {
        if (entity == null) {
            return;
        }

        // The DEFAULT check compares by identity, so passing DEFAULT removes the override and the
        // entity falls back to its type profile.
        if (profile == null || profile == ResistanceProfile.DEFAULT) {
            PROFILES.remove(entity.m_20148_());
        } else {
            PROFILES.put(entity.m_20148_(), profile);
        }

        // The entity is marked dirty whether the profile was stored or removed.
        ElementSyncManager.markResistanceDirty(entity);
    }

    public static synchronized void clear() {
        frozen = false;
        PROFILES.clear();
        ENTITY_TYPE_PROFILES.clear();
    }

    public static synchronized void freeze() {
        frozen = true;
    }

    public static boolean isFrozen() {
        return frozen;
    }

    /**
     * Being synchronized, the clear, putAll and freeze steps cannot interleave with clear or
     * freeze from another thread. Per-entity overrides are also wiped. A null map leaves no type
     * profiles at all.
     */
    public static synchronized void reload(Map<ResourceLocation, ResistanceProfile> newTypeProfiles) {
        clear();

        if (newTypeProfiles != null) {
            ENTITY_TYPE_PROFILES.putAll(newTypeProfiles);
        }

        freeze();
    }

    public static boolean hasImmunity(LivingEntity entity, ResourceLocation elementId) {
        if (entity == null || elementId == null) return false;

        ResistanceEvents.ResistanceCheckEvent event =
                new ResistanceEvents.ResistanceCheckEvent(entity, elementId);
        // post returns true when a listener cancelled the event, and that counts as immunity.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return true;
        }

        ResistanceProfile profile = getProfile(entity);
        return profile.isImmune(elementId);
    }

    public static boolean isReactionBlocked(LivingEntity entity, ResourceLocation reactionId) {
        if (entity == null || reactionId == null) return false;

        ResistanceProfile profile = getProfile(entity);
        // The reaction id is checked against the immunity set as well as against the reaction
        // blacklist.
        boolean blocked = profile.isReactionBlacklisted(reactionId) || profile.isImmune(reactionId);

        MinecraftForge.EVENT_BUS.post(new ResistanceEvents.ReactionResistanceEvent(entity, reactionId, blocked));

        return blocked;
    }

    public static boolean isPairBlacklisted(LivingEntity entity,
                                            ResourceLocation primary,
                                            ResourceLocation secondary,
                                            boolean allowReverseOrder) {
        if (entity == null || primary == null || secondary == null) return false;

        ResistanceProfile profile = getProfile(entity);
        return profile.isPairBlacklisted(primary, secondary, allowReverseOrder);
    }

    /**
     * The result is 1 for null arguments, 0 for an immune entity, and otherwise the product of six
     * factors clamped to 0 through 10.
     */
    public static float calculateMultiplier(LivingEntity entity, ResourceLocation elementId) {
        if (entity == null || elementId == null) return 1.0f;

        long startNanos = System.nanoTime();
        // Try-with-resources closes the profiler scope on every return, including the early
        // immunity return. That path skips the debug trace and the MultiplierCalculatedEvent.
        try (ElementProfiler.Scope profilerScope = ElementProfiler.profile(
                ElementProfiler.Operation.RESISTANCE_CALCULATION)) {

            if (hasImmunity(entity, elementId)) return 0.0f;

            ResistanceProfile profile = getProfile(entity);

            float genericMult = profile.getGenericDamageMultiplier();
            float reactionMult = profile.getReactionMultiplier();
            float resMult = profile.getResistance(elementId);
            float vulnMult = profile.getVulnerability(elementId);
            double equipmentModifier = EquipmentEffectEngine.resistanceModifier(entity, elementId);
            // An equipment modifier of 0.25 gives a factor of 0.75, and any modifier of 1 or more
            // gives 0.
            float equipmentMult = (float) Math.max(0.0, 1.0 - equipmentModifier);
            float windReduction = WindResistanceManager.getReduction(
                    entity, elementId, entity.m_9236_() != null ? entity.m_9236_().m_46467_() : 0L);
            // The value from getReduction is added to 1, so 0 leaves damage unchanged. The
            // game-time argument is m_9236_().m_46467_(), or 0 when m_9236_() is null.
            float windMult = 1.0f + windReduction;

            // Example: generic 1, reaction 1, resistance 0.5, vulnerability 2, equipment 0.75 and
            // wind 1 give 0.75.
            float rawMultiplier = genericMult * reactionMult * resMult * vulnMult * equipmentMult * windMult;

            float clamped = Math.min(10.0f, Math.max(0.0f, rawMultiplier));

            long dur = System.nanoTime() - startNanos;
            ElementDebugManager.recordTraceStage(entity.m_20148_(), "Resistance", "Calculated mult " + clamped + " for " + elementId, dur);

            MinecraftForge.EVENT_BUS.post(new ResistanceEvents.MultiplierCalculatedEvent(
                    entity, elementId, rawMultiplier, clamped));

            return clamped;
        }
    }

    /**
     * Removes the override so the map does not keep entries for dead entities.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() != null) {
            PROFILES.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity entity) {
            PROFILES.remove(entity.m_20148_());
        }
    }
}
