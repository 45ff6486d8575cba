/*
 * Runs the elemental AI for server-side mobs. On throttled ticks it takes every registered element
 * id and scores them through ElementDecisionEvaluator. It then acts on the best decision that no
 * ElementDecisionEvent listener cancels. Per-mob memories live in a static map keyed by the UUID
 * from m_20148_, created on first use and removed on death or level exit.
 */
package com.rallavel.duality.element.ai;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.ai.behavior.ElementBehaviorManager;
import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;
import com.rallavel.duality.element.skill.ElementSkillUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central engine for running Elemental AI logic.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ElementAiManager {
    /**
     * Shared by all mobs; ConcurrentHashMap.computeIfAbsent creates at most one memory per UUID,
     * and entries stay until forget runs.
     */
    private static final Map<UUID, ElementAiMemory> MEMORY_CACHE = new ConcurrentHashMap<>();

    private ElementAiManager() {}

    @Nonnull
    public static ElementAiMemory getMemory(@Nonnull UUID mobUuid) {
        // Never returns null: a missing entry is created empty and stored, so later calls for the
        // same UUID get the same instance.
        return MEMORY_CACHE.computeIfAbsent(mobUuid, k -> new ElementAiMemory());
    }

    public static void forget(@Nonnull UUID mobUuid) {
        MEMORY_CACHE.remove(mobUuid);
    }

    /**
     * Evaluates all available elements and returns a sorted list of decisions.
     */
    @Nonnull
    public static List<ElementDecision> evaluate(@Nonnull Mob mob, @Nonnull LivingEntity target, 
                                                @Nonnull Collection<ResourceLocation> availableElements) {
        // Null or empty input returns an immutable empty list before any context or profiler scope
        // is built.
        if (mob == null || target == null || availableElements == null || availableElements.isEmpty()) {
            return Collections.emptyList();
        }

        // Timing starts before the profiler scope opens, so the traced duration covers the profile
        // lookup, context building and scoring.
        long aiStart = System.nanoTime();
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.AI_EVALUATION)) {
            ResistanceProfile targetProfile = ResistanceManager.getProfile(target);
            
            ElementAiContext context = new ElementAiContext(
                mob,
                target,
                ElementStorageManager.get(mob.m_20148_()),
                ElementStorageManager.get(target.m_20148_()),
                targetProfile,
                mob.m_9236_().m_46791_(),
                mob.m_217043_(),
                mob.m_9236_().m_46467_()
            );

            List<ElementDecision> decisions = ElementDecisionEvaluator.evaluate(context, availableElements);
            long aiDur = System.nanoTime() - aiStart;
            // Nothing is traced when no element was scored; get(0) is the top score because the
            // evaluator returns the list sorted highest first.
            if (!decisions.isEmpty()) {
                ElementDebugManager.recordTraceStage(mob.m_20148_(), "AI Decision", "Evaluated " + decisions.size() + " decisions, top=" + decisions.get(0).elementId(), aiDur);
            }
            return decisions;
        }
    }

    /**
     * Makes a choice among available elements based on scoring and records it in memory.
     */
    @Nullable
    public static ElementDecision chooseBest(@Nonnull Mob mob, @Nonnull LivingEntity target,
                                            @Nonnull Collection<ResourceLocation> availableElements) {
        List<ElementDecision> decisions = evaluate(mob, target, availableElements);
        if (decisions.isEmpty()) return null;

        // Walks the decisions best first, and a cancelled event falls through to the next one:
        // with A at 5.0, B at 3.0 and A vetoed, B is chosen.
        for (ElementDecision decision : decisions) {
            // Hook: Allow external mods to veto this decision
            ElementAiEvents.ElementDecisionEvent event = new ElementAiEvents.ElementDecisionEvent(mob, target, decision);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                continue; // Vetoed, try next best
            }

            // Memory is written before ElementChosenEvent fires and before execution, so listeners
            // and the behavior manager already see this choice as the last one.
            ElementAiMemory memory = getMemory(mob.m_20148_());
            memory.setLastElement(decision.elementId());
            memory.setLastDecisionTime(mob.m_9236_().m_46467_());
            
            // Hook: Notify external mods that the choice has been finalized
            MinecraftForge.EVENT_BUS.post(new ElementAiEvents.ElementChosenEvent(mob, target, decision));
            
            ElementBehaviorManager.executeDecision(mob, target, decision);
            
            return decision;
        }

        // Reached only when every decision was vetoed, and then memory is left unchanged.
        return null;
    }

    /**
     * Tick-driven AI execution for the mob.
     */
    public static void tick(@Nonnull Mob mob) {
        // Returns early when m_5776_ is true on the mob's level or m_6084_ is false on the mob.
        if (mob == null || mob.m_9236_().m_5776_() || !mob.m_6084_()) {
            return;
        }

        // Only element users run AI logic
        if (!ElementSkillUser.isSkillUser(mob)) {
            return;
        }

        // When the config values are not set, the AI counts as enabled and the interval falls back
        // to 10.
        boolean enabled = ElementConfig.enableElementAI != null ? ElementConfig.enableElementAI.get() : true;
        if (!enabled) {
            return;
        }

        int interval = ElementConfig.decisionInterval != null ? ElementConfig.decisionInterval.get() : 10;
        // Decisions run only when the time is a multiple of the interval, so with 10 only ticks 0,
        // 10, 20 and so on proceed, on the same ticks for every mob; an interval of zero would
        // make the modulo throw ArithmeticException.
        long now = mob.m_9236_().m_46467_();

        // Decision throttling
        if (now % interval != 0) {
            return;
        }

        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }

        // Gather "available" elements (all registered elements)
        List<ResourceLocation> registeredElements = new ArrayList<>();
        // Candidates are every registered element, rebuilt on each decision tick with no per-mob
        // filter at this point.
        for (ElementDefinition def : ElementRegistry.getAll()) {
            registeredElements.add(def.getId());
        }

        chooseBest(mob, target, registeredElements);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().m_5776_()) {
            tick(mob);
        }
    }

    /**
     * Death and leaving a level both drop the cached memory and the ElementBehaviorManager state
     * for the UUID.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() != null) {
            forget(event.getEntity().m_20148_());
            ElementBehaviorManager.clear(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() != null) {
            forget(event.getEntity().m_20148_());
            ElementBehaviorManager.clear(event.getEntity().m_20148_());
        }
    }
}
