package com.rallavel.duality.element.projectile.client;

/**
 * Declares how a projectile entity is visually represented on the client.
 * A definition's {@code renderType} JSON field selects the value.
 */
public enum ProjectileRenderType {
    /** Classic flat 2D entity sprite (default). */
    SPRITE,
    /** Camera-facing billboard quad. */
    BILLBOARD,
    /** 3D model body. */
    MODEL_3D
}
