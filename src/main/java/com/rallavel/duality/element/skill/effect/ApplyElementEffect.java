/*
 * Applies an element affliction to one living target as a skill effect, with the configured
 * duration and intensity scaled by the skill context. A null target, a dead target or a
 * client-side world gets a trace warning and returns false before anything changes. Otherwise the
 * scaled values and an affliction source go to ElementManager.applyElement, and its boolean
 * becomes the result. Every outcome is logged under the ELEMENT_APPLY_RESULT trace stage, so each
 * attempt leaves one trace line.
 */
package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Applies the element configured here to each target through
 * {@link ElementManager#applyElement}.
 */
public final class ApplyElementEffect implements SkillEffect {

    private final ResourceLocation elementId;
    private final int durationTicks;
    private final int intensity;

    /**
     * @param elementId     element to apply
     * @param durationTicks duration (at least 20 ticks)
     * @param intensity     quanta per application (at least 1)
     */
    public ApplyElementEffect(@Nonnull ResourceLocation elementId, int durationTicks, int intensity) {
        this.elementId = Objects.requireNonNull(elementId, "Element ID cannot be null");
        // Configured durations below 20 ticks are raised to 20, so 5 becomes 20.
        this.durationTicks = Math.max(20, durationTicks);
        // Intensity is clamped to at least 1, so 0 or a negative value becomes 1.
        this.intensity = Math.max(1, intensity);
    }

    public ResourceLocation getElementId() {
        return elementId;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public int getIntensity() {
        return intensity;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.APPLY_ELEMENT;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        if (target == null) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=ELEMENT_APPLY_RESULT skill={} result=FAIL failureCode=NULL_TARGET reason=Target entity is null", skill.getId());
            return false;
        }
        if (!target.m_6084_()) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=ELEMENT_APPLY_RESULT skill={} target={} result=FAIL failureCode=TARGET_DEAD reason=Target entity is dead", skill.getId(), target.m_20148_());
            return false;
        }
        if (target.m_9236_().m_5776_()) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=ELEMENT_APPLY_RESULT skill={} target={} result=FAIL failureCode=CLIENT_SIDE_EXECUTION reason=State mutation must execute on server", skill.getId(), target.m_20148_());
            return false;
        }

        ResourceLocation targetElement = elementId != null ? elementId : skill.getElementId();
        // The context multiplier is applied and then the 20-tick floor again, because a multiplier
        // below 1 can shrink the value. For example, 100 × 1.5 = 150 and is kept, while 40 × 0.25
        // = 10 is raised to 20.
        int scaledDuration = Math.max(20,
                (int) Math.round(durationTicks * context.getApplicationDurationMultiplier()));
        // The context bonus is added after construction, so it is not clamped. For example,
        // intensity 2 with bonus 1 gives 3.
        int scaledIntensity = intensity + context.getApplicationIntensityBonus();
        // With a caster, the affliction is attributed to that caster's UUID plus the skill id.
        // Without one, it is recorded as an environment source tagged with the skill id.
        AfflictionSource source = context.caster() != null
                ? AfflictionSource.ability(context.caster().m_20148_(), skill.getId())
                : AfflictionSource.environment(skill.getId());

        // ElementManager.applyElement returns false when storage rejects it
        boolean applied = ElementManager.applyElement(
                target, targetElement, scaledDuration, scaledIntensity, source);

        // The logged duration and intensity are the scaled values passed to the manager, not the
        // configured ones.
        if (applied) {
            Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=ELEMENT_APPLY_RESULT target={} element={} result=APPLIED duration={} intensity={}",
                    target.m_20148_(), targetElement, scaledDuration, scaledIntensity);
        } else {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=ELEMENT_APPLY_RESULT target={} element={} result=FAIL failureCode=STORAGE_REJECTED reason=ElementManager.applyElement returned false",
                    target.m_20148_(), targetElement);
        }

        return applied;
    }
}
