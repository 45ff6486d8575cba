package com.rallavel.duality.element.ai.skill;

import com.rallavel.duality.element.skill.ElementSkill;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Holds the individual scoring factors and the total score of a skill.
 */
public record ElementSkillScore(
        @Nonnull ElementSkill skill,
        double distanceScore,
        double cooldownScore,
        double resourceScore,
        double reactionScore,
        double resistanceScore,
        double memoryScore,
        double threatScore,
        double totalScore
) implements Comparable<ElementSkillScore> {

    public ElementSkillScore {
        Objects.requireNonNull(skill, "Skill cannot be null");
    }

    @Override
    public int compareTo(@Nonnull ElementSkillScore o) {
        // Natural order is descending so we get highest score at the top
        return Double.compare(o.totalScore, this.totalScore);
    }
}
