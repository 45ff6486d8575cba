/*
 * Answers two questions about a target's current element afflictions, which are read from
 * ElementStorageManager by the target's UUID. The first is whether a given element is close to its
 * stack cap with time still left on it. The second is whether applying a candidate element could
 * set off an allowed reaction of priority 2 or more. Both methods return false whenever an input,
 * the storage or a needed definition is missing.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.rallavel.duality.element.resistance.ReactionRules;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class ElementComboStrategy {

    private ElementComboStrategy() {}

    public static boolean shouldPreserveForCombo(@Nonnull LivingEntity target, @Nonnull ResourceLocation elementId) {
        if (target == null || elementId == null) return false;

        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        if (storage == null) return false;

        ElementAffliction affliction = storage.getAffliction(elementId);
        if (affliction == null) return false;

        ElementDefinition def = ElementRegistry.get(elementId);
        if (def == null) return false;

        // The stack count must reach one below the element's maximum, with a floor of 1, and the
        // remaining duration must be above 60. For example, a maximum of 5 requires 4 stacks,
        // while a maximum of 1 or 2 requires only 1. A remaining duration of exactly 60 fails the
        // check.
        return affliction.getStackCount() >= Math.max(1, def.getMaxStacks() - 1) && affliction.getRemainingDuration() > 60;
    }

    public static boolean hasHighValueReactionOpportunity(@Nonnull LivingEntity target, @Nonnull ResourceLocation candidateElement) {
        if (target == null || candidateElement == null) return false;

        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        if (storage == null || storage.isEmpty()) return false;

        for (ElementAffliction existing : storage.getAllAfflictions()) {
            // Reactions are looked up with the candidate element first and the existing element
            // second. The method returns at the first reaction that ReactionRules allows on this
            // target and whose priority is at least 2, so later matches are never examined.
            List<ReactionDefinition> reactions = ReactionRegistry.lookup(candidateElement, existing.getElementId());
            for (ReactionDefinition def : reactions) {
                if (ReactionRules.canReact(target, def) && def.getPriority() >= 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
