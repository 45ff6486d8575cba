/*
 * Names the five movement modes a projectile definition can select.
 */
package com.rallavel.duality.element.projectile;

public enum MovementType {
    NORMAL,
    NO_GRAVITY,
    HOMING,
    BALLISTIC,
    LINEAR
}
