package com.rallavel.duality.vfx;

/**
 * High-level category for a visual effect.
 */
public enum VFXCategory {
    /**
     * Categories used by VFXRegistry.findByCategoryAndTag and VFXManager category queries.
     */
    PARTICLE,
    SCREEN,
    CAMERA,
    AURA,
    LIGHT,
    TRAIL,
    AREA,
    ENTITY,
    WORLD,
    UI
}
