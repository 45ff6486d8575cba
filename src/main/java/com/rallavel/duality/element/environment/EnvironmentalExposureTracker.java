package com.rallavel.duality.element.environment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Per entity, per element accumulated environmental exposure.
 *
 * <p>Rather than toggling an element straight to its full level the moment a creature steps
 * into water or lands in lava, intensity is graded by how long it has been soaking in. This
 * tracker carries that soaking time.
 *
 * <p>Exposure accumulates while a condition is sensed (see {@link EnvironmentalCondition})
 * and bleeds off at a configurable multiple of the scan interval once the influence falls
 * away.
 *
 * <p>Exposure is stored per element, not per condition.
 *
 * <p>Entries are dropped on death and when the entity leaves its level.
 */
public final class EnvironmentalExposureTracker {

    /** entity id -> (element id -> exposure ticks accumulated so far). */
    private static final Map<UUID, Map<ResourceLocation, Integer>> EXPOSURE = new ConcurrentHashMap<>();

    private EnvironmentalExposureTracker() { }

    /**
     * Maps accumulated exposure ticks to an intensity level.
     *
     * <p>The first level is granted at zero exposure. Each further {@code ticksPerLevel}
     * ticks of exposure earn another level, up to {@code ceiling}.
     *
     * @param exposureTicks accumulated exposure for the element
     * @param ticksPerLevel exposure required per extra level (values below one count as one)
     * @param ceiling       highest level this condition may reach
     * @return intensity within {@code [1, ceiling]}, or {@code 0} if the ceiling is not positive
     */
    public static int intensityFor(int exposureTicks, int ticksPerLevel, int ceiling) {
        if (ceiling <= 0) return 0;
        int safePerLevel = Math.max(1, ticksPerLevel);
        // Level 1 starts at zero exposure. At 40 ticks per level, 0 to 39 ticks give 1, 40 give 2,
        // and 120 give 4.
        int earned = 1 + (Math.max(0, exposureTicks) / safePerLevel);
        return Math.min(earned, ceiling);
    }

    /**
     * The smallest exposure that maps to a given intensity under {@link #intensityFor}.
     */
    public static int exposureForIntensity(int intensity, int ticksPerLevel) {
        int safePerLevel = Math.max(1, ticksPerLevel);
        // This is the inverse of intensityFor. Intensity 3 at 40 ticks per level needs 80 ticks;
        // an intensity of 0 or less maps to 0.
        return Math.max(0, (Math.max(1, intensity) - 1) * safePerLevel);
    }

    /**
     * Adds exposure for an element, capped so it cannot grow without bound while a
     * condition keeps holding.
     *
     * @param entityId creature
     * @param element  element being washed by the condition
     * @param ticks    exposure to add (the scan interval)
     * @param cap      ceiling on accumulated exposure
     * @return the new exposure total
     */
    public static int accumulate(@Nonnull UUID entityId, @Nonnull ResourceLocation element, int ticks, int cap) {
        // Inner maps are plain HashMaps, so only the outer map is concurrent.
        Map<ResourceLocation, Integer> perElement = EXPOSURE.computeIfAbsent(entityId, k -> new HashMap<>());
        int current = perElement.getOrDefault(element, 0);
        // Exposure never goes below zero or above the cap. A stored value already above a lower
        // cap is pulled down to that cap.
        int updated = Math.min(Math.max(0, current + Math.max(0, ticks)), Math.max(0, cap));
        perElement.put(element, updated);
        return updated;
    }

    /**
     * Drains exposure for an element. Entries that reach zero are removed, and the
     * creature's map is removed once empty.
     *
     * @param entityId     creature
     * @param element      element now unfed
     * @param bleedTicks   exposure to shed
     * @return the new exposure total (0 once the element has fully dried out)
     */
    public static int decay(@Nonnull UUID entityId, @Nonnull ResourceLocation element, int bleedTicks) {
        Map<ResourceLocation, Integer> perElement = EXPOSURE.get(entityId);
        if (perElement == null) return 0;
        Integer current = perElement.get(element);
        if (current == null) return 0;

        int updated = current - Math.max(0, bleedTicks);
        if (updated <= 0) {
            perElement.remove(element);
            // Removing empty maps keeps isTracked false for creatures that have dried out.
            if (perElement.isEmpty()) EXPOSURE.remove(entityId);
            return 0;
        }
        perElement.put(element, updated);
        return updated;
    }

    /** Accumulated exposure ticks for an element, or 0 if untracked/dry. */
    public static int get(@Nonnull UUID entityId, @Nonnull ResourceLocation element) {
        Map<ResourceLocation, Integer> perElement = EXPOSURE.get(entityId);
        return perElement == null ? 0 : perElement.getOrDefault(element, 0);
    }

    /**
     * Overwrites an element's exposure. A non-positive value clears the entry rather than
     * storing a dry one.
     */
    public static void set(@Nonnull UUID entityId, @Nonnull ResourceLocation element, int ticks) {
        if (ticks <= 0) {
            // Draining by the maximum value clears the entry and also removes the creature's map
            // if it becomes empty.
            decay(entityId, element, Integer.MAX_VALUE);
            return;
        }
        EXPOSURE.computeIfAbsent(entityId, k -> new HashMap<>()).put(element, ticks);
    }

    /**
     * Immutable copy of everything tracked for a creature, safe to walk while the tracker
     * is being changed.
     */
    @Nonnull
    public static Map<ResourceLocation, Integer> getAll(@Nonnull UUID entityId) {
        Map<ResourceLocation, Integer> perElement = EXPOSURE.get(entityId);
        // The copy lets callers decay or remove entries while walking the result.
        return perElement == null ? Map.of() : Map.copyOf(perElement);
    }

    /** Whether a creature currently carries any exposure. */
    public static boolean isTracked(@Nonnull UUID entityId) {
        Map<ResourceLocation, Integer> perElement = EXPOSURE.get(entityId);
        return perElement != null && !perElement.isEmpty();
    }

    /** Drops everything tracked for a creature. */
    public static void forget(@Nonnull UUID entityId) {
        EXPOSURE.remove(entityId);
    }

    /** Clears all tracked exposure. */
    public static void clearAll() {
        EXPOSURE.clear();
    }

    public static int trackedEntityCount() {
        return EXPOSURE.size();
    }
}
