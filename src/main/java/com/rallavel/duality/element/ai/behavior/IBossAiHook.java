/*
 * Optional hook for boss mobs with defaults that do nothing: overrideBossDecision returns false,
 * and phase changes are ignored unless an implementation overrides them.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.ai.ElementDecision;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public interface IBossAiHook {

    default boolean overrideBossDecision(@Nonnull Mob boss, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
        return false;
    }

    default void onBossPhaseChange(@Nonnull Mob boss, int phase) {
    }
}
