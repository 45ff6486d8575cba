package com.rallavel.duality.element.ai;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Hook points for external tools or other mods to influence Element AI behavior.
 */
public final class ElementAiEvents {
    /**
     * Holder for nested event types only; never instantiated.
     */
    private ElementAiEvents() {}

    /**
     * Fired after AI evaluation results in a decision, but before memory is updated.
     * This is cancelable, allowing a mod to veto the AI's choice.
     */
    @Cancelable
    public static class ElementDecisionEvent extends Event {
        private final Mob mob;
        private final LivingEntity target;
        private final ElementDecision decision;

        public ElementDecisionEvent(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
            this.mob = mob;
            this.target = target;
            this.decision = decision;
        }

        public Mob getMob() { return mob; }
        public LivingEntity getTarget() { return target; }
        public ElementDecision getDecision() { return decision; }
    }

    /**
     * Fired right after an element has been chosen and memory updated.
     */
    public static class ElementChosenEvent extends Event {
        private final Mob mob;
        private final LivingEntity target;
        private final ElementDecision decision;

        public ElementChosenEvent(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
            this.mob = mob;
            this.target = target;
            this.decision = decision;
        }

        public Mob getMob() { return mob; }
        public LivingEntity getTarget() { return target; }
        public ElementDecision getDecision() { return decision; }
    }

    /**
     * Describes a reaction identified as the preferred action against a target.
     */
    public static class ReactionPreferredEvent extends Event {
        private final Mob mob;
        private final LivingEntity target;
        private final ResourceLocation preferredElement;
        private final ResourceLocation targetAffliction;

        public ReactionPreferredEvent(@Nonnull Mob mob, @Nonnull LivingEntity target, 
                                       @Nonnull ResourceLocation preferredElement, 
                                       @Nonnull ResourceLocation targetAffliction) {
            this.mob = mob;
            this.target = target;
            this.preferredElement = preferredElement;
            this.targetAffliction = targetAffliction;
        }

        public Mob getMob() { return mob; }
        public LivingEntity getTarget() { return target; }
        public ResourceLocation getPreferredElement() { return preferredElement; }
        public ResourceLocation getTargetAffliction() { return targetAffliction; }
    }
}
