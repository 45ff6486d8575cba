/*
 * Immutable outcome of a skill cast: a success carries damage, a reaction flag, affected entities
 * and timing, while a failure carries only its reason, with zero damage, no entities and zero
 * time. The executor also returns a zero-time success when a charge window opens.
 */
package com.rallavel.duality.element.skill;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Immutable outcome record from evaluating an elemental active skill effect.
 */
public record ElementSkillResult(
        boolean success,
        @Nullable String failureReason,
        double damageDealt,
        boolean reactionTriggered,
        @Nonnull List<LivingEntity> affectedEntities,
        long executionTimeNanos
) {
    public ElementSkillResult {
        // A null list becomes empty; any other list is wrapped read-only, so callers cannot modify
        // it through the record.
        affectedEntities = affectedEntities == null ? Collections.emptyList() : Collections.unmodifiableList(affectedEntities);
    }

    /** Creates successful cast result. */
    public static ElementSkillResult success(double damageDealt, boolean reactionTriggered, List<LivingEntity> affected, long executionTimeNanos) {
        return new ElementSkillResult(true, null, damageDealt, reactionTriggered, affected, executionTimeNanos);
    }

    /** Creates cast failure result with descriptive reason. */
    public static ElementSkillResult failure(String reason) {
        return new ElementSkillResult(false, reason, 0.0, false, Collections.emptyList(), 0);
    }

    /** Execution time in milliseconds. */
    public double getExecutionTimeMillis() {
        // Dividing by a double keeps the fraction: 2,500,000 ns gives 2.5 ms.
        return executionTimeNanos / 1_000_000.0;
    }

}
