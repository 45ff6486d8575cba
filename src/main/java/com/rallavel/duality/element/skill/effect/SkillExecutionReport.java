package com.rallavel.duality.element.skill.effect;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

/**
 * Compiled aggregate results of a {@link SkillEffectPipeline} run.
 *
 * @param successfulEffects  total number of effects executed successfully
 * @param failedEffects      total number of effects that returned {@code false}
 * @param affectedTargets    unique list of entity targets affected
 * @param executionTimeNanos total time taken to execute the full effect pipeline
 * @param warnings           list of runtime warnings
 * @param fatalFailure       if a fatal failure short-circuited execution
 */
public record SkillExecutionReport(
        int successfulEffects,
        int failedEffects,
        @Nonnull List<LivingEntity> affectedTargets,
        long executionTimeNanos,
        @Nonnull List<String> warnings,
        boolean fatalFailure
) {
    public SkillExecutionReport {
        // Null lists become empty ones, so callers never need null checks.
        affectedTargets = affectedTargets == null ? Collections.emptyList() : Collections.unmodifiableList(affectedTargets);
        warnings = warnings == null ? Collections.emptyList() : Collections.unmodifiableList(warnings);
    }

    /**
     * @return execution time in milliseconds
     */
    public double getExecutionTimeMillis() {
        // E.g. 2,500,000 ns gives 2.5 ms.
        return executionTimeNanos / 1_000_000.0;
    }
}
