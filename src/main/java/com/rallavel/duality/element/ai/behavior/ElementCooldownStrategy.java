/*
 * Decides whether an element may be used at a given game time. It checks the element's own
 * cooldown in the AI memory, then the time since the memory's last decision, then the element's
 * failure count. applyCooldown records new cooldowns as an absolute expiry time.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ai.ElementAiMemory;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

public final class ElementCooldownStrategy {

    private ElementCooldownStrategy() {}

    public static boolean isElementReady(@Nonnull ElementAiMemory memory, @Nonnull ResourceLocation elementId, long currentGameTime) {
        if (memory == null || elementId == null) return false;

        if (memory.isOnCooldown(elementId, currentGameTime)) {
            return false;
        }

        // Falls back to 20 when the config value is absent. The gap is measured from the memory's
        // last decision of any element; for example, a last decision at 1000 blocks every element
        // until time 1020.
        int globalCd = ElementConfig.behaviorCooldown != null ? ElementConfig.behaviorCooldown.get() : 20;
        if (currentGameTime - memory.getLastDecisionTime() < globalCd) {
            return false;
        }

        // Once an element reaches the failure limit (3 by default), it is ready only when more
        // than 100 have passed since the last decision, in addition to the global gap above.
        int maxFailures = ElementConfig.maxFailureStreak != null ? ElementConfig.maxFailureStreak.get() : 3;
        if (memory.getFailures(elementId) >= maxFailures) {
            return currentGameTime - memory.getLastDecisionTime() > 100L;
        }

        return true;
    }

    public static void applyCooldown(@Nonnull ElementAiMemory memory, @Nonnull ResourceLocation elementId, long currentGameTime, int cooldownTicks) {
        if (memory == null || elementId == null) return;
        // Stores an absolute expiry time and raises non-positive durations to 1; for example, time
        // 500 with a duration of 0 gives an expiry of 501.
        memory.setCooldown(elementId, currentGameTime + Math.max(1, cooldownTicks));
    }
}
