package com.rallavel.duality.element.monster;

import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.ElementalMonsterCapability;
import com.rallavel.duality.element.SourceType;
import com.rallavel.duality.threat.ThreatAPI;
import com.rallavel.duality.threat.ThreatTier;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Read/write API for elemental monsters.
 *
 * <p>Reads report whether an entity is an elemental monster, its element,
 * intensity, remaining duration, state and spellcasting eligibility.
 *
 * <p>Writes ({@link #setState}, {@link #declareElement},
 * {@link #applyMonsterElement}) run on the server only, and the element
 * writers reject any id that is not built-in according to {@link ElementIds}.
 */
public final class ElementalMonsterApi {

    /** Threat tiers eligible to cast elemental matching basic skills. */
    private static final Set<ThreatTier> SPELLCASTING_TIERS =
            Set.of(ThreatTier.EPIC, ThreatTier.LEGENDARY);

    /**
     * Static-only holder; never instantiated.
     */
    private ElementalMonsterApi() {}

    // ----- read API -----

    @Nonnull
    public static Optional<ElementalMonsterCapability> get(@Nullable LivingEntity entity) {
        // A null entity reads as "no capability", so every read accessor below falls back to its
        // default.
        if (entity == null) {
            return Optional.empty();
        }
        // The null check guards against a capability provider that returns null instead of an
        // empty LazyOptional.
        LazyOptional<ElementalMonsterCapability> lazy = entity.getCapability(ElementalMonsterCapability.ELEMENTAL_MONSTER);
        //noinspection ConstantValue
        return lazy == null ? Optional.empty() : lazy.resolve();
    }

    /**
     * Having the capability is not enough; the capability must also report an element.
     */
    public static boolean isElementalMonster(@Nullable LivingEntity entity) {
        return get(entity).map(ElementalMonsterCapability::hasElement).orElse(false);
    }

    /**
     * Null both when the entity lacks the capability and when the capability stores no element.
     */
    @Nullable
    public static ResourceLocation getElement(@Nullable LivingEntity entity) {
        return get(entity).map(ElementalMonsterCapability::getElementId).orElse(null);
    }

    /**
     * Zero is the fallback when there is no capability, so zero cannot tell "absent" from "zero
     * intensity".
     */
    public static int getIntensity(@Nullable LivingEntity entity) {
        return get(entity).map(ElementalMonsterCapability::getIntensity).orElse(0);
    }

    public static int getRemainingDuration(@Nullable LivingEntity entity) {
        return get(entity).map(ElementalMonsterCapability::getRemainingDuration).orElse(0);
    }

    @Nonnull
    public static ElementalMonsterState getState(@Nullable LivingEntity entity) {
        // Entities without the capability report the baseline state instead of null.
        return get(entity).map(ElementalMonsterCapability::getState).orElse(ElementalMonsterState.NORMAL);
    }

    /**
     * Alias of {@link #getState(LivingEntity)}.
     */
    @Nonnull
    public static ElementalMonsterState getMonsterState(@Nullable LivingEntity entity) {
        return getState(entity);
    }

    /**
     * Whether the entity may cast: the stored capability flag must be set and
     * the entity must also have the Epic/Legendary rarity requirement.
     */
    public static boolean isSpellcaster(@Nullable LivingEntity entity) {
        // Both conditions must hold: the stored flag and an Epic or Legendary tier. A flag set on
        // a lower-tier entity has no effect.
        if (entity == null) {
            return false;
        }
        return get(entity).map(ElementalMonsterCapability::isSpellcaster).orElse(false)
                && hasSpellcastingRarity(entity);
    }

    /** True for Epic/Legendary tier entities allowed to use elemental charms. */
    public static boolean hasSpellcastingRarity(@Nullable LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        // Eligibility is decided by the live threat tier, so a tier change takes effect without
        // touching the capability.
        return hasSpellcastingRarity(ThreatAPI.getTier(entity));
    }

    public static boolean hasSpellcastingRarity(@Nullable ThreatTier tier) {
        // A null tier, meaning no threat tier is known, is never eligible.
        return tier != null && SPELLCASTING_TIERS.contains(tier);
    }

    /** Cooldown multiplier applied to this monster's skill casts; 1.0 without a capability. */
    public static float getCooldownMultiplier(@Nullable LivingEntity entity) {
        // The fallback of 1.0 leaves cooldowns unscaled when the entity has no capability.
        return get(entity).map(ElementalMonsterCapability::getCooldownMultiplier).orElse(1.0f);
    }

    // ----- write API -----

    /**
     * Set the current state directly. Server-only.
     */
    public static boolean setState(@Nullable LivingEntity entity,
                                    @Nullable ElementalMonsterState state,
                                    int durationTicks) {
        // Writes are refused on the client level; only server-side state is authoritative.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return false;
        }
        // The capability decides whether the state and duration are accepted, for example whether
        // the transition is allowed. False here also covers "no capability".
        return get(entity).map(cap -> cap.setState(state, durationTicks)).orElse(false);
    }

    /**
     * Apply this monster's declared elemental state to the target through the
     * shared affliction system. Validates at runtime that the element id is
     * built-in; the stored duration is never negative.
     */
    public static boolean applyMonsterElement(@Nullable LivingEntity entity,
                                               @Nullable ResourceLocation elementId,
                                               int durationTicks,
                                               int intensity) {
        // Null inputs and client-side calls return false before anything is mutated.
        if (entity == null || elementId == null || entity.m_9236_().m_5776_()) {
            return false;
        }
        if (!ElementIds.isBuiltIn(elementId)) {
            return false;
        }

        // Mirror the declared element onto the capability before applying the affliction.
        get(entity).ifPresent(cap -> {
            // When the entity has no capability this block is skipped, but the affliction below is
            // still applied.
            cap.setElement(elementId);
            cap.setIntensity(intensity);
            // A negative duration is stored as 0. The unclamped value is still passed to
            // ElementManager.
            cap.setDuration(Math.max(0, durationTicks));
            cap.setSource(SourceType.ABILITY.name());
        });

        // The affliction source carries the entity's own UUID, so the monster is recorded as the
        // source of its own ability affliction.
        return ElementManager.applyElement(entity, elementId, durationTicks, intensity,
                AfflictionSource.ability(entity.m_20148_(), elementId));
    }

    /**
     * Declare this entity as an elemental monster with the given element,
     * intensity and spellcaster flag. The element id must be built-in.
     * Returns false when the entity has no capability.
     */
    public static boolean declareElement(@Nullable LivingEntity entity,
                                          @Nullable ResourceLocation elementId,
                                          int intensity,
                                          boolean spellcaster) {
        if (entity == null || elementId == null || entity.m_9236_().m_5776_()) {
            return false;
        }
        if (!ElementIds.isBuiltIn(elementId)) {
            return false;
        }
        // The duration and source are left untouched; only the element, intensity and spellcaster
        // flag are written.
        return get(entity).map(cap -> {
            cap.setElement(elementId);
            cap.setIntensity(intensity);
            cap.setSpellcaster(spellcaster);
            return true;
        }).orElse(false);
    }
}
