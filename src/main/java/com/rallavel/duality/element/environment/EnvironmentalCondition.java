package com.rallavel.duality.element.environment;

import com.rallavel.duality.element.ElementIds;

import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * One concrete way the environment can touch a creature, each carrying the element it
 * leaks on exposure.
 *
 * <p>Conditions are fine grained (a creature fully submerged reads heavier than one merely
 * standing in water) so {@link EnvironmentalElementResolver} can rank them and
 * {@link EnvironmentalExposureTracker} can grade how long they have held. Each condition
 * owns a stable {@link #sourceId() source id} that its auras are applied under.
 */
public enum EnvironmentalCondition {

    /**
     * The last constructor argument is the ceiling the resolver ranks conditions by; within one
     * element the higher value wins, and equal values fall back to declaration order, so SWIMMING
     * outranks STANDING_IN_WATER.
     */
    LAVA(       ElementIds.FIRE,      "lava",              5),
    BURNING(    ElementIds.FIRE,      "burning",           3),
    SUBMERGED(  ElementIds.WATER,     "submerged",         3),
    SWIMMING(   ElementIds.WATER,     "swimming",          2),
    STANDING_IN_WATER(ElementIds.WATER,"standing_in_water",2),
    RAIN(       ElementIds.WATER,     "rain",              1),
    POWDER_SNOW(ElementIds.ICE,       "powder_snow",       3),
    FREEZING(   ElementIds.ICE,       "freezing",          2),
    LIGHTNING_STRIKE(ElementIds.LIGHTNING,"lightning_strike",4),
    VEGETATION( ElementIds.NATURE,    "vegetation",        2);

    private final ResourceLocation element;
    private final String sourceName;
    private final int maxIntensity;

    EnvironmentalCondition(ResourceLocation element, String sourceName, int maxIntensity) {
        this.element = element;
        this.sourceName = sourceName;
        this.maxIntensity = maxIntensity;
    }

    /** The element this condition leaks. */
    @Nonnull
    public ResourceLocation element() {
        return element;
    }

    /** Stable source id this condition's auras are applied under. */
    @Nonnull
    public ResourceLocation sourceId() {
        // Built fresh on each call from the lower-cased source name, so every call for the same
        // constant yields an equal id; renaming a source name moves the auras to a new id.
        return new ResourceLocation("duality", "environment/" + sourceName);
    }

    /** Ceiling on the aura level this condition can earn. */
    public int maxIntensity() {
        return maxIntensity;
    }

    /** Translation key describing this condition. */
    @Nonnull
    public String descriptionKey() {
        // Uses Locale.ROOT so the key does not change under a locale with unusual case rules.
        return "environment.duality." + name().toLowerCase(Locale.ROOT);
    }
}
