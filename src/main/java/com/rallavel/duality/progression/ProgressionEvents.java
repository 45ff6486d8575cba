package com.rallavel.duality.progression;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/**
 * Progression domain events posted on the Forge event bus.
 *
 * <ul>
 *   <li>{@link ProgressionUpdated} — a player's kill count for a boss changed.</li>
 *   <li>{@link MilestoneUnlocked} — a player reached a named progression milestone.</li>
 * </ul>
 */
public final class ProgressionEvents {

    /**
     * Only a holder for the nested event types.
     */
    private ProgressionEvents() {}

    /** Fired any time a player's kill count for a boss is incremented. */
    public static class ProgressionUpdated extends Event {
        private final UUID playerId;
        /**
         * The live data object, not a copy, so listeners see its current state, including changes
         * made after the event was posted.
         */
        private final PlayerProgressionData data;
        private final String bossId;
        private final int newCount;

        public ProgressionUpdated(UUID playerId, PlayerProgressionData data,
                                   String bossId, int newCount) {
            this.playerId = playerId;
            this.data     = data;
            this.bossId   = bossId;
            // The count after the increment, so 1 marks the first kill of this boss.
            this.newCount = newCount;
        }

        public UUID                  getPlayerId() { return playerId; }
        public PlayerProgressionData getData()     { return data; }
        public String                getBossId()   { return bossId; }
        public int                   getNewCount() { return newCount; }
    }

    /** Fired once when a player earns a named milestone. */
    public static class MilestoneUnlocked extends Event {
        private final UUID playerId;
        private final PlayerProgressionData data;
        private final String milestoneId;

        /**
         * Posted after the milestone has been added, so data.hasMilestone(milestoneId) is already
         * true for listeners.
         */
        public MilestoneUnlocked(UUID playerId, PlayerProgressionData data,
                                  String milestoneId) {
            this.playerId    = playerId;
            this.data        = data;
            this.milestoneId = milestoneId;
        }

        public UUID                  getPlayerId()    { return playerId; }
        public PlayerProgressionData getData()        { return data; }
        public String                getMilestoneId() { return milestoneId; }
    }
}
