/*
 * Defines the Forge event-bus events posted around one AI element decision. One event fires before
 * execution and can be canceled, one fires after success, one fires after failure with a reason
 * text, and one fires when a mob's profile assignment changes. Each event only holds the
 * references given to its constructor. ElementBehaviorManager posts all four and proceeds with
 * execution only when the pre-execution event is not canceled.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.ai.ElementDecision;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public final class ElementBehaviorEvents {

    private ElementBehaviorEvents() {}

    @Cancelable
    public static class BehaviorExecutionEvent extends Event {
        private final Mob mob;
        private final LivingEntity target;
        private final ElementDecision decision;
        private final ElementBehaviorProfile profile;

        public BehaviorExecutionEvent(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision, @Nonnull ElementBehaviorProfile profile) {
            this.mob = mob;
            this.target = target;
            this.decision = decision;
            this.profile = profile;
        }

        public Mob getMob() { return mob; }
        public LivingEntity getTarget() { return target; }
        public ElementDecision getDecision() { return decision; }
        public ElementBehaviorProfile getProfile() { return profile; }
    }

    /**
     * Posted only after ElementAiExecutor.execute returned true, and after the success has been
     * recorded and the 20-tick cooldown applied. It is not cancelable, so listeners can observe
     * the result but cannot undo it.
     */
    public static class BehaviorExecutedEvent extends Event {
        private final Mob mob;
        private final LivingEntity target;
        private final ElementDecision decision;

        public BehaviorExecutedEvent(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
            this.mob = mob;
            this.target = target;
            this.decision = decision;
        }

        public Mob getMob() { return mob; }
        public LivingEntity getTarget() { return target; }
        public ElementDecision getDecision() { return decision; }
    }

    /**
     * Posted when execution returned false. The manager always passes the same reason text,
     * whichever check inside the executor failed. Decisions that were blocked by a cooldown or
     * canceled by the pre-execution event never produce this event.
     */
    public static class BehaviorFailedEvent extends Event {
        private final Mob mob;
        private final LivingEntity target;
        private final ElementDecision decision;
        private final String failureReason;

        public BehaviorFailedEvent(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision, @Nonnull String failureReason) {
            this.mob = mob;
            this.target = target;
            this.decision = decision;
            this.failureReason = failureReason;
        }

        public Mob getMob() { return mob; }
        public LivingEntity getTarget() { return target; }
        public ElementDecision getDecision() { return decision; }
        public String getFailureReason() { return failureReason; }
    }

    /**
     * Posted on every setProfile call, even when the new id resolves to the same profile as
     * before. Both profiles are resolved values, so an unknown new id appears here as BALANCED.
     */
    public static class BehaviorProfileChangedEvent extends Event {
        private final Mob mob;
        private final ElementBehaviorProfile previousProfile;
        private final ElementBehaviorProfile newProfile;

        public BehaviorProfileChangedEvent(@Nonnull Mob mob, @Nonnull ElementBehaviorProfile previousProfile, @Nonnull ElementBehaviorProfile newProfile) {
            this.mob = mob;
            this.previousProfile = previousProfile;
            this.newProfile = newProfile;
        }

        public Mob getMob() { return mob; }
        public ElementBehaviorProfile getPreviousProfile() { return previousProfile; }
        public ElementBehaviorProfile getNewProfile() { return newProfile; }
    }
}
