package com.rallavel.duality.element.skill;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Contains the elemental skill-related events for the skill lifecycle phases.
 */
public final class ElementSkillEvents {

    private ElementSkillEvents() {
    }

    /**
     * Base event identifying the invoked skill instance and execution context.
     */
    public static abstract class SkillBaseEvent extends Event {
        private final ElementSkill skill;
        private final ElementSkillContext context;

        public SkillBaseEvent(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
            this.skill = Objects.requireNonNull(skill);
            this.context = Objects.requireNonNull(context);
        }

        public ElementSkill getSkill() {
            return skill;
        }

        public ElementSkillContext getContext() {
            return context;
        }

        public LivingEntity getCaster() {
            return context.caster();
        }
    }

    /**
     * Fired before an elemental skill begins execution.
     * Can be cancelled to block execution.
     */
    @Cancelable
    public static class SkillPreCastEvent extends SkillBaseEvent {
        public SkillPreCastEvent(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
            super(skill, context);
        }
    }

    /**
     * Fired at the moment of elemental skill execution.
     */
    public static class SkillCastEvent extends SkillBaseEvent {
        public SkillCastEvent(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
            super(skill, context);
        }
    }

    /**
     * Fired when the elemental skill effect reaches its targets.
     */
    public static class SkillHitEvent extends SkillBaseEvent {
        private final List<LivingEntity> targets;
        private final double damage;

        public SkillHitEvent(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context, @Nonnull List<LivingEntity> targets, double damage) {
            super(skill, context);
            // The list is stored as given, not copied, so the firer and listeners see the same
            // list.
            this.targets = targets;
            this.damage = damage;
        }

        public List<LivingEntity> getTargets() {
            return targets;
        }

        public double getDamage() {
            return damage;
        }
    }

    /**
     * Fired after an elemental skill has been resolved, carrying its result.
     */
    public static class SkillFinishedEvent extends SkillBaseEvent {
        private final ElementSkillResult result;

        public SkillFinishedEvent(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context, @Nonnull ElementSkillResult result) {
            super(skill, context);
            this.result = result;
        }

        public ElementSkillResult getSkillResult() {
            return result;
        }
    }

    /**
     * Fired when a skill's cooldown timer is assigned.
     */
    public static class SkillCooldownEvent extends Event {
        private final LivingEntity entity;
        private final ElementSkill skill;
        private final int cooldownTicks;

        public SkillCooldownEvent(@Nonnull LivingEntity entity, @Nonnull ElementSkill skill, int cooldownTicks) {
            this.entity = Objects.requireNonNull(entity);
            this.skill = Objects.requireNonNull(skill);
            this.cooldownTicks = cooldownTicks;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        public ElementSkill getSkill() {
            return skill;
        }

        public int getCooldownTicks() {
            return cooldownTicks;
        }
    }
}
