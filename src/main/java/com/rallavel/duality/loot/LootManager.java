/*
 * Turns a loot context into a list of LootResults using the definitions held in LootRegistry, and
 * posts LootEvents at each stage so other code can observe, veto or edit the outcome. Boss defeats
 * go through generate. There, candidates are fetched by boss tag and filtered by
 * evaluateConditions. They are then split into guaranteed drops, which each yield a result, and
 * weighted drops, which are rolled independently, and the list is granted to every participant.
 * Elite defeats go through generateFromTags, which keeps only guaranteed definitions. One shared
 * Random supplies every roll and quantity.
 */
package com.rallavel.duality.loot;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.elite.EliteEvents;
import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central authority for loot generation.
 *
 * Processing pipeline:
 * 1. Collect candidate loot definitions
 * 2. Evaluate conditions
 * 3. Roll weighted entries
 * 4. Build LootResults
 * 5. Grant to players
 * 6. Fire events
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class LootManager {

    /**
     * Unseeded and shared by every generation call, so results differ between runs.
     */
    private static final Random RNG = new Random();

    private LootManager() {}

    // ======================== CONDITION EVALUATION ========================

    /**
     * Evaluate whether a loot definition's conditions are met by the context.
     * Returns null if accepted, or a rejection reason string.
     */
    public static String evaluateConditions(LootDefinition def, LootContext ctx) {
        // Threat tier check
        if (def.getRequiredThreat() != null && ctx.getThreatTier() != null) {
            // Runs only when both sides are non-null: a context without a threat tier passes any
            // threat requirement.
            if (!ctx.getThreatTier().isAtLeast(def.getRequiredThreat())) {
                return "Threat tier too low: need " + def.getRequiredThreat() +
                    ", got " + ctx.getThreatTier();
            }
        }

        // Boss tag check
        if (!def.getRequiredBossTags().isEmpty() && ctx.getBossProfile() != null) {
            // Any one matching tag is enough, so a definition requiring tags a and b accepts a
            // boss tagged only b. With no boss profile in the context the check is skipped.
            boolean hasTag = def.getRequiredBossTags().stream()
                .anyMatch(tag -> ctx.getBossProfile().hasTag(tag));
            if (!hasTag) {
                return "Missing required boss tag: " + def.getRequiredBossTags();
            }
        }

        // Encounter result check
        if (def.getRequiredEncounterResult() != null && ctx.getCombatResult() != null) {
            // Compared case-insensitively, so a requirement written as victory matches the VICTORY
            // string the handlers here put in the context.
            if (!def.getRequiredEncounterResult().equalsIgnoreCase(ctx.getCombatResult())) {
                return "Wrong encounter result: need " + def.getRequiredEncounterResult() +
                    ", got " + ctx.getCombatResult();
            }
        }

        // Affinity check
        if (def.getRequiredAffinity() > 0 && ctx.getAffinity() < def.getRequiredAffinity()) {
            // A requirement of zero or below never rejects. With a requirement of 5, a context
            // affinity of 4 is rejected and 5 passes.
            return "Affinity too low: need " + def.getRequiredAffinity() +
                ", got " + ctx.getAffinity();
        }

        // World event check
        if (def.getRequiredWorldEvent() != null) {
            // Unlike the other checks, a missing world event in the context rejects the definition
            // whenever one is required.
            if (ctx.getWorldEvent() == null || !def.getRequiredWorldEvent().equals(ctx.getWorldEvent())) {
                return "Required world event not active: " + def.getRequiredWorldEvent();
            }
        }

        return null; // accepted
    }

    // ======================== GENERATION ========================

    /**
     * Generate all loot for an encounter.
     * This is the main entry point.
     */
    public static List<LootResult> generate(LootContext ctx) {
        MinecraftForge.EVENT_BUS.post(new LootEvents.LootGenerationStarted(ctx));

        List<LootResult> results = new ArrayList<>();

        // 1. Collect candidates
        Set<String> bossTags = ctx.getBossProfile() != null
            ? ctx.getBossProfile().getTags() : Collections.emptySet();
        // An empty tag set yields only untagged definitions. Otherwise it yields definitions
        // indexed under any of the boss's tags, plus every untagged one.
        List<LootDefinition> candidates = LootRegistry.getCandidatesForBoss(bossTags);

        // 2. Separate guaranteed and weighted
        List<LootDefinition> guaranteed = new ArrayList<>();
        List<LootDefinition> weighted = new ArrayList<>();

        for (LootDefinition def : candidates) {
            // Rejected definitions are reported through LootRejected and logged, then take no part
            // in either the guaranteed or the weighted phase.
            String rejection = evaluateConditions(def, ctx);
            if (rejection != null) {
                MinecraftForge.EVENT_BUS.post(new LootEvents.LootRejected(def, ctx, rejection));
                Duality.LOGGER.debug("Loot rejected: {} reason={}", def.getLootId(), rejection);
                continue;
            }

            if (def.isGuaranteed()) {
                guaranteed.add(def);
            } else {
                weighted.add(def);
            }
        }

        // 3. Grant guaranteed drops
        for (LootDefinition def : guaranteed) {
            // Inclusive quantity roll: with min 2 and max 5, nextInt(4) gives 0 to 3, so the
            // quantity is 2 to 5. Equal bounds skip the RNG call.
            int qty = def.getMinQuantity() == def.getMaxQuantity()
                ? def.getMinQuantity()
                : def.getMinQuantity() + RNG.nextInt(def.getMaxQuantity() - def.getMinQuantity() + 1);

            LootResult result = LootResult.builder()
                .definition(def)
                .quantity(qty)
                .rollValue(1.0)
                .generationReason("Guaranteed drop")
                .build();
            results.add(result);
            // Posted after the result is already in the list with a fixed roll of 1.0, so
            // setSuccess(false) from a subscriber does not remove a guaranteed drop.
            MinecraftForge.EVENT_BUS.post(new LootEvents.LootRolled(def, ctx, 1.0));
            MinecraftForge.EVENT_BUS.post(new LootEvents.LootGenerated(result, ctx));
            Duality.LOGGER.debug("Loot guaranteed: {} qty={}", def.getLootId(), qty);
        }

        // 4. Weighted rolls
        double totalWeight = weighted.stream().mapToDouble(LootDefinition::getWeight).sum();
        if (totalWeight > 0.0) {
            for (LootDefinition def : weighted) {
                // Each entry gets its own roll, so anywhere from none to all of the weighted
                // entries can drop together. With weights 1 and 3 the thresholds are 0.25 and
                // 0.75, and a roll of 0.5 drops only the second entry.
                double roll = RNG.nextDouble();
                double threshold = def.getWeight() / totalWeight;

                LootEvents.LootRolled rollEvent = new LootEvents.LootRolled(def, ctx, roll);
                MinecraftForge.EVENT_BUS.post(rollEvent);
                // The veto is applied before the roll is compared, so the event fires for every
                // weighted entry whether or not it would have dropped.
                if (!rollEvent.isSuccess()) continue;

                if (roll < threshold) {
                    int qty = def.getMinQuantity() == def.getMaxQuantity()
                        ? def.getMinQuantity()
                        : def.getMinQuantity() + RNG.nextInt(def.getMaxQuantity() - def.getMinQuantity() + 1);

                    LootResult result = LootResult.builder()
                        .definition(def)
                        .quantity(qty)
                        .rollValue(roll)
                        .generationReason("Weighted roll: " + String.format("%.3f", roll) + " < " + String.format("%.3f", threshold))
                        .build();
                    results.add(result);
                    MinecraftForge.EVENT_BUS.post(new LootEvents.LootGenerated(result, ctx));
                    Duality.LOGGER.debug("Loot rolled: {} roll={} threshold={}",
                        def.getLootId(), String.format("%.3f", roll), String.format("%.3f", threshold));
                }
            }
        }

        // 5. Post bulk modification event
        MinecraftForge.EVENT_BUS.post(new LootEvents.LootModified(ctx, results));

        Duality.LOGGER.debug("Loot generation complete: {} results from {} candidates",
            results.size(), candidates.size());

        return results;
    }

    /**
     * Preview loot without granting. Returns candidates that pass conditions.
     */
    public static List<LootDefinition> preview(LootContext ctx) {
        Set<String> bossTags = ctx.getBossProfile() != null
            ? ctx.getBossProfile().getTags() : Collections.emptySet();
        List<LootDefinition> candidates = LootRegistry.getCandidatesForBoss(bossTags);
        // Uses the same candidate lookup and condition checks as generate but rolls nothing and
        // posts no events, so every passing definition is listed, guaranteed or not.
        return candidates.stream()
            .filter(def -> evaluateConditions(def, ctx) == null)
            .toList();
    }

    // ======================== EVENT HANDLER ========================

    /**
     * Listen for boss defeats and generate loot.
     */
    @SubscribeEvent
    public static void onBossDefeated(BossEvents.BossDefeated event) {
        // Built from the defeated boss's own context, with the combat result fixed to VICTORY.
        LootContext ctx = LootContext.builder()
            .bossProfile(event.getContext().getProfile())
            .bossContext(event.getContext())
            .threatTier(event.getContext().getThreatTier())
            .combatResult("VICTORY")
            .elapsedTime(event.getContext().getElapsedTime())
            .dimension(event.getContext().getDimension())
            .build();

        // Loot is generated once and the same results are granted to each participant, not rolled
        // per player.
        List<LootResult> results = generate(ctx);

        // Grant to all participants
        for (UUID playerId : event.getContext().getParticipants()) {
            for (LootResult result : results) {
                MinecraftForge.EVENT_BUS.post(new LootEvents.LootGranted(result, playerId));
            }
        }
    }

    /**
     * Generate loot from a set of boss tags and threat tier.
     * Used for elite loot; only guaranteed definitions are produced.
     */
    public static List<LootResult> generateFromTags(Set<String> tags, ThreatTier threatTier) {
        // The boss-tag requirement is matched against the given tags by the filter below rather
        // than through a boss profile. The dimension is fixed to overworld.
        LootContext ctx = LootContext.builder()
            .threatTier(threatTier)
            .combatResult("VICTORY")
            .dimension(new ResourceLocation("overworld"))
            .build();

        // Find candidates that match any of the provided tags
        List<LootDefinition> candidates = LootRegistry.getAll().stream()
            .filter(def -> def.getRequiredBossTags().isEmpty() ||
                def.getRequiredBossTags().stream().anyMatch(tags::contains))
            .filter(def -> evaluateConditions(def, ctx) == null)
            .toList();

        List<LootResult> results = new ArrayList<>();
        for (LootDefinition def : candidates) {
            // Non-guaranteed candidates are dropped silently here: no weighted roll, LootRolled or
            // LootRejected event happens on this path.
            if (def.isGuaranteed()) {
                int qty = def.getMinQuantity() == def.getMaxQuantity()
                    ? def.getMinQuantity()
                    : def.getMinQuantity() + RNG.nextInt(def.getMaxQuantity() - def.getMinQuantity() + 1);
                results.add(LootResult.builder()
                    .definition(def)
                    .quantity(qty)
                    .rollValue(1.0)
                    .generationReason("Elite guaranteed")
                    .build());
            }
        }

        MinecraftForge.EVENT_BUS.post(new LootEvents.LootModified(ctx, results));
        return results;
    }

    /**
     * Elite loot handler — generates loot when an elite mob dies.
     */
    @SubscribeEvent
    public static void onEliteDefeated(EliteEvents.EliteDefeated event) {
        List<LootResult> results = generateFromTags(
            event.getProfile().getLootTags(),
            event.getProfile().getThreatTier());

        for (LootResult result : results) {
            // Posted with a null context, since no LootContext reaches this handler. Nothing here
            // posts LootGranted for elite loot.
            MinecraftForge.EVENT_BUS.post(new LootEvents.LootGenerated(result, null));
        }
    }

    // ======================== HELPERS ========================

    /**
     * Map threat tier to default loot tier.
     */
    public static LootTier threatToLootTier(ThreatTier threat) {
        // A switch expression with no default compiles only while it lists every ThreatTier
        // constant. TRANSCENDENT is never returned.
        return switch (threat) {
            case COMMON, UNCOMMON -> LootTier.ORDINARY;
            case RARE -> LootTier.EXCEPTIONAL;
            case EPIC -> LootTier.RELIC;
            case LEGENDARY -> LootTier.ANCIENT;
            case GODLIKE -> LootTier.MYTHIC;
        };
    }
}
