package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;

/**
 * Pushes the target away from the caster.
 */
public final class KnockbackEffect implements SkillEffect {

    private final double strength;

    /** @param strength knockback magnitude (0 disables the effect) */
    public KnockbackEffect(double strength) {
        // Negative strength clamps to 0, which turns execute into a successful no-op.
        this.strength = Math.max(0, strength);
    }

    public double getStrength() {
        return strength;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.KNOCKBACK;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        if (target == null || !target.m_6084_() || target.m_9236_().m_5776_()) {
            return false;
        }
        // without a caster there is no direction to push from
        if (strength > 0 && context.caster() != null) {
            // knockback pushes opposite to the given horizontal direction, so we
            // pass the target-to-caster vector
            double dx = target.m_20185_() - context.caster().m_20185_();
            // Only horizontal components are used; vertical separation does not affect the push.
            double dz = target.m_20189_() - context.caster().m_20189_();
            // When caster and target share x and z, both components are zero.
            target.m_147240_(strength, -dx, -dz);
        }
        return true;
    }
}
