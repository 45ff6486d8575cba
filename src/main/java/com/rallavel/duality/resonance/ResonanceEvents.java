/*
 * Two plain Forge bus events, each carrying a player's UUID and the resonance profile that started
 * or stopped matching; ResonanceManager posts both and ResonanceBonuses subscribes to both.
 */
package com.rallavel.duality.resonance;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/**
 * MODULE: Resonance Events - Forge Event Bus Integration
 */
public final class ResonanceEvents {

    private ResonanceEvents() {}

    /**
     * Posted once per transition into matching, with the profile object taken from the registry.
     */
    public static class ResonanceActivated extends Event {
        private final UUID playerId;
        private final ResonanceProfile profile;

        public ResonanceActivated(UUID pid, ResonanceProfile profile) {
            this.playerId = pid;
            this.profile = profile;
        }

        public UUID getPlayerId() { return playerId; }
        public ResonanceProfile getProfile() { return profile; }
    }

    public static class ResonanceDeactivated extends Event {
        private final UUID playerId;
        private final ResonanceProfile profile;

        public ResonanceDeactivated(UUID pid, ResonanceProfile profile) {
            this.playerId = pid;
            this.profile = profile;
        }

        public UUID getPlayerId() { return playerId; }
        public ResonanceProfile getProfile() { return profile; }
    }
}
