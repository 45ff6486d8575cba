/*
 * Holds the fixed description of one world event: its identifiers, linked encounter and presence,
 * threat tier, dimension, area and free-form metadata. Callers fill a Builder, whose fields start
 * at defaults, and call build(), which copies every builder field into a new context that has no
 * setters. WorldEventAPI hands these contexts out but reads an event's live state from the
 * manager's own entry, so the state stored here is only what was set at build time.
 */
package com.rallavel.duality.worldevent;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * <h2>World Event Context</h2>
 *
 * <p>Immutable context data for a world event.</p>
 */
public class WorldEventContext {

    /**
     * Comes from the builder's random UUID unless eventId() overrides it, so two build() calls on
     * one builder yield contexts with the same id.
     */
    private final UUID eventId;
    private final ResourceLocation eventType;
    /**
     * A snapshot; nothing in this class changes it after construction.
     */
    private final WorldEventState state;

    // ========================================
    // LINKED DATA
    // ========================================
    private final UUID encounterId;
    /**
     * Unlike the other fields, encounterId and presenceId have no builder default and stay null
     * unless set.
     */
    private final UUID presenceId;

    // ========================================
    // SCALING DATA
    // ========================================
    private final ThreatTier threatTier;

    // ========================================
    // SPATIAL DATA
    // ========================================
    private final ResourceLocation dimension;
    private final BlockPos center;
    /**
     * No check is made on the value, so zero or negative radii pass through unchanged.
     */
    private final double radius;

    // ========================================
    // METADATA
    // ========================================
    private final long startTime;
    /**
     * Values are shared references: the map is copied, but the objects inside it are not.
     */
    private final Map<String, Object> metadata;

    /**
     * Private constructor - use builder.
     */
    private WorldEventContext(Builder builder) {
        this.eventId = builder.eventId;
        this.eventType = builder.eventType;
        this.state = builder.state;
        this.encounterId = builder.encounterId;
        this.presenceId = builder.presenceId;
        this.threatTier = builder.threatTier;
        this.dimension = builder.dimension;
        this.center = builder.center;
        this.radius = builder.radius;
        this.startTime = builder.startTime;
        // Copying first means later putMetadata calls on the same builder do not leak into
        // contexts already built.
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    // ========================================
    // QUERY METHODS
    // ========================================

    public UUID getEventId() {
        return eventId;
    }

    public ResourceLocation getEventType() {
        return eventType;
    }

    public WorldEventState getState() {
        return state;
    }

    public UUID getEncounterId() {
        return encounterId;
    }

    public UUID getPresenceId() {
        return presenceId;
    }

    public ThreatTier getThreatTier() {
        return threatTier;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    public BlockPos getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Gets metadata value by key.
     *
     * @param key   the metadata key
     * @param type  the expected type
     * @param <T>   type parameter
     * @return the value, or null if not found or wrong type
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        // A missing key yields null here, and isInstance(null) is false, so the method returns
        // null.
        Object value = metadata.get(key);
        // Matching uses isInstance, not equality of class: an Integer stored under "wave" read
        // with Number.class is returned, but read with Long.class it gives null.
        if (type.isInstance(value)) {
            return (T) value;
        }
        return null;
    }

    // ========================================
    // BUILDER
    // ========================================

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Generated once per builder, not per build() call.
         */
        private UUID eventId = UUID.randomUUID();
        private ResourceLocation eventType = new ResourceLocation("duality", "generic");
        private WorldEventState state = WorldEventState.INACTIVE;

        private UUID encounterId;
        private UUID presenceId;

        private ThreatTier threatTier = ThreatTier.COMMON;

        /**
         * The single-argument ResourceLocation takes the default "minecraft" namespace.
         */
        private ResourceLocation dimension = new ResourceLocation("overworld");
        private BlockPos center = BlockPos.f_121853_;
        private double radius = 64.0;

        /**
         * Left at 0 unless startTime() is called.
         */
        private long startTime;

        /**
         * A HashMap, so null keys and null values are accepted, and a repeated key keeps the last
         * value.
         */
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder eventId(UUID eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder eventType(ResourceLocation eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder state(WorldEventState state) {
            this.state = state;
            return this;
        }

        public Builder encounterId(UUID encounterId) {
            this.encounterId = encounterId;
            return this;
        }

        public Builder presenceId(UUID presenceId) {
            this.presenceId = presenceId;
            return this;
        }

        public Builder threatTier(ThreatTier threatTier) {
            this.threatTier = threatTier;
            return this;
        }

        public Builder dimension(ResourceLocation dimension) {
            this.dimension = dimension;
            return this;
        }

        public Builder center(BlockPos center) {
            this.center = center;
            return this;
        }

        public Builder radius(double radius) {
            this.radius = radius;
            return this;
        }

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * Overwrites any earlier value for the same key.
         */
        public Builder putMetadata(String key, Object value) {
            this.metadata.put(key, value);
            return this;
        }

        /**
         * Setters never validate, so any null passed to them reaches the context as is.
         */
        public WorldEventContext build() {
            return new WorldEventContext(this);
        }
    }
}
