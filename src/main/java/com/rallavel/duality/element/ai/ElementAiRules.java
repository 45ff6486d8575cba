package com.rallavel.duality.element.ai;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.rallavel.duality.element.resistance.ReactionRules;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stateless rule checks for the Elemental AI system.
 */
public final class ElementAiRules {
    private ElementAiRules() {}

    /**
     * Checks if an entity can use a specific element at all.
     */
    public static boolean canUseElement(@Nonnull LivingEntity self, @Nonnull ResourceLocation elementId) {
        // Dead entities can use no element; otherwise only registration is checked.
        if (self == null || elementId == null || !self.m_6084_()) return false;
        return ElementRegistry.contains(elementId);
    }

    /**
     * Checks if the incoming element should consume an existing one on the target
     * to form a reaction.
     */
    public static boolean shouldConsume(@Nonnull LivingEntity target, @Nonnull ResourceLocation primary, @Nonnull ResourceLocation secondary) {
        // True if at least one registered reaction between the two elements can currently occur on
        // the target.
        if (target == null || primary == null || secondary == null) return false;

        List<ReactionDefinition> reactions = ReactionRegistry.lookup(primary, secondary);
        if (reactions.isEmpty()) return false;

        for (ReactionDefinition def : reactions) {
            if (ReactionRules.canReact(target, def)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if an entity should avoid overwriting its existing elemental stacks.
     */
    public static boolean shouldPreserveStacks(@Nonnull LivingEntity target, @Nonnull ResourceLocation elementId) {
        // Missing storage, affliction or definition all mean nothing to preserve.
        if (target == null || elementId == null) return false;
        
        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        if (storage == null) return false;
        
        ElementAffliction affliction = storage.getAffliction(elementId);
        if (affliction == null) return false;
        
        ElementDefinition def = ElementRegistry.get(elementId);
        if (def == null) return false;
        
        // Only preserve if at max stacks and the duration is long
        return affliction.getStackCount() >= def.getMaxStacks() && affliction.getRemainingDuration() > 40;
    }

    /**
     * Prefers triggering a reaction if one is available.
     */
    public static boolean preferReaction(@Nonnull LivingEntity target, @Nonnull ResourceLocation incomingElement) {
        if (target == null || incomingElement == null) return false;

        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        // Tries the incoming element against every current affliction and stops at the first
        // possible reaction.
        if (storage == null || storage.isEmpty()) return false;

        for (ElementAffliction existing : storage.getAllAfflictions()) {
            if (shouldConsume(target, incomingElement, existing.getElementId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if an element should be avoided due to poor resistance multipliers.
     */
    public static boolean avoidResistance(@Nonnull LivingEntity target, @Nonnull ResourceLocation elementId) {
        if (target == null || elementId == null) return false;

        ResistanceProfile profile = ResistanceManager.getProfile(target);
        // Immunity is checked before the multiplier so it is always avoided.
        if (profile.isImmune(elementId)) return true;

        float mult = ResistanceManager.calculateMultiplier(target, elementId);
        // A multiplier of exactly 0.5 is not avoided.
        return mult < 0.5f; // Avoid if less than 50% effective
    }

    /**
     * Basic suitability check for applying an element based on combat state.
     */
    public static boolean isWorthApplying(@Nonnull LivingEntity target, @Nonnull ResourceLocation elementId) {
        // An element the target resists is never worth applying, even if absent.
        if (target == null || elementId == null || !target.m_6084_()) return false;
        if (avoidResistance(target, elementId)) return false;

        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        if (storage == null) return true;

        ElementAffliction existing = storage.getAffliction(elementId);
        if (existing == null) return true;

        // If less than half of the duration remains, it's worth refreshing
        ElementDefinition def = ElementRegistry.get(elementId);
        // With the 200-tick fallback, an affliction is refreshed only once below 100 ticks
        // remaining.
        int maxDur = def != null ? def.getDefaultDuration() : 200;  // Default duration if no definition
        return existing.getRemainingDuration() < maxDur / 2;
    }
}
