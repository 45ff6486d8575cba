/*
 * Ranks element ids for one ElementAiContext. Each usable, registered element gets six partial
 * scores, which are summed, raised by a configurable random amount and wrapped in an
 * ElementDecision. The list comes back sorted highest score first and cannot be modified.
 */
package com.rallavel.duality.element.ai;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.rallavel.duality.element.resistance.ReactionRules;
import com.rallavel.duality.element.resistance.ResistanceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Evaluates multiple potential elements and returns a sorted list of decisions.
 */
public final class ElementDecisionEvaluator {
    private ElementDecisionEvaluator() {}

    public static float scoreReaction(@Nonnull ElementDefinition element, @Nonnull ElementAiContext context) {
        // No target, no target storage or an empty storage leaves nothing to react with, so the
        // score is 0.
        if (context.target() == null || context.targetStorage() == null || context.targetStorage().isEmpty()) {
            return 0.0f;
        }

        float reactionScore = 0;
        float bias = ElementConfig.reactionBias != null ? ElementConfig.reactionBias.get().floatValue() : 2.0f;

        // Check if this incoming element would trigger a reaction with any existing affliction
        for (ElementAffliction existing : context.targetStorage().getAllAfflictions()) {
            List<ReactionDefinition> reactions = ReactionRegistry.lookup(
                element.getId(), 
                existing.getElementId()
            );

            for (ReactionDefinition reaction : reactions) {
                if (ReactionRules.canReact(context.target(), reaction)) {
                    // Each reaction that can fire adds priority × 0.5 + bias, summed over all
                    // existing afflictions. One reaction of priority 4 with bias 2.0 gives 4.0,
                    // and two such reactions give 8.0.
                    reactionScore += reaction.getPriority() * 0.5f + bias;
                }
            }
        }

        return reactionScore;
    }

    /**
     * Ignores the context: priority 5 and max intensity 3 give 1.0 + 0.9 = 1.9.
     */
    public static float scoreDamage(@Nonnull ElementDefinition element, @Nonnull ElementAiContext context) {
        // Base damage score is a function of element priority and maximum intensity
        return element.getPriority() * 0.2f + element.getMaxIntensity() * 0.3f;
    }

    public static float scoreResistance(@Nonnull ElementDefinition element, @Nonnull ElementAiContext context) {
        // Immunity returns a fixed -100 instead of the multiplier-based score.
        if (context.targetResistance().isImmune(element.getId())) {
            return -100.0f;
        }

        // Uses the live multiplier when a target exists, otherwise the profile's raw resistance
        // value.
        float mult = context.target() != null 
            ? ResistanceManager.calculateMultiplier(context.target(), element.getId())
            : context.targetResistance().getResistance(element.getId());

        float bias = ElementConfig.resistanceBias != null ? ElementConfig.resistanceBias.get().floatValue() : 1.5f;
        // A multiplier of 1.0 scores 0. With bias 1.5, a multiplier of 0.5 gives -0.75 and 1.5
        // gives +0.75.
        return (mult - 1.0f) * bias;
    }

    public static float scoreAffinity(@Nonnull ElementDefinition element, @Nonnull ElementAiContext context) {
        // Elements tagged as offensive are preferred
        return element.hasTag(new ResourceLocation("duality", "offensive")) ? 1.0f : 0.5f;
    }

    public static float scoreDistance(@Nonnull ElementDefinition element, @Nonnull ElementAiContext context) {
        if (context.target() == null) return 0.0f;
        
        double distSq = context.self().m_20280_(context.target());
        // Bands the result of m_20280_: below 16.0 gives 1.0, below 64.0 gives 0.5, and anything
        // else gives 0.2.
        if (distSq < 16.0) return 1.0f; // Close range scores highest
        if (distSq < 64.0) return 0.5f;
        return 0.2f;
    }

    public static float scoreCooldown(@Nonnull ElementDefinition element, @Nonnull ElementAiContext context) {
        // Cooldowns do not currently affect the score
        return 0.0f;
    }

    @Nonnull
    public static List<ElementDecision> evaluate(@Nonnull ElementAiContext context, @Nonnull Collection<ResourceLocation> availableElements) {
        if (availableElements == null || availableElements.isEmpty()) {
            return Collections.emptyList();
        }

        List<ElementDecision> decisions = new ArrayList<>();
        float randomFactor = ElementConfig.randomnessBias != null ? ElementConfig.randomnessBias.get().floatValue() : 0.2f;

        for (ResourceLocation elementId : availableElements) {
            // Skips ids that fail canUseElement, meaning unregistered ids or a self failing
            // m_6084_, and ids whose definition lookup returns null.
            if (!ElementAiRules.canUseElement(context.self(), elementId)) continue;
            
            ElementDefinition def = ElementRegistry.get(elementId);
            if (def == null) continue;
            
            float rScore = scoreReaction(def, context);
            float dScore = scoreDamage(def, context);
            float resScore = scoreResistance(def, context);
            float affScore = scoreAffinity(def, context);
            float distScore = scoreDistance(def, context);
            float cdScore = scoreCooldown(def, context);
            
            float totalScore = rScore + dScore + resScore + affScore + distScore + cdScore;
            
            // Add slight randomness for natural variation
            if (randomFactor > 0) {
                // A zero or negative factor adds no randomness.
                totalScore += context.random().m_188501_() * randomFactor;
            }
            
            // The reason shows only the reaction, damage, resistance and affinity parts; distance,
            // cooldown and the random part count toward the score but are not shown.
            String reason = String.format("R:%.1f, D:%.1f, Res:%.1f, Aff:%.1f", rScore, dScore, resScore, affScore);
            decisions.add(new ElementDecision(elementId, totalScore, reason, null));
        }

        // compareTo sorts by descending score, and the sort is stable, so equal scores keep the
        // order of availableElements.
        Collections.sort(decisions);
        return Collections.unmodifiableList(decisions);
    }
}
