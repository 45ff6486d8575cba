/*
 * Defines two Forge event types, one for discovery and one for completion, each carrying the
 * player's UUID and the WorldContentProfile involved, which listeners read through getters.
 */
package com.rallavel.duality.world;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events for world content discovery and completion tracking.
 */
public final class WorldIntegrationEvents {

    /**
     * The private constructor leaves the class as a namespace for the nested event types.
     */
    private WorldIntegrationEvents() {}

    // =========================================================================
    // WorldContentDiscovered
    // =========================================================================

    /**
     * Fired when a player discovers a WorldContentProfile.
     *
     * Non-cancelable.
     */
    public static class WorldContentDiscovered extends Event {

        private final UUID playerId;
        private final WorldContentProfile profile;

        /**
         * Neither argument is checked, so a null UUID or profile reaches listeners as is.
         */
        public WorldContentDiscovered(UUID playerId, WorldContentProfile profile) {
            this.playerId = playerId;
            this.profile = profile;
        }

        public UUID getPlayerId() {
            return playerId;
        }

        public WorldContentProfile getProfile() {
            return profile;
        }
    }

    // =========================================================================
    // WorldContentCompleted
    // =========================================================================

    /**
     * Fired when a player completes a WorldContentProfile.
     *
     * Non-cancelable.
     */
    public static class WorldContentCompleted extends Event {

        private final UUID playerId;
        private final WorldContentProfile profile;

        /**
         * Same shape as WorldContentDiscovered; the separate class lets listeners subscribe to
         * completion without also receiving discovery.
         */
        public WorldContentCompleted(UUID playerId, WorldContentProfile profile) {
            this.playerId = playerId;
            this.profile = profile;
        }

        public UUID getPlayerId() {
            return playerId;
        }

        public WorldContentProfile getProfile() {
            return profile;
        }
    }
}
