/*
 * Defines the three Forge event types the chain manager posts: a cancellable start event before a
 * chain is registered, a step event after each follow-up reaction executes, and a finished event
 * when a chain is closed. Each event only holds the values passed to its constructor and exposes
 * them through getters.
 */
package com.rallavel.duality.element.reaction.chain;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Events fired by the ChainReactionManager for external observation or cancellation.
 */
public final class ChainReactionEvents {

    private ChainReactionEvents() {}

    /**
     * Fired when a new chain reaction sequence starts.
     */
    @Cancelable
    public static class ChainReactionStartedEvent extends Event {
        /**
         * Cancelling this event stops the chain before its state is registered, so no step or
         * finished event follows for that chain ID.
         */
        private final LivingEntity target;
        private final UUID chainId;
        private final ChainReactionNode rootNode;

        public ChainReactionStartedEvent(LivingEntity target, UUID chainId, ChainReactionNode rootNode) {
            this.target = target;
            this.chainId = chainId;
            this.rootNode = rootNode;
        }

        public LivingEntity getTarget() {
            return target;
        }

        public UUID getChainId() {
            return chainId;
        }

        public ChainReactionNode getRootNode() {
            return rootNode;
        }
    }

    /**
     * Fired when the chain reaction progresses to a sequential step.
     */
    public static class ChainReactionStepEvent extends Event {
        private final LivingEntity target;
        private final ChainReactionContext context;
        private final ChainReactionRule rule;

        /**
         * The manager posts this after executing the follow-up, whether or not it triggered; the
         * context carries the parent's result, not this step's.
         */
        public ChainReactionStepEvent(LivingEntity target, ChainReactionContext context, ChainReactionRule rule) {
            this.target = target;
            this.context = context;
            this.rule = rule;
        }

        public LivingEntity getTarget() {
            return target;
        }

        public ChainReactionContext getContext() {
            return context;
        }

        public ChainReactionRule getRule() {
            return rule;
        }
    }

    /**
     * Fired when a chain reaction sequence ends (naturally, due to a limit, or because the entity died).
     */
    public static class ChainReactionFinishedEvent extends Event {
        private final LivingEntity target;
        private final UUID chainId;
        private final int totalSteps;
        private final String reason;

        /**
         * totalSteps is the chain's activation count, which includes the root reaction, so a chain
         * with no follow-ups reports 1; reason is free text such as the natural-completion or
         * limit message.
         */
        public ChainReactionFinishedEvent(LivingEntity target, UUID chainId, int totalSteps, String reason) {
            this.target = target;
            this.chainId = chainId;
            this.totalSteps = totalSteps;
            this.reason = reason;
        }

        public LivingEntity getTarget() {
            return target;
        }

        public UUID getChainId() {
            return chainId;
        }

        public int getTotalSteps() {
            return totalSteps;
        }

        public String getReason() {
            return reason;
        }
    }
}
