/*
 * Carries out an AI element decision by applying the chosen element to the target through
 * ElementManager. It first checks that both entities and the decision are usable. execute resolves
 * the element definition from ElementRegistry, and executeElement then performs the application.
 * executeReaction follows the same path, and ElementBehaviorManager calls execute after its
 * cooldown and event checks.
 */
package com.rallavel.duality.element.ai.behavior;

import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.ai.ElementDecision;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class ElementAiExecutor {

    private ElementAiExecutor() {}

    public static boolean execute(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
        if (!canExecute(mob, target, decision)) return false;

        ElementDefinition def = ElementRegistry.get(decision.elementId());
        if (def == null) return false;

        return executeElement(mob, target, decision, def);
    }

    /**
     * Returns true only when all three arguments are non-null, both mob and target return true
     * from m_6084_, and the mob's m_9236_ level returns false from m_5776_.
     */
    public static boolean canExecute(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
        return mob != null && target != null && decision != null
                && mob.m_6084_() && target.m_6084_()
                && !mob.m_9236_().m_5776_();
    }

    /**
     * The decision is not read here. The call passes the definition's default duration, a fixed 1,
     * and a source built from the mob's UUID and the element id. It returns whatever applyElement
     * reports, which ElementBehaviorManager treats as success or failure.
     */
    public static boolean executeElement(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision, @Nonnull ElementDefinition def) {
        return ElementManager.applyElement(
                target,
                def.getId(),
                def.getDefaultDuration(),
                1,
                AfflictionSource.ability(mob.m_20148_(), def.getId())
        );
    }

    public static boolean executeReaction(@Nonnull Mob mob, @Nonnull LivingEntity target, @Nonnull ElementDecision decision) {
        return execute(mob, target, decision);
    }

    /**
     * Always returns false and takes no action, whatever the mob and target are.
     */
    public static boolean executeFallback(@Nonnull Mob mob, @Nonnull LivingEntity target) {
        return false;
    }
}
