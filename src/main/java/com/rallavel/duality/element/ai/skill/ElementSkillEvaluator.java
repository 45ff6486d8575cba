/*
 * Scores every registered skill for one caster against the context's target and returns the usable
 * ones ranked best-first. Each skill is filtered by cooldown, mana cost and range, then scored on
 * five factors: distance, reactions with the target's afflictions, target resistance, the caster's
 * ElementSkillMemory history and a health-based threat check. Those factors are weighted 0.20,
 * 0.30, 0.20, 0.15 and 0.15, scaled by the profile's aggression and jittered by its randomness.
 * The list is sorted through ElementSkillScore.compareTo, and the elapsed time is recorded as a
 * debug trace stage keyed by the caster's m_20148_ value.
 */
package com.rallavel.duality.element.ai.skill;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.ai.skill.loader.SkillAiProfile;
import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.ElementSkillCooldownManager;
import com.rallavel.duality.element.skill.ElementSkillRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

/**
 * A stateless utility evaluator that calculates combat priority scores for combat skills.
 */
public final class ElementSkillEvaluator {

    private ElementSkillEvaluator() {}

    /**
     * Evaluates all registered combat skills against a target and context.
     * Records the evaluation time as a debug trace stage.
     *
     * @param caster  The acting combatant.
     * @param context The combat context providing the target.
     * @param profile The active combat AI profile weights.
     * @return An unmodifiable list of calculated ability scores, ordered highest-to-lowest.
     */
    @Nonnull
    public static List<ElementSkillScore> evaluateAll(
            @Nonnull LivingEntity caster,
            @Nonnull ElementSkillContext context,
            @Nonnull SkillAiProfile profile
    ) {
        Objects.requireNonNull(caster, "Caster cannot be null");
        Objects.requireNonNull(context, "Context cannot be null");
        Objects.requireNonNull(profile, "SkillAiProfile cannot be null");

        // The start time is taken before the registry read, so the traced duration covers scoring
        // and the sort.
        long startNanos = System.nanoTime();
        List<ElementSkillScore> scores = new ArrayList<>();
        Collection<ElementSkill> allSkills = ElementSkillRegistry.getAll();
        LivingEntity target = context.target();

        // Try-with-resources closes the SKILL_SCORING scope when the loop ends or throws, so
        // sorting and trace recording fall outside it.
        try (var scope = ElementProfiler.profile(ElementProfiler.Operation.SKILL_SCORING)) {
            for (ElementSkill skill : allSkills) {
                // A skill on cooldown is dropped before any scoring work, so it never appears in
                // the result.
                if (ElementSkillCooldownManager.isOnCooldown(caster, skill.getId())) {
                    continue;
                }

                // Skip skills with an implausibly high mana cost
                if (skill.getManaCost() > 1000.0) continue;

                // 1. Distance Alignment
                double distScore = calculateDistanceScore(caster, target, skill, profile);
                // calculateDistanceScore returns 0.0 only when the target is beyond range and at
                // least 0.1 otherwise, so this test drops exactly the out-of-range skills.
                if (distScore <= 0.0) continue; // Not in range

                // 2. Current Reactions check
                double reactionScore = calculateReactionScore(target, skill, profile);

                // 3. Resistance Check
                double resScore = calculateResistanceScore(target, skill);

                // 4. Combat Memory Tuning
                ElementSkillMemory.MemoryEntry mem = ElementSkillMemory.getMemory(caster.m_20148_(), skill.getId());
                // This is 1.0 for a skill with no recorded history, and is always clamped to the
                // range 0.2 to 2.0.
                double memScore = mem.calculateMemoryMultiplier();

                // 5. Threat matrix alignment
                double threatScore = calculateThreatScore(caster, skill, profile);

                // Composite weighted formula
                double total = (distScore * 0.20) +
                               (reactionScore * 0.30) +
                               (resScore * 0.20) +
                               (memScore * 0.15) +
                               (threatScore * 0.15);

                // Apply aggression factor
                total *= (profile.aggression());

                // Apply AI randomness variance
                if (profile.randomness() > 0.0) {
                    // With every factor at 1.0 and aggression 1.0 the total is 1.0. A randomness
                    // of 0.1 then shifts it uniformly by at most 0.05 either way. The jitter is
                    // added after aggression, so aggression does not scale it.
                    total += (Math.random() - 0.5) * profile.randomness();
                }

                // The two fixed 1.0 values fill the cooldownScore and resourceScore positions of
                // the record.
                scores.add(new ElementSkillScore(
                        skill, distScore, 1.0, 1.0, reactionScore, resScore, memScore, threatScore, total
                ));
            }
        }

        // The sort is descending by totalScore, and it is stable, so equal totals keep the
        // registry's iteration order.
        Collections.sort(scores);

        long durationNanos = System.nanoTime() - startNanos;
        // The duration is converted from nanoseconds to milliseconds, so 2,500,000 ns is reported
        // as 2.5ms.
        ElementDebugManager.recordTraceStage(caster.m_20148_(), "Skill Evaluation",
                "Evaluated " + scores.size() + " available skills in " + ( durationNanos / 1_000_000.0 ) + "ms", durationNanos);

        return Collections.unmodifiableList(scores);
    }

    /**
     * With no target every skill counts as in range at 1.0. A range of 0 or less falls back to 16.
     * Example: maxRange 16, preferredRange 12 and dist 4 give delta 8 and a score of 1 - 8/16 =
     * 0.5. An ideal range far from dist can push the score below zero, so it is floored at 0.1.
     */
    private static double calculateDistanceScore(LivingEntity caster, LivingEntity target, ElementSkill skill, SkillAiProfile profile) {
        if (target == null) return 1.0;
        double dist = caster.m_20270_(target);
        double maxRange = skill.getRange() > 0 ? skill.getRange() : 16.0;
        if (dist > maxRange) return 0.0;

        // Score is highest when near the profile's preferred range
        double idealRange = profile.preferredRange() > 0 ? profile.preferredRange() : maxRange * 0.7;
        double delta = Math.abs(dist - idealRange);
        return Math.max(0.1, 1.0 - (delta / maxRange));
    }

    /**
     * The score starts at 1.0 and adds 0.8 × comboWeight for each affliction on the target that
     * has at least one reaction with the skill's element. Example: two such afflictions with
     * comboWeight 1.5 give 1 + 1.2 + 1.2 = 3.4. A missing target or empty storage scores a neutral
     * 1.0.
     */
    private static double calculateReactionScore(LivingEntity target, ElementSkill skill, SkillAiProfile profile) {
        if (target == null) return 1.0;
        ElementStorage storage = ElementStorageManager.get(target.m_20148_());
        if (storage == null || storage.isEmpty()) return 1.0;

        double bonus = 1.0;
        for (ElementAffliction affliction : storage.getAllAfflictions()) {
            List<ReactionDefinition> reactions = ReactionRegistry.lookup(affliction.getElementId(), skill.getElementId());
            if (!reactions.isEmpty()) {
                bonus += 0.80 * profile.comboWeight();
            }
        }
        return bonus;
    }

    /**
     * The resistance multiplier is floored at 0.1, so even a fully resisted element keeps a small
     * positive score.
     */
    private static double calculateResistanceScore(LivingEntity target, ElementSkill skill) {
        if (target == null) return 1.0;
        float mult = ResistanceManager.calculateMultiplier(target, skill.getElementId());
        return Math.max(0.1, mult);
    }

    /**
     * When the ratio of m_21223_ to m_21233_ falls below retreatHp, a skill with radius above 4 or
     * base damage of 0 or less scores 1.8 × healWeight. With the default healWeight of 1.2 that
     * gives 2.16. Every other case scores 1.0.
     */
    private static double calculateThreatScore(LivingEntity caster, ElementSkill skill, SkillAiProfile profile) {
        float hpRatio = caster.m_21223_() / caster.m_21233_();
        if (hpRatio < profile.retreatHp()) {
            // Panicked state. Prefer area skills and non-damaging skills
            if (skill.getRadius() > 4.0 || skill.getBaseDamage() <= 0.0) {
                return 1.80 * profile.healWeight();
            }
        }
        return 1.0;
    }
}
