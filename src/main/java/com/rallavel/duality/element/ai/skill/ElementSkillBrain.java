package com.rallavel.duality.element.ai.skill;

import com.rallavel.duality.element.ai.skill.loader.SkillAiProfile;
import com.rallavel.duality.element.skill.ElementSkillContext;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Turns the evaluator's ranking into one decision per entity and remembers it by UUID.
 */
public final class ElementSkillBrain {

    /** How many of the best scores a decision keeps for inspection. */
    private static final int TOP_SCORES = 3;

    /** Last decision per entity UUID. */
    private static final Map<UUID, ElementSkillDecision> CURRENT = new ConcurrentHashMap<>();
    /** Decisions imposed from outside, used once by the next selection for that entity. */
    private static final Map<UUID, ElementSkillDecision> FORCED = new ConcurrentHashMap<>();

    private ElementSkillBrain() {}

    /**
     * Picks the highest-scoring skill for this context and stores it as the entity's current
     * decision. A forced decision, if one is pending, is taken instead. Null when no skill is
     * available (all on cooldown or out of range), which also clears the current decision.
     */
    @Nullable
    public static ElementSkillDecision evaluateAndSelect(@Nonnull LivingEntity caster,
                                                         @Nonnull ElementSkillContext context,
                                                         @Nonnull SkillAiProfile profile) {
        Objects.requireNonNull(caster, "Caster cannot be null");
        UUID uuid = caster.m_20148_();

        // remove, not get: a forced decision is consumed by exactly this one selection, and the
        // next call goes back to scoring.
        ElementSkillDecision forced = FORCED.remove(uuid);
        if (forced != null) {
            // The forced decision also becomes the current one, without the evaluator being run at
            // all.
            CURRENT.put(uuid, forced);
            return forced;
        }

        // The evaluator returns the list sorted best-first.
        List<ElementSkillScore> scores = ElementSkillEvaluator.evaluateAll(caster, context, profile);
        if (scores.isEmpty()) {
            // Cleared so getCurrentDecision does not keep reporting a skill that is no longer
            // available.
            CURRENT.remove(uuid);
            return null;
        }

        ElementSkillScore best = scores.get(0);
        // Locale.ROOT keeps a decimal point in any default locale, so a score of 3.14159 reads
        // "3.14". The kept list is the best three, or all of them when fewer: 5 scores keep 3, 2
        // keep 2.
        ElementSkillDecision decision = new ElementSkillDecision(
                best.skill(),
                context.target(),
                best.totalScore(),
                "Highest score " + String.format(Locale.ROOT, "%.2f", best.totalScore())
                        + " of " + scores.size() + " available skills",
                scores.subList(0, Math.min(TOP_SCORES, scores.size())),
                context.currentTick());
        CURRENT.put(uuid, decision);
        return decision;
    }

    /** Makes the entity's next selection return {@code decision}. */
    public static void forceSkill(@Nonnull UUID uuid, @Nonnull ElementSkillDecision decision) {
        // A second call before the next selection replaces the first; only the last forced
        // decision is used.
        FORCED.put(uuid, decision);
    }

    @Nullable
    public static ElementSkillDecision getCurrentDecision(@Nonnull UUID uuid) {
        // Null before any selection for this uuid, or after a selection found no skill. A pending
        // forced decision is not visible here until a selection takes it.
        return CURRENT.get(uuid);
    }
}
