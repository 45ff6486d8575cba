package com.rallavel.duality.element.tick;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementEvents;

import net.minecraft.world.entity.LivingEntity;

public interface ElementBehavior {

    default TickResult onTick(ElementTickContext context) {
        return TickResult.PASS;
    }

    default void onApplied(LivingEntity entity, ElementAffliction affliction) {
    }

    default void onRemoved(LivingEntity entity, ElementAffliction affliction,
            ElementEvents.RemovalReason reason) {
    }

    /**
     * Shared fallback for elements without a registered behavior: passes every tick and ignores
     * apply and removal.
     */
    ElementBehavior NO_OP = new ElementBehavior() {
    };

    /**
     * Reads an affliction's intensity for behavior scaling, never below 1 and
     * defaulting to 1 for a null affliction.
     */
    static int intensityOf(ElementAffliction affliction) {
        return affliction == null ? 1 : Math.max(1, affliction.getIntensity());
    }

    /**
     * Scales a base magnitude by affliction intensity using a mild linear curve
     * (1x at tier 1, 3.25x at tier 10). Intensity is clamped to 1..10.
     */
    static float scaleByIntensity(float base, int intensity) {
        return (float) (base * intensityFactor(intensity));
    }

    /** Double overload of {@link #scaleByIntensity(float, int)}. */
    static double scaleByIntensity(double base, int intensity) {
        return base * intensityFactor(intensity);
    }

    /**
     * Intensity 1 gives 1.0, 5 gives 2.0, 10 and above give 3.25; zero or negative counts as 1.
     */
    private static double intensityFactor(int intensity) {
        int clamped = Math.min(Math.max(intensity, 1), 10);
        return 1.0 + 0.25 * (clamped - 1);
    }
}
