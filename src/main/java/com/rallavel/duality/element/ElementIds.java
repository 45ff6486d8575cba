package com.rallavel.duality.element;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * <h2>Canonical Element ID Definitions</h2>
 *
 * <p>ResourceLocations of the built-in elements:</p>
 * <ul>
 *   <li>{@link #FIRE}</li>
 *   <li>{@link #WATER}</li>
 *   <li>{@link #LIGHTNING}</li>
 *   <li>{@link #ICE}</li>
 *   <li>{@link #EARTH}</li>
 *   <li>{@link #WIND}</li>
 *   <li>{@link #NATURE}</li>
 *   <li>{@link #LIGHT}</li>
 *   <li>{@link #DARKNESS}</li>
 * </ul>
 */
public final class ElementIds {

    private ElementIds() {
        // Utility class
    }

    // =========================================================================
    // CANONICAL ELEMENT LOCATIONS
    // =========================================================================

    /** Fire element. */
    public static final ResourceLocation FIRE = new ResourceLocation("duality", "fire");

    /** Water element. */
    public static final ResourceLocation WATER = new ResourceLocation("duality", "water");

    /** Lightning element. */
    public static final ResourceLocation LIGHTNING = new ResourceLocation("duality", "lightning");

    /** Ice element. */
    public static final ResourceLocation ICE = new ResourceLocation("duality", "ice");

    /** Earth element. */
    public static final ResourceLocation EARTH = new ResourceLocation("duality", "earth");

    /** Wind element. */
    public static final ResourceLocation WIND = new ResourceLocation("duality", "wind");

    /** Nature element. */
    public static final ResourceLocation NATURE = new ResourceLocation("duality", "nature");

    /** Light element. */
    public static final ResourceLocation LIGHT = new ResourceLocation("duality", "light");

    /** Darkness element. */
    public static final ResourceLocation DARKNESS = new ResourceLocation("duality", "darkness");


    // =========================================================================
    // BULK ACCESS
    // =========================================================================

    private static final Set<ResourceLocation> BUILT_IN_ELEMENTS;

    static {
        // LinkedHashSet keeps insertion order, so getBuiltInElements iterates FIRE first and
        // DARKNESS last; reordering these adds changes that order.
        Set<ResourceLocation> set = new LinkedHashSet<>();
        set.add(FIRE);
        set.add(WATER);
        set.add(LIGHTNING);
        set.add(ICE);
        set.add(EARTH);
        set.add(WIND);
        set.add(NATURE);
        set.add(LIGHT);
        set.add(DARKNESS);
        // Wrapped as unmodifiable so callers of getBuiltInElements cannot add or remove ids.
        BUILT_IN_ELEMENTS = Collections.unmodifiableSet(set);
    }

    /**
     * Checks if a ResourceLocation is a canonical built-in element.
     */
    public static boolean isBuiltIn(ResourceLocation id) {
        // A null id yields false instead of reaching the set lookup.
        return id != null && BUILT_IN_ELEMENTS.contains(id);
    }

    /**
     * Gets an immutable view of all built-in element IDs.
     * Order is deterministic (registration order).
     */
    public static Set<ResourceLocation> getBuiltInElements() {
        return BUILT_IN_ELEMENTS;
    }
}
