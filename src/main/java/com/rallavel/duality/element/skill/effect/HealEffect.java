package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

/**
 * Heals the target. If {@code amount} is 0 the skill's base damage is used as
 * the heal value.
 */
public final class HealEffect implements SkillEffect {

    private final float healAmount;

    /** @param healAmount flat heal amount, 0 to reuse the skill's base damage */
    public HealEffect(float healAmount) {
        // Negative amounts become 0, meaning "reuse the skill's base damage".
        this.healAmount = Math.max(0f, healAmount);
    }

    public float getHealAmount() {
        return healAmount;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.HEAL;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        if (target == null || !target.m_6084_() || target.m_9236_().m_5776_()) {
            return false;
        }
        // The context's power scaling applies to both the flat amount and the fallback.
        float amount = (float) context.scaledPower(
                healAmount > 0 ? healAmount : (float) skill.getBaseDamage());
        // A non-positive result skips healing but still reports success.
        if (amount > 0f) {
            target.m_5634_(amount);
        }
        return true;
    }
}
