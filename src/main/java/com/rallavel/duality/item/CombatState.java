package com.rallavel.duality.item;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;

import net.minecraft.world.entity.player.Player;

/**
 * Shared "in combat" predicate. Reads the last time the player dealt or took
 * damage from {@link PlayerDualityData}.
 */
public final class CombatState {

    /** Ticks after the last exchange that count as "still fighting" (~5s). */
    public static final int COMBAT_WINDOW = 100;

    /**
     * Static-only holder; it is never instantiated.
     */
    private CombatState() {}

    /** True iff the player dealt or took damage within {@link #COMBAT_WINDOW} ticks. */
    public static boolean inCombat(Player player) {
        // A null player is never in combat.
        if (player == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        // A one-element array lets the lambda set the result. When the capability is missing, the
        // result stays false.
        boolean[] inCombat = {false};
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(pd -> {
            // The window is strict, so exactly 100 ticks after the last exchange counts as out of
            // combat.
            inCombat[0] = (now - pd.getLastCombatTime()) < COMBAT_WINDOW
                    || (now - pd.getLastDamageTime()) < COMBAT_WINDOW;
        });
        return inCombat[0];
    }
}
