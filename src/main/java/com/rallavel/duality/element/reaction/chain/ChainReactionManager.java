/*
 * Runs follow-up reactions after a reaction triggers on an entity, walking rules from
 * ChainReactionRegistry level by level. onReactionTriggered creates the root node and chain state,
 * processChainStep picks the rules for a node, and executeFollowUp runs one follow-up and recurses
 * into processChainStep. Delayed rules wait in DELAYED_TASKS until onServerTick runs them.
 * ACTIVE_CHAINS shares each chain's state across these calls, and its pendingSteps counter decides
 * when the chain ends and the finished event is posted; death and level-leave events drop an
 * entity's chains from both maps.
 */
package com.rallavel.duality.element.reaction.chain;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionEvents;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionManager;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffectContext;
import com.rallavel.duality.element.reaction.effect.ReactionEffectExecutor;
import com.rallavel.duality.element.resistance.ReactionRules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Core orchestrator for chain reactions.
 * Manages chain lifecycles, respects cooldowns, handles safety limits,
 * and executes follow-up reactions and effects, running delayed ones on server ticks.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChainReactionManager {

    // Entity UUID -> active chain IDs (thread-safe concurrent keySet)
    private static final Map<UUID, Set<UUID>> ACTIVE_CHAINS_PER_ENTITY = new ConcurrentHashMap<>();

    // Chain IDs -> Chain State records storing visited reactions and count
    private static final Map<UUID, ChainState> ACTIVE_CHAINS = new ConcurrentHashMap<>();

    // List of delayed chain execution tasks, processed on server tick
    private static final List<DelayedChainTask> DELAYED_TASKS = new ArrayList<>();

    private ChainReactionManager() {}

    /**
     * Tracks the current state of an ongoing chain.
     */
    private static class ChainState {
        final UUID chainId;
        final UUID entityUuid;
        /**
         * Reaction IDs already run in this chain, root included; a rule whose next reaction is
         * listed here is skipped unless it allows repeats.
         */
        final Set<ResourceLocation> visitedReactions = new HashSet<>();
        /**
         * Counts the root plus every follow-up that passed its element and cooldown checks, and is
         * compared against the configured activation limit.
         */
        int activationCount = 0;
        // Chain steps and delayed tasks still to finish; the chain ends when this reaches zero.
        int pendingSteps = 0;

        ChainState(UUID chainId, UUID entityUuid) {
            this.chainId = chainId;
            this.entityUuid = entityUuid;
        }
    }

    /**
     * Wrapper for delayed follow-up reaction tasks.
     */
    private static record DelayedChainTask(
            LivingEntity target,
            ReactionContext reactionContext,
            ReactionResult result,
            ChainReactionNode currentNode,
            ChainReactionRule rule,
            long executeAtTime
    ) {}

    /**
     * Entry point linking direct reaction results to the Chain Reaction system.
     * Only starts a chain on the server side for a reaction whose result was triggered.
     */
    public static void onReactionTriggered(LivingEntity entity, ReactionContext context, ReactionDefinition reaction, ReactionResult result) {
        // A null argument or an untriggered result returns before a chain ID exists, so nothing is
        // registered or posted.
        if (entity == null || entity.m_9236_().m_5776_() || reaction == null || result == null || !result.triggered()) {
            return;
        }

        // Initialize chain if this is the root
        UUID chainId = UUID.randomUUID();
        ChainReactionNode rootNode = new ChainReactionNode(
                reaction,
                0,
                chainId,
                null,
                result.metadata()
        );

        // Fire started event (cancellable to stop root chain)
        ChainReactionEvents.ChainReactionStartedEvent startEvent = new ChainReactionEvents.ChainReactionStartedEvent(entity, chainId, rootNode);
        // post returns true when a listener cancelled the start event, and the chain is then
        // dropped before any state is stored.
        if (MinecraftForge.EVENT_BUS.post(startEvent)) {
            return;
        }

        // Register chain state
        ChainState state = new ChainState(chainId, entity.m_20148_());
        // The root counts as visited and as one activation, so the repeat check and the limits
        // include it.
        state.visitedReactions.add(reaction.getId());
        state.activationCount++;
        ACTIVE_CHAINS.put(chainId, state);
        ACTIVE_CHAINS_PER_ENTITY.computeIfAbsent(entity.m_20148_(), k -> ConcurrentHashMap.newKeySet()).add(chainId);

        // Immediately process first level of children
        state.pendingSteps++;
        // The root's step was counted just above; processChainStep ends every path with exactly
        // one finishStep, which balances it.
        processChainStep(entity, context, result, rootNode, state);
    }

    /**
     * Processes a chain step.
     * Looks up matching rules in ChainReactionRegistry, verifies conditions (allow repeat, probabilities),
     * and executes or queues the follow-up reaction.
     */
    private static void processChainStep(LivingEntity entity, ReactionContext context, ReactionResult previousResult, ChainReactionNode currentNode, ChainState state) {
        // Falls back to depth 8 and 32 activations when the config values are null.
        int maxDepth = ElementConfig.maxChainDepth != null
                ? ElementConfig.maxChainDepth.get()
                : 8;
        int maxActivations = ElementConfig.maxChainActivations != null
                ? ElementConfig.maxChainActivations.get()
                : 32;

        // Check safety limits (max depth)
        if (currentNode.depth() >= maxDepth) {
            // Depth is checked on the node about to expand: with a limit of 8, a depth-7 node can
            // still run depth-8 follow-ups, but a depth-8 node stops here.
            finishStep(entity, state, "Max depth limit reached (" + maxDepth + ")");
            return;
        }

        // Check safety limits (max activations)
        if (state.activationCount >= maxActivations) {
            // Checked once per step, before the loop, against the count left by earlier steps.
            finishStep(entity, state, "Max activations limit reached (" + maxActivations + ")");
            return;
        }

        // Look up follow-up rules
        List<ChainReactionRule> followUps = ChainReactionRegistry.lookup(currentNode.reaction().getId());
        if (followUps.isEmpty()) {
            finishStep(entity, state, "Natural chain completion");
            return;
        }

        for (ChainReactionRule rule : followUps) {
            if (rule == null) {
                continue;
            }

            // Check probability
            if (rule.getProbability() < 1.0f && entity.m_217043_().m_188501_() > rule.getProbability()) {
                continue;
            }

            // Check AllowRepeat / Loop prevention
            if (!rule.isAllowRepeat() && state.visitedReactions.contains(rule.getNextReactionId())) {
                continue;
            }

            ReactionDefinition nextDefinition = ReactionRegistry.get(rule.getNextReactionId());
            if (nextDefinition == null) {
                continue;
            }

            // Queue or execute based on delay ticks
            if (rule.getDelayTicks() > 0) {
                // For example, m_46467_ returning 1000 with delayTicks 20 gives 1020, and
                // onServerTick runs the task at the first tick end where the target's value is at
                // least 1020. The pending count rises so the chain stays open until that task is
                // handled.
                long executeTime = entity.m_9236_().m_46467_() + rule.getDelayTicks();
                state.pendingSteps++;
                // DELAYED_TASKS is a plain ArrayList, so every access locks on it.
                synchronized (DELAYED_TASKS) {
                    DELAYED_TASKS.add(new DelayedChainTask(entity, context, previousResult, currentNode, rule, executeTime));
                }
            } else {
                executeFollowUp(entity, context, previousResult, currentNode, rule, nextDefinition, state);
            }
        }
        // Closes this step's own pending count; the chain ends here only if no open steps or
        // queued tasks remain. For example, the root starts at 1 and one delayed rule makes it 2,
        // so this drops it to 1 and the chain stays active.
        finishStep(entity, state, "Natural chain completion");
    }

    /**
     * Checks element requirements and cooldown, executes the reaction, applies its effects,
     * consumes elements, and continues to the next level depth.
     */
    private static void executeFollowUp(LivingEntity entity, ReactionContext context, ReactionResult previousResult, ChainReactionNode parentNode, ChainReactionRule rule, ReactionDefinition nextDefinition, ChainState state) {
        // When m_6084_ returns false, the whole chain is terminated at once, not just this step.
        if (!entity.m_6084_()) {
            terminateChain(entity, state, "Entity died");
            return;
        }

        long now = entity.m_9236_().m_46467_();
        UUID uuid = entity.m_20148_();

        // Enforce element requirements
        if (!ReactionRules.canReact(entity, nextDefinition)) {
            // A failed element or cooldown check skips the follow-up without marking it visited,
            // counting it or posting a step event.
            return;
        }

        // Enforce reaction cooldowns
        if (ReactionManager.isCoolingDown(uuid, nextDefinition.getId(), now)) {
            return;
        }

        // Prevent infinite recursions
        state.visitedReactions.add(nextDefinition.getId());
        state.activationCount++;

        // Create context for current step
        ChainReactionNode nextNode = new ChainReactionNode(
                nextDefinition,
                parentNode.depth() + 1,
                state.chainId,
                nextDefinition.getPrimaryElement(),
                new CompoundTag()
        );
        ChainReactionContext chainContext = new ChainReactionContext(entity, context, previousResult, nextNode, now);

        // Execute the follow-up reaction
        ReactionExecutor executor = nextDefinition.getExecutor();
        // The follow-up runs with the original reaction context, not one built for this step.
        ReactionResult result = executor.execute(context);

        // Post step event
        MinecraftForge.EVENT_BUS.post(new ChainReactionEvents.ChainReactionStepEvent(entity, chainContext, rule));

        // Only a triggered follow-up applies its cooldown, effects and element removal and
        // continues the chain; otherwise this branch stops here.
        if (result.triggered()) {
            // Apply cooldowns
            ReactionManager.applyCooldown(uuid, nextDefinition, now);

            // Execute callbacks
            executor.onTriggered(context, result);

            MinecraftForge.EVENT_BUS.post(new ReactionEvents.ReactionTriggeredEvent(entity, nextDefinition, result));

            // Execute defined effects
            if (result.effects() != null && !result.effects().isEmpty()) {
                ReactionEffectContext effectContext = new ReactionEffectContext(
                        entity, context, nextDefinition, result, now
                );
                ReactionEffectExecutor.executeEffects(entity, result.effects(), effectContext);
            }

            // Handle consumption
            boolean shouldRemovePrimary = result.consumePrimary() || nextDefinition.isRemovePrimary();
            boolean shouldRemoveSecondary = result.consumeSecondary() || nextDefinition.isRemoveSecondary();

            if (shouldRemovePrimary) {
                ElementManager.removeElement(entity, nextDefinition.getPrimaryElement(), ElementEvents.RemovalReason.REPLACEMENT);
            }
            if (shouldRemoveSecondary) {
                ElementManager.removeElement(entity, nextDefinition.getSecondaryElement(), ElementEvents.RemovalReason.REPLACEMENT);
            }

            executor.onFinished(context, result);
            MinecraftForge.EVENT_BUS.post(new ReactionEvents.ReactionFinishedEvent(entity, nextDefinition, result));

            // Advance recursively to next steps
            state.pendingSteps++;
            // The child's step was opened just above, and the child's own processChainStep closes
            // it.
            processChainStep(entity, context, result, nextNode, state);
        }
    }

    private static void terminateChain(LivingEntity entity, ChainState state, String reason) {
        // remove returns null once the chain has ended or been cleaned up, so the finished event
        // is posted at most once per chain.
        if (ACTIVE_CHAINS.remove(state.chainId) == null) {
            return;
        }
        Set<UUID> entityChains = ACTIVE_CHAINS_PER_ENTITY.get(entity.m_20148_());
        if (entityChains != null) {
            entityChains.remove(state.chainId);
            if (entityChains.isEmpty()) {
                ACTIVE_CHAINS_PER_ENTITY.remove(entity.m_20148_());
            }
        }

        MinecraftForge.EVENT_BUS.post(new ChainReactionEvents.ChainReactionFinishedEvent(entity, state.chainId, state.activationCount, reason));
    }

    private static void finishStep(LivingEntity entity, ChainState state, String reason) {
        // Each opened step or queued task reaches this exactly once; at zero or below, the chain
        // closes with the reason of the step that closed it.
        state.pendingSteps--;
        if (state.pendingSteps <= 0) {
            terminateChain(entity, state, reason);
        }
    }

    // -------------------------------------------------------------------------
    // Event handlers
    // -------------------------------------------------------------------------

    /**
     * Evaluates delayed chain tasks at the end of each server tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs tasks, so due tasks are checked once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Due tasks are taken out under the lock and run after it is released; any tasks they
        // queue are checked no earlier than the next tick.
        List<DelayedChainTask> dueTasks = new ArrayList<>();
        synchronized (DELAYED_TASKS) {
            if (DELAYED_TASKS.isEmpty()) {
                return;
            }
            Iterator<DelayedChainTask> iterator = DELAYED_TASKS.iterator();
            while (iterator.hasNext()) {
                DelayedChainTask task = iterator.next();
                // Each task is compared against its own target's m_46467_ value.
                if (task.target().m_9236_().m_46467_() >= task.executeAtTime()) {
                    iterator.remove();
                    dueTasks.add(task);
                }
            }
        }

        for (DelayedChainTask task : dueTasks) {
            // A null state means the chain already ended or was cleaned up, so the task is dropped
            // without running.
            ChainState state = ACTIVE_CHAINS.get(task.currentNode().chainId());
            if (state != null && task.target().m_6084_()) {
                ReactionDefinition nextDef = ReactionRegistry.get(task.rule().getNextReactionId());
                if (nextDef != null) {
                    executeFollowUp(task.target(), task.reactionContext(), task.result(), task.currentNode(), task.rule(), nextDef, state);
                }
            }
            if (state != null) {
                // Closes the pending count opened when the task was queued, whether or not the
                // follow-up ran.
                finishStep(task.target(), state, "Natural chain completion");
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Cleanup drops the entity's chains without posting a finished event; their queued tasks
        // are discarded later when no state is found.
        if (event.getEntity() != null) {
            cleanupEntityData(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity entity) {
            cleanupEntityData(entity.m_20148_());
        }
    }

    private static void cleanupEntityData(UUID entityUuid) {
        Set<UUID> chains = ACTIVE_CHAINS_PER_ENTITY.remove(entityUuid);
        if (chains != null) {
            for (UUID chainId : chains) {
                ACTIVE_CHAINS.remove(chainId);
            }
        }
    }
}
