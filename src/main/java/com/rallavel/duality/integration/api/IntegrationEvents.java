package com.rallavel.duality.integration.api;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events for the integration layer.
 */
public final class IntegrationEvents {

    private IntegrationEvents() {}

    /** Event for an integration provider that was successfully registered. */
    public static class IntegrationLoaded extends Event {
        private final String modId;
        public IntegrationLoaded(String modId) { this.modId = modId; }
        public String getModId() { return modId; }
    }

    /** Event for an integration that was unloaded. */
    public static class IntegrationUnloaded extends Event {
        private final String modId;
        public IntegrationUnloaded(String modId) { this.modId = modId; }
        public String getModId() { return modId; }
    }

    /** Event for an integration provider that failed to load, with the reason. */
    public static class IntegrationFailed extends Event {
        private final String modId;
        private final String reason;
        public IntegrationFailed(String modId, String reason) {
            this.modId  = modId;
            this.reason = reason;
        }
        public String getModId()  { return modId; }
        public String getReason() { return reason; }
    }
}
