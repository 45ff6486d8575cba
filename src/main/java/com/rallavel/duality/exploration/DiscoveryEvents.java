/*
 * Two Forge event types, each carrying a player UUID and what that player found: a content profile
 * for an unlocked discovery, or a dimension id string for a first dimension entry. Every field is
 * set once by the constructor and only read through getters.
 */
package com.rallavel.duality.exploration;

import com.rallavel.duality.world.WorldContentProfile;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

public final class DiscoveryEvents {
    private DiscoveryEvents() {}

    /**
     * Posted by DiscoveryManager.discover, and only when the player's discovered set did not
     * already hold the profile's content id.
     */
    public static class DiscoveryUnlocked extends Event {
        private final UUID playerId;
        private final WorldContentProfile profile;

        public DiscoveryUnlocked(UUID pid, WorldContentProfile p) {
            this.playerId = pid;
            this.profile = p;
        }

        public UUID getPlayerId() {
            return playerId;
        }

        public WorldContentProfile getProfile() {
            return profile;
        }
    }

    public static class FirstDimensionEntered extends Event {
        private final UUID playerId;
        private final String dimensionId;

        public FirstDimensionEntered(UUID pid, String dimId) {
            this.playerId = pid;
            this.dimensionId = dimId;
        }

        public UUID getPlayerId() {
            return playerId;
        }

        public String getDimensionId() {
            return dimensionId;
        }
    }
}
