package com.rallavel.duality.element.util;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementRegistry;

import java.util.Comparator;

/**
 * Standard comparators for Elements.
 */
public final class ElementComparators {

    private ElementComparators() {}

    /**
     * Compares by higher Definition Priority.
     * Fallback to 0 if definition is missing (unknown elements are low priority).
     */
    public static final Comparator<AfflictionSnapshot> BY_PRIORITY = (a, b) -> {
        // A missing definition counts as priority 0, so an unknown element ties with any defined
        // element whose priority is 0 and ranks above any with a negative priority.
        ElementDefinition defA = ElementRegistry.get(a.elementId());
        ElementDefinition defB = ElementRegistry.get(b.elementId());
        
        int pA = (defA != null) ? defA.getPriority() : 0;
        int pB = (defB != null) ? defB.getPriority() : 0;
        
        // Arguments are reversed so higher priority sorts first, matching selectHighest, which
        // keeps the element for which compare returns below zero.
        return Integer.compare(pB, pA);
    };

    /**
     * Compares by higher Intensity.
     */
    public static final Comparator<AfflictionSnapshot> BY_INTENSITY = (a, b) ->
            Integer.compare(b.intensity(), a.intensity());

    /**
     * Compares by higher Stack Count.
     */
    public static final Comparator<AfflictionSnapshot> BY_STACKS = (a, b) ->
            Integer.compare(b.stackCount(), a.stackCount());

    /**
     * Compares by longer Duration.
     */
    public static final Comparator<AfflictionSnapshot> BY_DURATION = (a, b) ->
            Integer.compare(b.remainingDuration(), a.remainingDuration());
}
