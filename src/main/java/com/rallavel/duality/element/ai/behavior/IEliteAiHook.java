/*
 * Optional hook that can adjust the decision score for an elite mob; by default it returns the
 * base score unchanged.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.ai.ElementDecision;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public interface IEliteAiHook {

    default float modifyEliteDecisionScore(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision, float baseScore) {
        return baseScore;
    }
}
