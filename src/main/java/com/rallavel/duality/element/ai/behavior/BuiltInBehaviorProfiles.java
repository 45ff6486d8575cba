/*
 * Holds six fixed behavior profiles under the duality namespace. Each profile is built with its
 * own weights and recorded in an insertion-ordered map as its static field initializes. get
 * resolves an id to a profile and falls back to BALANCED for unknown ids. getAll exposes the
 * registered profiles, in declaration order, as a read-only view. ElementBehaviorManager resolves
 * a mob's assigned id through get.
 */
package com.rallavel.duality.element.ai.behavior;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class BuiltInBehaviorProfiles {

    private BuiltInBehaviorProfiles() {}

    /**
     * This field must stay declared above the profile fields, because static initializers run in
     * textual order and register would otherwise find the map still null. LinkedHashMap keeps the
     * order AGGRESSIVE, DEFENSIVE, BALANCED, SUPPORT, BERSERKER, BOSS for getAll.
     */
    private static final Map<ResourceLocation, ElementBehaviorProfile> PROFILES = new LinkedHashMap<>();

    /**
     * Every weight passes through Builder, which clamps each weight to at least 0 and clamps the
     * retreat threshold to the range 0 to 1. All values used in this class are already within
     * those ranges.
     */
    public static final ElementBehaviorProfile AGGRESSIVE = register(new ElementBehaviorProfile.Builder(new ResourceLocation("duality", "aggressive"))
            .reactionPriority(2.5F)
            .damagePriority(3.0F)
            .resistanceAvoidance(1.0F)
            .cooldownUsage(0.8F)
            .comboPreservation(1.5F)
            .randomness(0.1F)
            .retreatThreshold(0.1F)
            .build());

    public static final ElementBehaviorProfile DEFENSIVE = register(new ElementBehaviorProfile.Builder(new ResourceLocation("duality", "defensive"))
            .reactionPriority(1.5F)
            .damagePriority(1.0F)
            .resistanceAvoidance(3.0F)
            .cooldownUsage(1.5F)
            .comboPreservation(2.0F)
            .randomness(0.2F)
            .retreatThreshold(0.4F)
            .build());

    public static final ElementBehaviorProfile BALANCED = register(new ElementBehaviorProfile.Builder(new ResourceLocation("duality", "balanced"))
            .reactionPriority(2.0F)
            .damagePriority(2.0F)
            .resistanceAvoidance(2.0F)
            .cooldownUsage(1.0F)
            .comboPreservation(1.5F)
            .randomness(0.2F)
            .retreatThreshold(0.25F)
            .build());

    public static final ElementBehaviorProfile SUPPORT = register(new ElementBehaviorProfile.Builder(new ResourceLocation("duality", "support"))
            .reactionPriority(1.0F)
            .damagePriority(0.8F)
            .resistanceAvoidance(2.5F)
            .cooldownUsage(2.0F)
            .comboPreservation(2.5F)
            .randomness(0.3F)
            .retreatThreshold(0.5F)
            .build());

    /**
     * A retreatThreshold of 0.0 is the lowest value the builder accepts; BOSS uses 0.05 and
     * AGGRESSIVE uses 0.1.
     */
    public static final ElementBehaviorProfile BERSERKER = register(new ElementBehaviorProfile.Builder(new ResourceLocation("duality", "berserker"))
            .reactionPriority(3.0F)
            .damagePriority(4.0F)
            .resistanceAvoidance(0.2F)
            .cooldownUsage(0.5F)
            .comboPreservation(1.0F)
            .randomness(0.4F)
            .retreatThreshold(0.0F)
            .build());

    public static final ElementBehaviorProfile BOSS = register(new ElementBehaviorProfile.Builder(new ResourceLocation("duality", "boss"))
            .reactionPriority(3.5F)
            .damagePriority(3.5F)
            .resistanceAvoidance(3.0F)
            .cooldownUsage(0.8F)
            .comboPreservation(3.0F)
            .randomness(0.05F)
            .retreatThreshold(0.05F)
            .build());

    /**
     * Keyed by the profile's id, so a later profile with the same id would replace the earlier one
     * in the map, while both static fields would keep their own instances.
     */
    private static ElementBehaviorProfile register(ElementBehaviorProfile profile) {
        PROFILES.put(profile.getId(), profile);
        return profile;
    }

    /**
     * A null id or an id that was never registered returns BALANCED, so callers always receive a
     * profile.
     */
    public static ElementBehaviorProfile get(ResourceLocation id) {
        return PROFILES.getOrDefault(id, BALANCED);
    }

    /**
     * The view reads the live map but rejects modification, so callers cannot add or remove
     * profiles through it.
     */
    public static Collection<ElementBehaviorProfile> getAll() {
        return Collections.unmodifiableCollection(PROFILES.values());
    }
}
