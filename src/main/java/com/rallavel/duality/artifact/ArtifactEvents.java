/*
 * Defines four immutable Forge event types that carry a player's UUID and the ID of an artifact or
 * relic, so listeners on an event bus can react to equips, creation and discovery. Each is a
 * static nested class whose final fields are set once in its constructor and read through getters.
 * None is marked cancelable, and the discovery event also records where the artifact came from.
 */
package com.rallavel.duality.artifact;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public final class ArtifactEvents {

    /**
     * Private constructor: the class only groups the nested event types and is never instantiated.
     */
    private ArtifactEvents() {}

    public static class ArtifactEquipped extends Event {
        private final UUID playerId;
        private final ResourceLocation artifactId;

        public ArtifactEquipped(UUID playerId, ResourceLocation artifactId) {
            this.playerId   = playerId;
            this.artifactId = artifactId;
        }

        public UUID getPlayerId()            { return playerId; }
        public ResourceLocation getArtifactId() { return artifactId; }
    }

    public static class ArtifactCreated extends Event {
        private final UUID playerId;
        private final ResourceLocation artifactId;

        public ArtifactCreated(UUID playerId, ResourceLocation artifactId) {
            this.playerId   = playerId;
            this.artifactId = artifactId;
        }

        public UUID getPlayerId()            { return playerId; }
        public ResourceLocation getArtifactId() { return artifactId; }
    }

    /**
     * Carries a relic ID rather than an artifact ID; otherwise it has the same shape as the
     * artifact events.
     */
    public static class RelicCreated extends Event {
        private final UUID playerId;
        private final ResourceLocation relicId;

        public RelicCreated(UUID playerId, ResourceLocation relicId) {
            this.playerId = playerId;
            this.relicId  = relicId;
        }

        public UUID getPlayerId()  { return playerId; }
        public ResourceLocation getRelicId() { return relicId; }
    }

    public static class ArtifactDiscovered extends Event {
        private final UUID playerId;
        private final ResourceLocation artifactId;
        /**
         * Where the discovered artifact came from, as one of the three ArtifactOrigin values.
         */
        private final ArtifactOrigin origin;

        public ArtifactDiscovered(UUID playerId, ResourceLocation artifactId, ArtifactOrigin origin) {
            this.playerId   = playerId;
            this.artifactId = artifactId;
            this.origin     = origin;
        }

        public UUID getPlayerId()            { return playerId; }
        public ResourceLocation getArtifactId() { return artifactId; }
        public ArtifactOrigin getOrigin()    { return origin; }
    }
}
