package com.rallavel.duality.element.util;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.ElementDefinition;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.SourceType;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/**
 * Standard predicates for filtering AfflictionSnapshots.
 * These rely on the AfflictionSnapshot and/or the ElementRegistry.
 */
public final class ElementPredicates {

    private ElementPredicates() {}

    /**
     * Metod: hasTag
     * Checks if the element definition has a specific tag.
     * Returns false if definition is missing.
     */
    public static Predicate<AfflictionSnapshot> hasTag(ResourceLocation tag) {
        // A null tag gives a predicate that rejects everything, rather than failing when the
        // predicate is built.
        if (tag == null) return s -> false;
        // Unlike the other predicates, this one does not check s for null; a null snapshot throws
        // here unless it is filtered out first, as ElementFilters does.
        return s -> {
            ElementDefinition def = ElementRegistry.get(s.elementId());
            return def != null && def.hasTag(tag);
        };
    }

    /**
     * Metod: hasMinStacks
     * Checks if the affliction has at least N stacks.
     */
    public static Predicate<AfflictionSnapshot> hasMinStacks(int minStacks) {
        return s -> s != null && s.stackCount() >= minStacks;
    }

    /**
     * Metod: hasMinIntensity
     * Checks if the affliction has at least N intensity.
     */
    public static Predicate<AfflictionSnapshot> hasMinIntensity(int minIntensity) {
        return s -> s != null && s.intensity() >= minIntensity;
    }

    /**
     * Metod: hasSourceType
     * Checks if the affliction originated from a specific source type.
     */
    public static Predicate<AfflictionSnapshot> hasSourceType(SourceType sourceType) {
        if (sourceType == null) return s -> false;
        // A snapshot with no source never matches any source type.
        return s -> s != null && s.source() != null && s.source().type() == sourceType;
    }

    /**
     * Metod: hasPriorityAtLeast
     * Checks if the element's definition priority is >= minPriority.
     */
    public static Predicate<AfflictionSnapshot> hasPriorityAtLeast(int minPriority) {
        return s -> {
            if (s == null) return false;
            ElementDefinition def = ElementRegistry.get(s.elementId());
            // A missing definition always fails, even when minPriority is zero or negative, unlike
            // BY_PRIORITY, which treats a missing definition as priority 0.
            return def != null && def.getPriority() >= minPriority;
        };
    }
}
