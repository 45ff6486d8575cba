/*
 * Optional hook for companion mobs; by default it lets a companion assist against its owner's
 * target for any decision.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.ai.ElementDecision;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public interface ICompanionAiHook {

    default boolean shouldAssistOwnerTarget(@Nonnull Mob companion, @Nonnull LivingEntity owner, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
        return true;
    }
}
