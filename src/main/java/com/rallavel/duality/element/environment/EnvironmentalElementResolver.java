package com.rallavel.duality.element.environment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * The policy core of environmental auras: turns an {@link EnvironmentalReading} into the
 * element levels a creature should currently be feeling.
 *
 * <p>This class reads no world state and touches no entity. The handler supplies a reading
 * and an exposure lookup; dedup by element, the choice of representative condition and
 * intensity from accumulated exposure all happen here.
 *
 * <h3>Key behaviours</h3>
 *
 * <p><b>Element deduplication.</b> The aura is chosen per <em>element</em>, not per
 * condition: a creature both rained on and submerged gets one water level.
 *
 * <p><b>Condition replacement.</b> When two conditions serve the same element, the one with
 * the higher ceiling supplies the aura. When it goes away, the next comes forward.
 *
 * <p><b>Exposure accumulation.</b> The resulting level is a step function of accumulated
 * exposure, capped at the condition's {@link EnvironmentalCondition#maxIntensity() cap}.
 */
public final class EnvironmentalElementResolver {

    private EnvironmentalElementResolver() { }

    /** One element the environment wants to drive this tick. */
    public record Entry(@Nonnull ResourceLocation element,
                        @Nonnull EnvironmentalCondition condition,
                        int intensity) {
    }

    /**
     * The conditions a creature currently feels, deduplicated to at most one representative
     * condition per element: the one with the highest ceiling.
     */
    @Nonnull
    public static Map<ResourceLocation, EnvironmentalCondition> dominantConditions(@Nonnull EnvironmentalReading reading) {
        Set<EnvironmentalCondition> active = reading.activeConditions();
        if (active.isEmpty()) return Map.of();

        // Strongest condition per element wins the aura, ties broken by declaration order
        // so the choice is deterministic.
        List<EnvironmentalCondition> ordered = new ArrayList<>(active);
        // Higher cap first, then lower ordinal, so the first condition put in for each element is
        // the one that supplies it.
        ordered.sort(Comparator.comparingInt(EnvironmentalCondition::maxIntensity).reversed()
                .thenComparing(Enum::ordinal));

        // The LinkedHashMap keeps the ranked order, so the plan lists elements strongest first.
        Map<ResourceLocation, EnvironmentalCondition> dominant = new LinkedHashMap<>();
        for (EnvironmentalCondition condition : ordered) {
            dominant.putIfAbsent(condition.element(), condition);
        }
        return dominant;
    }

    /**
     * Builds the list of element intensities to drive, given a reading and how much
     * exposure each element currently holds.
     *
     * <p>Conditions whose intensity works out to zero are omitted.
     *
     * @param reading        live surroundings
     * @param exposureLookup exposure ticks per element id
     * @param ticksPerIntensityLevel exposure ticks that earn one aura level
     */
    @Nonnull
    public static List<Entry> plan(@Nonnull EnvironmentalReading reading,
                                   @Nonnull ToIntFunction<ResourceLocation> exposureLookup,
                                   int ticksPerIntensityLevel) {
        Map<ResourceLocation, EnvironmentalCondition> dominant = dominantConditions(reading);
        if (dominant.isEmpty()) return List.of();

        List<Entry> plan = new ArrayList<>(dominant.size());
        for (var entry : dominant.entrySet()) {
            EnvironmentalCondition condition = entry.getValue();
            // Negative lookups count as zero exposure.
            int exposure = Math.max(0, exposureLookup.applyAsInt(entry.getKey()));
            int intensity = EnvironmentalExposureTracker.intensityFor(
                    exposure, ticksPerIntensityLevel, condition.maxIntensity());
            // intensityFor returns at least 1 for a positive cap, so this drops only conditions
            // whose cap is not positive.
            if (intensity > 0) {
                plan.add(new Entry(entry.getKey(), condition, intensity));
            }
        }
        return plan;
    }

    /**
     * Upper bound on stored exposure for a condition: the exposure that earns its full
     * ceiling plus one more level's worth of ticks.
     */
    public static int exposureCap(@Nonnull EnvironmentalCondition condition, int ticksPerIntensityLevel) {
        // The extra level of headroom lets exposure stay at the full level for one more level's
        // worth of decay before it drops. For a cap of 5 at 40 ticks per level, the limit is 160 +
        // 40 = 200.
        return EnvironmentalExposureTracker.exposureForIntensity(
                condition.maxIntensity(), ticksPerIntensityLevel) + Math.max(1, ticksPerIntensityLevel);
    }
}
