/*
 * Immutable bundle of set-bonus values with NONE as the all-zero bundle, helpers that test for
 * empty, regeneration and lifesteal, and a scaled copy.
 */
package com.rallavel.duality.armor;

public record DualityArmorPassives(
        double lightDamage,
        double darkDamage,
        double lightResistance,
        double darkResistance,
        double damageReduction,
        float regenAmount,
        int regenCycleTicks,
        double lifestealFraction,
        float lifestealCap,
        double attackDamageBonus,
        double movementSpeedFactor,
        boolean nightVision,
        boolean eclipseWard) {

    public static final DualityArmorPassives NONE = new DualityArmorPassives(
            0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            0.0F, 0, 0.0D, 0.0F, 0.0D, 0.0D, false, false);

    /**
     * Uses record equality, so any non-zero field or true flag makes the bundle non-empty.
     */
    public boolean isEmpty() {
        return this.equals(NONE);
    }

    public boolean hasRegeneration() {
        return this.regenAmount > 0.0F && this.regenCycleTicks > 0;
    }

    public boolean hasLifesteal() {
        return this.lifestealFraction > 0.0D && this.lifestealCap > 0.0F;
    }

    /**
     * A factor of 1 or more returns this and 0 or less returns NONE. Between those, only the four
     * damage and resistance values are multiplied and all other fields are zeroed; for example,
     * 0.5 turns lightDamage 0.2 into 0.1 and drops regeneration.
     */
    public DualityArmorPassives scaled(double factor) {
        if (factor >= 1.0D) {
            return this;
        }
        if (factor <= 0.0D) {
            return NONE;
        }
        return new DualityArmorPassives(
                lightDamage * factor,
                darkDamage * factor,
                lightResistance * factor,
                darkResistance * factor,
                0.0D, 0.0F, 0, 0.0D, 0.0F, 0.0D, 0.0D, false, false
        );
    }
}
