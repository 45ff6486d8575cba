package com.rallavel.duality.element.environment;

import java.util.EnumSet;
import java.util.Set;

/**
 * A snapshot of the environmental conditions a creature currently senses.
 *
 * <p>Pure data: no world access happens here. Each flag mirrors one way the creature is
 * touching its environment.
 */
public record EnvironmentalReading(
        boolean inLava,
        boolean onFire,
        boolean submerged,
        boolean swimming,
        boolean inWater,
        boolean rainedOn,
        boolean inPowderSnow,
        boolean freezing,
        boolean inVegetation) {

    /** A reading with no condition active. */
    public static EnvironmentalReading none() {
        return new EnvironmentalReading(false, false, false, false, false, false, false, false, false);
    }

    /** The set of environmental conditions this reading exhibits, in declaration order. */
    public Set<EnvironmentalCondition> activeConditions() {
        // The EnumSet iterates in declaration order no matter which flags are set.
        EnumSet<EnvironmentalCondition> active = EnumSet.noneOf(EnvironmentalCondition.class);
        if (inLava) active.add(EnvironmentalCondition.LAVA);
        if (onFire) active.add(EnvironmentalCondition.BURNING);
        if (submerged) active.add(EnvironmentalCondition.SUBMERGED);
        if (swimming) active.add(EnvironmentalCondition.SWIMMING);
        // inWater is not cleared when submerged or swimming is set, so several water conditions
        // can be active at once; the resolver reduces them to one.
        if (inWater) active.add(EnvironmentalCondition.STANDING_IN_WATER);
        if (rainedOn) active.add(EnvironmentalCondition.RAIN);
        if (inPowderSnow) active.add(EnvironmentalCondition.POWDER_SNOW);
        if (freezing) active.add(EnvironmentalCondition.FREEZING);
        if (inVegetation) active.add(EnvironmentalCondition.VEGETATION);
        return active;
    }

    /** Whether no condition in this reading is active. */
    public boolean isInert() {
        // Builds the full set on every call; it is empty only when all nine flags are false.
        return activeConditions().isEmpty();
    }
}
