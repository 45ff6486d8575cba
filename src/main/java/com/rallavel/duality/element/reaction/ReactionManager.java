package com.rallavel.duality.element.reaction;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.network.ElementNetwork;
import com.rallavel.duality.element.network.ReactionTriggeredPacket;
import com.rallavel.duality.element.reaction.chain.ChainReactionManager;
import com.rallavel.duality.element.reaction.effect.ReactionEffectContext;
import com.rallavel.duality.element.reaction.effect.ReactionEffectExecutor;
import com.rallavel.duality.element.resistance.ReactionRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Executes registered elemental reactions after affliction creation or modification.
 * <p>
 * The dispatcher is intentionally tiny in its role: it owns no canonical element state.
 * It only evaluates the incoming snapshot against the other existing afflictions, enforces cooldowns,
 * emits typed pre/post events, and routes reaction consequences back through ElementManager or ElementStorageManager.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ReactionManager
{
    // Stores cooldown deadlines per target and reaction definition.
    private static final Map<UUID, Map<ResourceLocation, Long>> COOLDOWNS = new ConcurrentHashMap<>();
    // Prevents feedback loops where reaction effects apply new elements to the same entity.
    private static final Set<UUID> PROCESSING_ENTITIES = ConcurrentHashMap.newKeySet();

    private ReactionManager() 
    {
    }

    /**
     * Processes reactions immediately after a new element has been applied.
     */
    @SubscribeEvent
    public static void onElementApplied(ElementEvents.ElementApplied event)
    {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) return;

        AfflictionSnapshot incoming = event.getSnapshot();
        if (incoming == null) return;

        processReactions(entity, incoming, event.getSource());
    }

    /**
     * Processes reactions after an existing element refreshes.
     */
    @SubscribeEvent
    public static void onElementRefreshed(ElementEvents.ElementRefreshed event)
    {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) return;

        AfflictionSnapshot incoming = event.getNewSnapshot();
        if (incoming == null) return;

        processReactions(entity, incoming, event.getSource());
    }

    /**
     * Core reaction pipeline.
     * <p>
     * Algorithm:
     * <ol>
     *     <li>Reject overlapping or re-entrant processing for the same entity.</li>
     *     <li>Iterate over a defensive snapshot of current afflictions.</li>
     *     <li>Skip stale, same-element, or cooled-down candidates.</li>
     *     <li>Fire {@link ReactionEvents.ReactionPreEvent} and allow cancellation.</li>
     *     <li>Execute the reaction, then delegate consequences to {@link ElementManager}.</li>
     * </ol>
     *
     * <p>State mutation is delegated: ReactionManager requests changes, ElementManager performs them.</p>
     */
    private static void processReactions(LivingEntity entity, AfflictionSnapshot incoming, AfflictionSource source)
    {
        UUID uuid = entity.m_20148_();

        // Prevent re-entrant reaction processing for the same entity.
        // This stops a reaction effect from re-triggering its own dispatcher synchronously.
        if (!PROCESSING_ENTITIES.add(uuid)) return;

        try
        {
            ElementStorage storage = ElementStorageManager.get(uuid);
            if (storage == null || storage.isEmpty()) return;

            long currentGameTime = entity.m_9236_().m_46467_();
            // Copied because removals triggered below change storage while this loop runs.
            List<ElementAffliction> existingAfflictions = new ArrayList<>(storage.getAllAfflictions());

            for (ElementAffliction existing : existingAfflictions)
            {
                // A previous reaction may have already removed the incoming or current existing element.
                // Re-checking both keeps stale snapshots from driving phantom reactions.
                if (!storage.hasAffliction(incoming.elementId())) break;
                if (!storage.hasAffliction(existing.getElementId())) continue;
                if (existing.getElementId().equals(incoming.elementId())) continue;

                List<ReactionDefinition> candidates = ReactionRegistry.lookup(
                        incoming.elementId(),
                        existing.getElementId()
                );

                if (candidates.isEmpty()) continue;

                for (ReactionDefinition reaction : candidates)
                {
                    long rxStart = System.nanoTime();
                    try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.REACTION_EXECUTION))
                    {
                        // =================================
                        // STEP 1: PRECHECKS
                        // =================================
                        // Cooldown is checked before any event or effect construction proceeds.
                        if (isCoolingDown(uuid, reaction.getId(), currentGameTime)) continue;

                        // ReactionRules decides whether the target can react at all.
                        if (!ReactionRules.canReact(entity, reaction)) continue;

                        // =================================
                        // STEP 2: PRE EVENT
                        // =================================

                        ReactionContext context = new ReactionContext(
                                entity,
                                existing,
                                incoming,
                                storage,
                                currentGameTime,
                                source
                        );

                        ReactionEvents.ReactionPreEvent preEvent =
                                new ReactionEvents.ReactionPreEvent(entity, reaction, context);

                        // Event cancellation is treated as a clean preflight skip. The source element remains
                        // untouched because no executor result has been produced yet.
                        if (MinecraftForge.EVENT_BUS.post(preEvent)) continue;

                        // =================================
                        // STEP 3: EXECUTE REACTION
                        // =================================

                        ReactionExecutor executor = reaction.getExecutor();

                        ReactionResult result = executor.execute(context);

                        // Result semantics:
                        //   - consumePrimary/consumeSecondary: remove elements as part of the reaction.
                        //   - cancelIncoming: block the incoming application without necessarily consuming source elements.
                        //   - stateChanged: persist/sync arbitrary storage changes made by the executor.
                        if (!result.triggered())
                        {
                            // Executors can declare that the incoming element should be blocked even when the
                            // listed reaction did not otherwise complete.
                            if (result.cancelIncoming())
                            {
                                ElementManager.removeElement(
                                        entity,
                                        incoming.elementId(),
                                        ElementEvents.RemovalReason.REPLACEMENT
                                );
                                // A triggered-false result that cancels the incoming element ends
                                // all processing for this application, since the incoming element
                                // is gone and the outer loop would break on the next pass anyway.
                                break;
                            }

                            continue;
                        }
                        executor.onTriggered(context, result);
                        MinecraftForge.EVENT_BUS.post(
                                new ReactionEvents.ReactionTriggeredEvent(entity, reaction, result)
                        );
                        // The logged consume flags are what removal will request, computed the
                        // same way as below; packetSent is always logged true even when packets
                        // are disabled.
                        Duality.LOGGER.info(
                                "[DUALITY-ELEMENT-TRACE] stage=REACTION_RESULT reaction={} target={} incoming={} existing={} result={} consumedPrimary={} consumedSecondary={} packetSent=true",
                                reaction.getId(),
                                entity.m_20148_(),
                                incoming.elementId(),
                                existing.getElementId(),
                                result.triggered() ? "TRIGGERED" : "SKIPPED",
                                reaction.isRemovePrimary() || result.consumePrimary(),
                                reaction.isRemoveSecondary() || result.consumeSecondary()
                        );
                        long rxDur = System.nanoTime() - rxStart;
                        // Duration covers prechecks, events and the executor call up to this
                        // point, not effects or consumption.
                        ElementDebugManager.recordTraceStage(uuid, "Reaction", "Triggered " + reaction.getId(), rxDur);

                        // =================================
                        // EXECUTE REACTION EFFECTS
                        // =================================
                        if (result.effects() != null && !result.effects().isEmpty())
                        {
                            ReactionEffectContext effectContext = new ReactionEffectContext(
                                    entity,
                                    context,
                                    reaction,
                                    result,
                                    currentGameTime
                            );

                            ReactionEffectExecutor.executeEffects(
                                    entity,
                                    result.effects(),
                                    effectContext
                            );
                        }

                        // The registry matches either argument order, so the definition's primary
                        // may be the existing element; roles are resolved from the definition, not
                        // from which side arrived.
                        ResourceLocation primaryElementId;
                        ResourceLocation secondaryElementId;

                        // Do NOT assume incoming = primary!
                        // ReactionDefinition can be matched in reverse order (existing + incoming)

                        if (incoming.elementId().equals(reaction.getPrimaryElement()))
                        {
                            primaryElementId = incoming.elementId();
                            secondaryElementId = existing.getElementId();
                        }
                        else
                        {
                            primaryElementId = existing.getElementId();
                            secondaryElementId = incoming.elementId();
                        }

                        // Network packet for visual feedback
                        if (ElementConfig.enableReactionPackets == null ||
                                ElementConfig.enableReactionPackets.get())
                        {
                            ElementNetwork.sendTrackingAndSelf(
                                    entity,
                                    new ReactionTriggeredPacket(
                                            entity.m_19879_(),
                                            entity.m_20185_(),
                                            entity.m_20186_(),
                                            entity.m_20189_(),
                                            reaction.getId(),
                                            primaryElementId,
                                            secondaryElementId,
                                            result.metadata()
                                    )
                            );
                        }

                        boolean storageDirty = false;

                        // =================================
                        // STEP 5: APPLY CONSUMPTION
                        // =================================

                        if (result.cancelIncoming())
                        {
                            // Incoming may also be primary or secondary, so it can be passed to
                            // removal twice in one reaction.
                            ElementManager.removeElement(
                                    entity,
                                    incoming.elementId(),
                                    ElementEvents.RemovalReason.REPLACEMENT
                            );
                        }

                        // Removal happens when either the definition or the executor asks for it;
                        // an executor cannot keep an element the definition always consumes.
                        boolean shouldRemovePrimary =
                                result.consumePrimary() || reaction.isRemovePrimary();

                        boolean shouldRemoveSecondary =
                                result.consumeSecondary() || reaction.isRemoveSecondary();

                        if (shouldRemovePrimary)
                        {
                            ElementManager.removeElement(
                                    entity,
                                    primaryElementId,
                                    ElementEvents.RemovalReason.REPLACEMENT
                            );
                            storageDirty = true;
                        }

                        if (shouldRemoveSecondary)
                        {
                            ElementManager.removeElement(
                                    entity,
                                    secondaryElementId,
                                    ElementEvents.RemovalReason.REPLACEMENT
                            );
                            storageDirty = true;
                        }

                        // Executors that edit storage directly must set stateChanged, otherwise
                        // nothing marks it for saving.
                        if (storageDirty || result.stateChanged())
                        {
                            ElementStorageManager.markDirty(uuid);
                        }

                        // REACTION FINISHED EVENT
                        executor.onFinished(context, result);
                        MinecraftForge.EVENT_BUS.post(
                                new ReactionEvents.ReactionFinishedEvent(entity, reaction, result)
                        );

                        ChainReactionManager.onReactionTriggered(
                                entity,
                                context,
                                reaction,
                                result
                        );

                        // =================================
                        // STEP 6: APPLY COOLDOWN
                        // =================================
                        applyCooldown(uuid, reaction, currentGameTime);

                        // If consumption or cancellation occurred, stop processing this candidate set to avoid
                        // double-consuming against a state that no longer exists on the target.
                        if (storageDirty || result.cancelIncoming()) break;
                    }
                }
            }
        }
        finally
        {
            // Released in finally so an exception from an executor, effect or listener cannot
            // leave the entity permanently locked out of reactions.
            PROCESSING_ENTITIES.remove(uuid);
        }
    }

    /**
     * Cleans per-entity maps when an entity dies.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event)
    {
        if (event.getEntity() != null)
        {
            UUID uuid = event.getEntity().m_20148_();
            // Clearing the processing entry here lets a UUID reused later start unlocked.
            COOLDOWNS.remove(uuid);
            PROCESSING_ENTITIES.remove(uuid);
        }
    }

    /**
     * Cleans per-entity maps when an entity unloads.
     * Without this, unloaded mobs would leak cooldown and processing-set entries.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event)
    {
        if (event.getEntity() instanceof LivingEntity living)
        {
            UUID uuid = living.m_20148_();
            COOLDOWNS.remove(uuid);
            PROCESSING_ENTITIES.remove(uuid);
        }
    }

    public static boolean isCoolingDown(UUID entityUuid, ResourceLocation reactionId, long currentTime)
    {
        Map<ResourceLocation, Long> entityCooldowns = COOLDOWNS.get(entityUuid);
        if (entityCooldowns == null) return false;

        Long readyTime = entityCooldowns.get(reactionId);
        // Strict comparison: at exactly the ready tick the reaction is allowed again, e.g. ready
        // 1040 allows at 1040.
        return readyTime != null && currentTime < readyTime;
    }

    public static void applyCooldown(UUID entityUuid, ReactionDefinition reaction, long currentTime)
    {
        if (entityUuid == null || reaction == null) return;
        // Zero or negative cooldowns store nothing, so the map only holds reactions that actually
        // wait.
        if (reaction.getCooldownTicks() <= 0) return;

        setCooldown(entityUuid, reaction.getId(), currentTime + reaction.getCooldownTicks());
    }

    private static void setCooldown(UUID entityUuid, ResourceLocation reactionId, long readyTime)
    {
        COOLDOWNS
                .computeIfAbsent(entityUuid, k -> new ConcurrentHashMap<>())
                .put(reactionId, readyTime);
    }
}
