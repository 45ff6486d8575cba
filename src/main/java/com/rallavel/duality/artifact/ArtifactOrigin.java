package com.rallavel.duality.artifact;

/**
 * Origin source for an artifact.
 */
public enum ArtifactOrigin {
    /**
     * The order of these constants sets their ordinals; getOriginLabel maps each one to its own
     * label.
     */
    CRAFTED,
    DUNGEON,
    BOSS
}
