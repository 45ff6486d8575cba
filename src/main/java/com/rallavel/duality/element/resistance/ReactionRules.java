/*
 * Combines the checks in ResistanceManager into yes-or-no gates and scaled numbers for reactions,
 * element consumption and effects. Each method returns its neutral "no" answer (false or 0) on a
 * null entity, and each numeric method returns 0 on a base value of zero or less. Numeric results
 * are the base value times the entity's element multiplier, limited to a fixed range.
 */
package com.rallavel.duality.element.resistance;

import com.rallavel.duality.element.reaction.ReactionDefinition;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class ReactionRules {

    private ReactionRules() {
    }

    /**
     * The checks run in a fixed order: blocked reaction id, then blacklisted element pair, then
     * immunity to either element. Because isReactionBlocked comes first, its
     * ReactionResistanceEvent is posted on every call that has non-null arguments.
     */
    public static boolean canReact(LivingEntity entity, ReactionDefinition reaction) {
        if (entity == null || reaction == null) return false;

        if (ResistanceManager.isReactionBlocked(entity, reaction.getId())) {
            return false;
        }

        if (ResistanceManager.isPairBlacklisted(entity, reaction.getPrimaryElement(),
                reaction.getSecondaryElement(), reaction.isAllowReverseOrder())) {
            return false;
        }

        return !ResistanceManager.hasImmunity(entity, reaction.getPrimaryElement()) &&
                !ResistanceManager.hasImmunity(entity, reaction.getSecondaryElement());
    }

    public static boolean canConsume(LivingEntity entity, ResourceLocation elementId) {
        if (entity == null || elementId == null) return false;
        return !ResistanceManager.hasImmunity(entity, elementId);
    }

    public static boolean canApplyEffects(LivingEntity entity, ReactionDefinition reaction) {
        return canReact(entity, reaction);
    }

    /**
     * Immunity makes calculateMultiplier return 0, so this is false for an immune entity. A
     * profile multiplier clamped to 0 has the same effect.
     */
    public static boolean canDealDamage(LivingEntity entity, ResourceLocation elementId) {
        if (entity == null || elementId == null) return false;
        float mult = ResistanceManager.calculateMultiplier(entity, elementId);
        return mult > 0.0f;
    }

    /**
     * A null elementId is allowed and gives a multiplier of 1, so the base damage passes through
     * unchanged up to the 10000 cap. For example, base 8 with multiplier 1.5 gives 12.
     */
    public static float calculateDamage(LivingEntity entity, ResourceLocation elementId, float baseDamage) {
        if (entity == null || baseDamage <= 0.0f) return 0.0f;

        float mult = ResistanceManager.calculateMultiplier(entity, elementId);
        return Math.min(10000.0f, Math.max(0.0f, baseDamage * mult));
    }

    public static int calculateDuration(LivingEntity entity, ResourceLocation elementId, int baseDuration) {
        if (entity == null || baseDuration <= 0) return 0;

        float mult = ResistanceManager.calculateMultiplier(entity, elementId);
        // The product is a float and the int cast truncates it. For example, 200 ticks at
        // multiplier 0.5 gives 100, and 10000 at multiplier 10 is capped to 72000.
        return (int) Math.min(72000, Math.max(0, baseDuration * mult));
    }

    public static int calculateIntensity(LivingEntity entity, ResourceLocation elementId, int baseIntensity) {
        if (entity == null || baseIntensity <= 0) return 0;

        float mult = ResistanceManager.calculateMultiplier(entity, elementId);
        return (int) Math.min(100, Math.max(0, baseIntensity * mult));
    }
}
