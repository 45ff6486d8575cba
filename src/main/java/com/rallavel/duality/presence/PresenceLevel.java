/*
 * Four presence levels ranked by intensity from 0 to 3. isAtLeast compares those intensities, and
 * fromThreatTier maps the six threat tiers onto the four levels.
 */
package com.rallavel.duality.presence;

import com.rallavel.duality.threat.ThreatTier;

public enum PresenceLevel {
    CALM(0),
    UNEASY(1),
    DANGER(2),
    OVERWHELMING(3);

    private final int intensity;

    PresenceLevel(int intensity) {
        this.intensity = intensity;
    }

    public int getIntensity() { return intensity; }

    public boolean isAtLeast(PresenceLevel other) {
        // Inclusive, so a level is always at least itself; for example, DANGER.isAtLeast(DANGER)
        // is true.
        return this.intensity >= other.intensity;
    }

    public static PresenceLevel fromThreatTier(ThreatTier tier) {
        // An exhaustive switch expression, so a new ThreatTier constant will not compile until it
        // is mapped here.
        return switch (tier) {
            case COMMON, UNCOMMON -> CALM;
            case RARE -> UNEASY;
            case EPIC -> DANGER;
            case LEGENDARY, GODLIKE -> OVERWHELMING;
        };
    }
}
