package com.rallavel.duality.element.ai.skill;

import com.rallavel.duality.element.skill.ElementSkill;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Holds the final selected combat decision.
 *
 * @param skill          The full selected skill configuration.
 * @param target         The targeted living entity (may be null for self/AoE center skills).
 * @param score          The final aggregate priority weight score.
 * @param reason         Human-readable explanation of why this skill was chosen.
 * @param topScores      The highest-scoring list of skills considered.
 * @param decisionTick   The server game tick at which the decision was made.
 */
public record ElementSkillDecision(
        @Nonnull ElementSkill skill,
        @Nullable LivingEntity target,
        double score,
        @Nonnull String reason,
        @Nonnull List<ElementSkillScore> topScores,
        long decisionTick
) {
    /**
     * Skill and reason are required; a null target is allowed. A null topScores list becomes an
     * empty list, and any other list is wrapped read-only, so callers can never change the stored
     * ranking through this record.
     */
    public ElementSkillDecision {
        Objects.requireNonNull(skill, "Chosen skill cannot be null");
        Objects.requireNonNull(reason, "Decision reason cannot be null");
        topScores = topScores == null ? Collections.emptyList() : Collections.unmodifiableList(topScores);
    }
}
