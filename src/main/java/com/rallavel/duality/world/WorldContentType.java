package com.rallavel.duality.world;

/**
 * Categorises world-adjacent content by its functional shape.
 */
public enum WorldContentType {
    /** Boss encounters. */
    BOSS,
    /** Dungeons and encounter-based spaces. */
    DUNGEON,
    /** Placed structures or world features. */
    STRUCTURE,
    /** Biome-level environments. */
    BIOME,
    /** Dimensions. */
    DIMENSION
}
