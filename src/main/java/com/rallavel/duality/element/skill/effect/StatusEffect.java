/*
 * Gives a living target one status effect from the built-in mob effect registry, with a duration
 * and amplifier clamped once at construction. execute runs only on the server and only for live
 * targets, and it returns true even when the effect ID matches no registered effect.
 */
package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Applies a vanilla mob status effect to live LivingEntity targets.
 */
public final class StatusEffect implements SkillEffect {
    private final ResourceLocation effectId;
    private final int durationTicks;
    private final int amplifier;

    public StatusEffect(@Nonnull ResourceLocation effectId, int durationTicks, int amplifier) {
        this.effectId = Objects.requireNonNull(effectId, "Effect ID cannot be null");
        // Duration is at least 20 ticks, so a configured 5 becomes 20; larger values pass through
        // unchanged.
        this.durationTicks = Math.max(20, durationTicks);
        // A negative amplifier becomes 0, the effect's base level.
        this.amplifier = Math.max(0, amplifier);
    }

    public ResourceLocation getEffectId() {
        return effectId;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.STATUS;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        // Dead targets and client-side levels fail the effect, which leaves effect application to
        // the server.
        if (target == null || !target.m_6084_() || target.m_9236_().m_5776_()) {
            return false;
        }
        // An unregistered ID gives null and is skipped, and the method still reports success.
        MobEffect mobEffect = BuiltInRegistries.f_256974_.m_7745_(effectId);
        if (mobEffect != null) {
            // Each call builds a new instance, so every execution hands the target a fresh effect
            // with this duration and amplifier.
            target.m_7292_(new MobEffectInstance(mobEffect, durationTicks, amplifier));
        }
        return true;
    }
}
