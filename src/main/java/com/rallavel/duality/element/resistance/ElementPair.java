/*
 * Holds an ordered pair of element ids that cannot be null and tests whether two given ids match
 * it, either in the same order or, when asked, in the reverse order.
 */
package com.rallavel.duality.element.resistance;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

public record ElementPair(
        @Nonnull ResourceLocation primary,
        @Nonnull ResourceLocation secondary
) {
    public ElementPair {
        Objects.requireNonNull(primary, "Primary element cannot be null in ElementPair");
        Objects.requireNonNull(secondary, "Secondary element cannot be null in ElementPair");
    }

    /**
     * Returns false for any null argument. The reverse test runs only when allowReverse is set, so
     * the pair (fire, water) matches (water, fire, true) but not (water, fire, false).
     */
    public boolean matches(ResourceLocation elem1, ResourceLocation elem2, boolean allowReverse) {
        if (elem1 == null || elem2 == null) {
            return false;
        }

        if (primary.equals(elem1) && secondary.equals(elem2)) {
            return true;
        }
        return allowReverse && primary.equals(elem2) && secondary.equals(elem1);
    }
}
