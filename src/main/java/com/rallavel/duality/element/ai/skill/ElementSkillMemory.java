/*
 * Keeps per-entity, per-skill cast statistics in a process-wide concurrent map and turns them into
 * a score multiplier that ElementSkillEvaluator reads. The record methods each rebuild an
 * immutable MemoryEntry with one counter raised and the tick stamped, through an atomic compute.
 * decayMemory lowers the counters of entries stale for more than 200 ticks. clear and clearAll
 * drop one entity's history or all of it.
 */
package com.rallavel.duality.element.ai.skill;

import com.rallavel.duality.element.debug.ElementProfiler;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Tracks past combat engagements for independent, entity-specific metrics.
 */
public final class ElementSkillMemory {

    /**
     * Snapshot of historical combat metrics for a specific skill on a single entity.
     *
     * @param successfulCasts  number of successful casts.
     * @param failedCasts      number of failed casts.
     * @param misses           number of misses.
     * @param interruptions    number of interrupted casts.
     * @param reactionSuccesses number of successful reactions triggered.
     * @param reactionFailures number of failed reactions.
     * @param lastUsedTick     last server game tick the memory was updated.
     */
    public record MemoryEntry(
            int successfulCasts,
            int failedCasts,
            int misses,
            int interruptions,
            int reactionSuccesses,
            int reactionFailures,
            long lastUsedTick
    ) {
        /**
         * This shared all-zero entry is returned for unknown entity or skill pairs and seeds new
         * entries, and its multiplier is 1.0.
         */
        public static final MemoryEntry EMPTY = new MemoryEntry(0, 0, 0, 0, 0, 0, 0);

        /**
         * Example: 3 successes, 1 failure and 2 reaction successes give total 4, winRatio 5/5 =
         * 1.0 and penalty 0.15, so the result is 1.85. The result is clamped between 0.2 and 2.0.
         * Misses enlarge the total but add no penalty. Reaction counts affect only the numerator,
         * so winRatio can exceed 1.
         */
        public double calculateMemoryMultiplier() {
            int total = successfulCasts + failedCasts + misses + interruptions;
            // An entry that has only reaction counts still returns the neutral 1.0 here.
            if (total == 0) return 1.0;
            
            // Successes boost weight; failures and interruptions lower this multiplier
            double winRatio = (double) (successfulCasts + reactionSuccesses) / (total + 1);
            double penalty = (failedCasts + interruptions) * 0.15;
            return Math.max(0.2, Math.min(2.0, 1.0 + winRatio - penalty));
        }
    }

    /**
     * The outer key is the entity UUID and the inner key is the skill id. Both levels are
     * ConcurrentHashMaps so that updates and reads can run concurrently.
     */
    private static final Map<UUID, Map<ResourceLocation, MemoryEntry>> ENTITY_MEMORIES = new ConcurrentHashMap<>();

    private ElementSkillMemory() {}

    /**
     * Setting lastUsedTick to tick restarts the 200-tick window that decayMemory checks. The other
     * record methods do the same.
     */
    public static void recordSuccess(@Nonnull UUID uuid, @Nonnull ResourceLocation skillId, long tick) {
        updateMemory(uuid, skillId, entry -> new MemoryEntry(
                entry.successfulCasts() + 1, entry.failedCasts(), entry.misses(), entry.interruptions(),
                entry.reactionSuccesses(), entry.reactionFailures(), tick
        ));
    }

    public static void recordFailure(@Nonnull UUID uuid, @Nonnull ResourceLocation skillId, long tick) {
        updateMemory(uuid, skillId, entry -> new MemoryEntry(
                entry.successfulCasts(), entry.failedCasts() + 1, entry.misses(), entry.interruptions(),
                entry.reactionSuccesses(), entry.reactionFailures(), tick
        ));
    }

    public static void recordReactionSuccess(@Nonnull UUID uuid, @Nonnull ResourceLocation skillId, long tick) {
        updateMemory(uuid, skillId, entry -> new MemoryEntry(
                entry.successfulCasts(), entry.failedCasts(), entry.misses(), entry.interruptions(),
                entry.reactionSuccesses() + 1, entry.reactionFailures(), tick
        ));
    }

    public static void recordInterruption(@Nonnull UUID uuid, @Nonnull ResourceLocation skillId, long tick) {
        updateMemory(uuid, skillId, entry -> new MemoryEntry(
                entry.successfulCasts(), entry.failedCasts(), entry.misses(), entry.interruptions() + 1,
                entry.reactionSuccesses(), entry.reactionFailures(), tick
        ));
    }

    @Nonnull
    public static MemoryEntry getMemory(@Nonnull UUID uuid, @Nonnull ResourceLocation skillId) {
        Map<ResourceLocation, MemoryEntry> map = ENTITY_MEMORIES.get(uuid);
        // Reading never creates a map, so lookups for unseen entities leave no trace.
        if (map == null) return MemoryEntry.EMPTY;
        return map.getOrDefault(skillId, MemoryEntry.EMPTY);
    }

    /**
     * Decays history entries that have not been used for more than 200 ticks.
     */
    public static void decayMemory(@Nonnull UUID uuid, long currentTick) {
        try (var scope = ElementProfiler.profile(ElementProfiler.Operation.SKILL_MEMORY)) {
            Map<ResourceLocation, MemoryEntry> map = ENTITY_MEMORIES.get(uuid);
            if (map == null) return;

            // Example: lastUsedTick 100 decays at tick 301 but not at tick 300. lastUsedTick is
            // kept unchanged, so every later call decays the entry again, down to zero for each
            // counter.
            map.replaceAll((id, entry) -> {
                if (currentTick - entry.lastUsedTick() > 200L) {
                    // Shrink counters by -1 for stale states
                    return new MemoryEntry(
                            Math.max(0, entry.successfulCasts() - 1),
                            Math.max(0, entry.failedCasts() - 1),
                            Math.max(0, entry.misses() - 1),
                            Math.max(0, entry.interruptions() - 1),
                            Math.max(0, entry.reactionSuccesses() - 1),
                            Math.max(0, entry.reactionFailures() - 1),
                            entry.lastUsedTick()
                    );
                }
                return entry;
            });
        }
    }

    private static void updateMemory(UUID uuid, ResourceLocation skillId, Function<MemoryEntry, MemoryEntry> updater) {
        Objects.requireNonNull(uuid, "UUID cannot be null");
        Objects.requireNonNull(skillId, "Skill ID cannot be null");
        // computeIfAbsent and compute make creating the inner map and replacing one entry atomic
        // per key. A missing entry starts from EMPTY.
        ENTITY_MEMORIES.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>()).compute(
                skillId, (id, old) -> updater.apply(old == null ? MemoryEntry.EMPTY : old)
        );
    }

    public static void clear(@Nonnull UUID uuid) {
        ENTITY_MEMORIES.remove(uuid);
    }

    public static void clearAll() {
        ENTITY_MEMORIES.clear();
    }
}
