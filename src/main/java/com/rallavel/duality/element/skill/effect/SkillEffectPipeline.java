package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

/**
 * An ordered chain of {@link SkillEffect}s applied to each target of a skill.
 *
 * <p>Effects run in declaration order for every target. If an effect fails on a target:
 * <ul>
 *   <li>when the effect declares itself fatal ({@link SkillEffect#isFatalOnFailure()}),
 *       the whole pipeline aborts, skipping any remaining effects and targets;</li>
 *   <li>otherwise it is recorded in the failure counter and execution continues with
 *       the next effect on the same target.</li>
 * </ul>
 *
 * <p>Aggregated {@link SkillExecutionReport}s are returned for use by listeners and telemetry.
 */
public final class SkillEffectPipeline {

    private final List<SkillEffect> effects;

    public SkillEffectPipeline(@Nonnull List<SkillEffect> effects) {
        Objects.requireNonNull(effects, "Effects list cannot be null");
        // A defensive copy made unmodifiable, so later changes to the caller's list do not affect
        // this pipeline.
        this.effects = Collections.unmodifiableList(new ArrayList<>(effects));
    }

    @Nonnull
    public List<SkillEffect> getEffects() {
        return effects;
    }

    /**
     * Executes the pipeline against a collection of targets.
     *
     * @param context current execution context
     * @param skill   parent skill instance
     * @param targets list of target entities
     * @return compiled execution report
     */
    @Nonnull
    public SkillExecutionReport execute(@Nonnull ElementSkillContext context,
                                        @Nonnull ElementSkill skill,
                                        @Nonnull List<LivingEntity> targets) {
        long startNanos = System.nanoTime();
        int successCount = 0;
        int failCount = 0;
        boolean fatal = false;
        List<String> warnings = new ArrayList<>();
        List<LivingEntity> affected = new ArrayList<>();

        try (var scope = ElementProfiler.profile(ElementProfiler.Operation.SKILL_PIPELINE)) {
            for (LivingEntity target : targets) {
                // Skipped targets add a warning but do not count as effect failures.
                if (target == null || !target.m_6084_()) {
                    warnings.add("Skipped null or dead target entity.");
                    continue;
                }

                for (SkillEffect effect : effects) {
                    long effectStart = System.nanoTime();
                    try (var innerScope = ElementProfiler.profile(ElementProfiler.Operation.EFFECT_EXECUTION)) {
                        boolean ok = effect.execute(context, skill, target);
                        long effectDur = System.nanoTime() - effectStart;

                        // Trace recording is keyed by caster UUID, so casterless runs are not
                        // traced.
                        if (context.caster() != null) {
                            ElementDebugManager.recordTraceStage(context.caster().m_20148_(), "Effect Execution",
                                    "Effect " + effect.getType() + " on " + target.m_7755_().getString() + (ok ? " [SUCCESS]" : " [FAIL]"), effectDur);
                        }
                        if (ok) {
                            successCount++;
                            // A target counts as affected once any effect succeeds on it; contains
                            // keeps the list free of duplicates.
                            if (!affected.contains(target)) {
                                affected.add(target);
                            }
                        } else {
                            failCount++;
                            warnings.add("Effect " + effect.getType() + " failed on target " + target.m_20148_());
                            if (effect.isFatalOnFailure()) {
                                fatal = true;
                                // This break leaves only the effect loop; the fatal check below
                                // stops the target loop.
                                break;
                            }
                        }
                    }
                }
                if (fatal) {
                    break;
                }
            }
        }

        long durationNanos = System.nanoTime() - startNanos;
        if (context.caster() != null) {
            ElementDebugManager.recordTraceStage(context.caster().m_20148_(), "Effect Pipeline",
                    "Completed pipeline with " + successCount + " successes, " + failCount + " failures", durationNanos);
        }

        // The report wraps these lists unmodifiable without copying them; they are not touched
        // after this point.
        return new SkillExecutionReport(successCount, failCount, affected, durationNanos, warnings, fatal);
    }
}
