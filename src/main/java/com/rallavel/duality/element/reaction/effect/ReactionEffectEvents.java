/*
 * Defines the three Forge events that ReactionEffectExecutor posts, in this order per call: a
 * cancelable pre event before each effect, an applied event after each effect that was not
 * cancelled, and a single finished event listing every applied effect. Each event only stores the
 * target, the effect or list, and the context it is given.
 */
package com.rallavel.duality.element.reaction.effect;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge event definitions for reaction effect execution lifecycle.
 */
public final class ReactionEffectEvents {

    private ReactionEffectEvents() {}

    /**
     * If any listener cancels this event, the executor skips the effect entirely: it is not
     * handled, not added to the applied list, and not announced by an applied event.
     */
    @Cancelable
    public static class ReactionEffectPreEvent extends Event {
        private final LivingEntity target;
        private final ReactionEffect effect;
        private final ReactionEffectContext context;

        public ReactionEffectPreEvent(LivingEntity target, ReactionEffect effect, ReactionEffectContext context) {
            this.target = target;
            this.effect = effect;
            this.context = context;
        }

        public LivingEntity getTarget() {
            return target;
        }

        public ReactionEffect getEffect() {
            return effect;
        }

        public ReactionEffectContext getContext() {
            return context;
        }
    }

    public static class ReactionEffectAppliedEvent extends Event {
        private final LivingEntity target;
        private final ReactionEffect effect;
        private final ReactionEffectContext context;

        public ReactionEffectAppliedEvent(LivingEntity target, ReactionEffect effect, ReactionEffectContext context) {
            this.target = target;
            this.effect = effect;
            this.context = context;
        }

        public LivingEntity getTarget() {
            return target;
        }

        public ReactionEffect getEffect() {
            return effect;
        }

        public ReactionEffectContext getContext() {
            return context;
        }
    }

    /**
     * Posted only when at least one effect got past its pre event; if every entry is cancelled or
     * null, nothing is posted.
     */
    public static class ReactionEffectFinishedEvent extends Event {
        private final LivingEntity target;
        private final List<ReactionEffect> appliedEffects;
        private final ReactionEffectContext context;

        public ReactionEffectFinishedEvent(LivingEntity target, List<ReactionEffect> appliedEffects, ReactionEffectContext context) {
            this.target = target;
            // Wraps the executor's list as a read-only view rather than a copy, so listeners
            // cannot add or remove entries.
            this.appliedEffects = Collections.unmodifiableList(appliedEffects);
            this.context = context;
        }

        public LivingEntity getTarget() {
            return target;
        }

        public List<ReactionEffect> getAppliedEffects() {
            return appliedEffects;
        }

        public ReactionEffectContext getContext() {
            return context;
        }
    }
}
