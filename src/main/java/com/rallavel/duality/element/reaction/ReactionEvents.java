package com.rallavel.duality.element.reaction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events fired during reaction lifecycle.
 * <p>
 * Use {@code @SubscribeEvent} on the Forge bus to observe, modify,
 * or cancel reactions.
 */
public final class ReactionEvents {

    /**
     * Holds only nested event types and is never instantiated.
     */
    private ReactionEvents() { /* static-only holder */ }

    /**
     * Fired BEFORE a reaction executes. Cancelable — set {@link #setCanceled(boolean)}
     * to prevent the reaction from firing.
     */
    @Cancelable
    @SuppressWarnings("unused")
    public static class ReactionPreEvent extends Event {
        /**
         * Entity is kept separately from the context, so listeners can read it without the
         * context. Both refer to the same entity when the firing code passes the same one.
         */
        private final LivingEntity entity;
        private final ReactionDefinition reaction;
        private final ReactionContext context;

        public ReactionPreEvent(LivingEntity entity,
                                ReactionDefinition reaction, ReactionContext context) {
            this.entity = entity;
            this.reaction = reaction;
            this.context = context;
        }

        public LivingEntity getEntity() { return entity; }
        public ReactionDefinition getReaction() { return reaction; }
        public ReactionContext getContext() { return context; }
    }

    /**
     * Fired AFTER a reaction has executed, carrying its result.
     */
    public static class ReactionTriggeredEvent extends Event {
        /**
         * Fields are final. Listeners can observe the result but cannot replace it, and this event
         * is not cancelable.
         */
        private final LivingEntity entity;
        private final ReactionDefinition reaction;
        private final ReactionResult result;

        public ReactionTriggeredEvent(LivingEntity entity,
                                      ReactionDefinition reaction, ReactionResult result) {
            this.entity = entity;
            this.reaction = reaction;
            this.result = result;
        }

        public LivingEntity getEntity() { return entity; }
        public ReactionDefinition getReaction() { return reaction; }
        public ReactionResult getReactionResult() { return result; }
    }

    /**
     * Fired when a reaction completes or is discarded after execution processing.
     */
    public static class ReactionFinishedEvent extends Event {
        /**
         * Also fired when the reaction is discarded, so listeners should not assume the effect was
         * applied.
         */
        private final LivingEntity entity;
        private final ReactionDefinition reaction;
        private final ReactionResult result;

        public ReactionFinishedEvent(LivingEntity entity,
                                     ReactionDefinition reaction, ReactionResult result) {
            this.entity = entity;
            this.reaction = reaction;
            this.result = result;
        }

        public LivingEntity getEntity() { return entity; }
        public ReactionDefinition getReaction() { return reaction; }
        public ReactionResult getReactionResult() { return result; }
    }
}
