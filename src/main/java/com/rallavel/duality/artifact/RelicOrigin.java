package com.rallavel.duality.artifact;

/**
 * Origin source for a relic.
 */
public enum RelicOrigin {
    /**
     * The order of these constants sets their ordinals; getOriginLabel maps each one to its own
     * label.
     */
    BOSS,
    DUNGEON,
    SPECIAL
}
