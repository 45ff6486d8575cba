package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

/**
 * Represents a single, self-contained effect that can be executed as part of a
 * skill's effect pipeline.
 */
public interface SkillEffect {

    /**
     * @return type identifier
     */
    @Nonnull
    SkillEffectType getType();

    /**
     * Executes this effect against a target entity.
     *
     * @param context current execution context
     * @param skill   reference to the parent skill definition
     * @param target  target entity receiving the effect
     * @return {@code true} if the effect executed successfully without error,
     *         {@code false} if it failed (which may trigger pipeline short-circuiting)
     */
    boolean execute(@Nonnull ElementSkillContext context,
                    @Nonnull ElementSkill skill,
                    @Nonnull LivingEntity target);

    /**
     * @return {@code true} if this effect's failure dictates aborting the rest of the pipeline.
     *         Defaults to {@code false}.
     */
    default boolean isFatalOnFailure() {
        // Non-fatal by default, so a failed effect only increments the failure count.
        return false;
    }
}
