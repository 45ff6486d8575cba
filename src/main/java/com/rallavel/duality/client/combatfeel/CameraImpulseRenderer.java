/*
 * Exposes a static impulse call that takes a combat feel profile and context and has no effect.
 */
package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;

/**
 * No-op stub.
 */
public final class CameraImpulseRenderer {

    /**
     * Private so this static-only class is never instantiated.
     */
    private CameraImpulseRenderer() {}

    /** No-op. */
    public static void impulse(CombatFeelProfile profile, CombatFeelContext context) {
        // Intentionally empty.
    }
}
