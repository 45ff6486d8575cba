/*
 * Defines the Forge events posted by ResistanceManager around resistance decisions.
 * ResistanceCheckEvent is posted before an immunity check, and cancelling it grants immunity.
 * ReactionResistanceEvent reports whether a reaction was blocked. MultiplierCalculatedEvent
 * reports each computed element multiplier. All fields are final and set in the constructors, so
 * listeners can only read the values and cannot change the result.
 */
package com.rallavel.duality.element.resistance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public final class ResistanceEvents {

    private ResistanceEvents() {
    }

    /**
     * hasImmunity posts this event and returns true as soon as it is cancelled, without consulting
     * the entity's profile, so any listener can force immunity to the element.
     */
    @Cancelable
    public static class ResistanceCheckEvent extends Event {
        private final LivingEntity entity;
        private final ResourceLocation elementId;

        public ResistanceCheckEvent(LivingEntity entity, ResourceLocation elementId) {
            this.entity = entity;
            this.elementId = elementId;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        public ResourceLocation getTargetId() {
            return elementId;
        }
    }

    /**
     * Posted by isReactionBlocked after the decision has been made, so blocked reflects the
     * profile's blacklist and immunity sets. The event is not cancelable and cannot change the
     * returned result.
     */
    public static class ReactionResistanceEvent extends Event {
        private final LivingEntity entity;
        private final ResourceLocation reactionId;
        private final boolean blocked;

        public ReactionResistanceEvent(LivingEntity entity, ResourceLocation reactionId, boolean blocked) {
            this.entity = entity;
            this.reactionId = reactionId;
            this.blocked = blocked;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        public ResourceLocation getReactionId() {
            return reactionId;
        }

        public boolean isBlocked() {
            return blocked;
        }
    }

    /**
     * baseMultiplier is the raw product of all factors and finalMultiplier is that product clamped
     * to 0 through 10. For example, a raw value of 12.5 arrives as base 12.5 with final 10.
     */
    public static class MultiplierCalculatedEvent extends Event {
        private final LivingEntity entity;
        private final ResourceLocation elementId;
        private final float baseMultiplier;
        private final float finalMultiplier;

        public MultiplierCalculatedEvent(LivingEntity entity, ResourceLocation elementId,
                                         float baseMultiplier, float finalMultiplier) {
            this.entity = entity;
            this.elementId = elementId;
            this.baseMultiplier = baseMultiplier;
            this.finalMultiplier = finalMultiplier;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        public ResourceLocation getTargetId() {
            return elementId;
        }

        public float getBaseMultiplier() {
            return baseMultiplier;
        }

        public float getFinalMultiplier() {
            return finalMultiplier;
        }
    }
}
