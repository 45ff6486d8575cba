/*
 * Tracks which behavior profile each mob uses, keyed by the mob's UUID, and drives a single
 * decision through several steps. Those steps are the cooldown gate, the cancelable pre-execution
 * event, the executor, the memory updates and the result events, in that order. A mob with no
 * assigned profile gets SUPPORT or BALANCED depending on a check on its type. Assignments stay in
 * the map until clear is called with the mob's UUID.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.ai.ElementAiManager;
import com.rallavel.duality.element.ai.ElementAiMemory;
import com.rallavel.duality.element.ai.ElementDecision;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;

public final class ElementBehaviorManager {

    private ElementBehaviorManager() {}

    /**
     * The map stores profile ids rather than profile objects, so each read resolves the id through
     * BuiltInBehaviorProfiles.get.
     */
    private static final Map<UUID, ResourceLocation> ASSIGNED_PROFILES = new ConcurrentHashMap<>();

    public static void setProfile(@Nonnull Mob mob, @Nonnull ResourceLocation profileId) {
        if (mob == null || profileId == null) return;
        // The old profile is resolved before the put so that the change event can carry both the
        // previous and the new value.
        ElementBehaviorProfile oldProf = getProfile(mob);
        ASSIGNED_PROFILES.put(mob.m_20148_(), profileId);
        ElementBehaviorProfile newProf = getProfile(mob);
        MinecraftForge.EVENT_BUS.post(new ElementBehaviorEvents.BehaviorProfileChangedEvent(mob, oldProf, newProf));
    }

    @Nonnull
    public static ElementBehaviorProfile getProfile(@Nonnull Mob mob) {
        if (mob == null) return BuiltInBehaviorProfiles.BALANCED;
        ResourceLocation id = ASSIGNED_PROFILES.get(mob.m_20148_());
        if (id == null) {
            // With no assignment, the result depends on m_21609_ from the mob's
            // m_6095_().m_20674_() chain: true gives SUPPORT and false gives BALANCED. Nothing is
            // stored, so this default is recomputed on every call.
            return mob.m_6095_().m_20674_().m_21609_() ? BuiltInBehaviorProfiles.SUPPORT : BuiltInBehaviorProfiles.BALANCED;
        }
        return BuiltInBehaviorProfiles.get(id);
    }

    public static boolean executeDecision(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
        if (mob == null || target == null || decision == null || mob.m_9236_().m_5776_()) {
            return false;
        }

        ElementBehaviorProfile profile = getProfile(mob);
        ElementAiMemory memory = ElementAiManager.getMemory(mob.m_20148_());
        // The same timestamp drives both the readiness check and the cooldown applied after a
        // success; for example, a now of 1000 sets the element's cooldown to expire at 1020.
        long now = mob.m_9236_().m_46467_();

        // Checked before the event is posted, so listeners only ever see decisions that passed the
        // cooldown gate.
        if (!ElementCooldownStrategy.isElementReady(memory, decision.elementId(), now)) {
            return false;
        }

        ElementBehaviorEvents.BehaviorExecutionEvent execEvent = new ElementBehaviorEvents.BehaviorExecutionEvent(mob, target, decision, profile);
        if (MinecraftForge.EVENT_BUS.post(execEvent)) {
            return false;
        }

        boolean success = ElementAiExecutor.execute(mob, target, decision);
        if (success) {
            memory.recordSuccess(decision.elementId());
            // Uses a fixed 20 rather than the profile's cooldownUsage weight. A failure sets no
            // cooldown but raises the failure count that isElementReady checks.
            ElementCooldownStrategy.applyCooldown(memory, decision.elementId(), now, 20);
            MinecraftForge.EVENT_BUS.post(new ElementBehaviorEvents.BehaviorExecutedEvent(mob, target, decision));
        } else {
            memory.recordFailure(decision.elementId());
            MinecraftForge.EVENT_BUS.post(new ElementBehaviorEvents.BehaviorFailedEvent(mob, target, decision, "Application rejected by manager"));
        }

        return success;
    }

    /**
     * Removes only the profile assignment; the memory held by ElementAiManager is left untouched.
     */
    public static void clear(@Nonnull UUID uuid) {
        ASSIGNED_PROFILES.remove(uuid);
    }
}
