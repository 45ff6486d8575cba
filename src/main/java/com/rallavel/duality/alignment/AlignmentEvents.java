/*
 * Holds the event that AlignmentManager posts on the Forge bus when a player's alignment path
 * changes while the player is in combat. Its fields carry the player, the old and new paths, and
 * the three scores, all set once at construction.
 */
package com.rallavel.duality.alignment;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/**
 * Cross-contextual events for AlignmentSystem.
 */
public final class AlignmentEvents {

    private AlignmentEvents() {}

    /** Fired when a player's alignment path changes during combat. */
    public static class AlignmentChanged extends Event {
        private final java.util.UUID playerId;
        private final AlignmentType oldPath;
        private final AlignmentType newPath;
        private final int lightScore;
        private final int darkScore;
        private final int balanceScore;

        /**
         * The scores are the summed light, dark and balance weights of the player's active
         * equipment at the poll that changed the path.
         */
        public AlignmentChanged(java.util.UUID pid, AlignmentType oldP, AlignmentType newP,
                                int light, int dark, int balance) {
            this.playerId = pid;
            this.oldPath = oldP;
            this.newPath = newP;
            this.lightScore = light;
            this.darkScore = dark;
            this.balanceScore = balance;
        }

        public java.util.UUID getPlayerId() { return playerId; }
        public AlignmentType getOldPath() { return oldPath; }
        public AlignmentType getNewPath() { return newPath; }
        public int getLightScore() { return lightScore; }
        public int getDarkScore() { return darkScore; }
        public int getBalanceScore() { return balanceScore; }
    }
}
