/*
 * An immutable record of one presence: its id, level, threat tier, source-entity and encounter
 * ids, origin, dimension, radius, creation stamp and string-keyed metadata. It can only be made
 * through the nested Builder. The Builder gives every field a default except the two optional ids,
 * which stay null unless set. The constructor copies the builder's metadata into an unmodifiable
 * map, so later builder calls do not alter a context already built.
 */
package com.rallavel.duality.presence;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class PresenceContext {

    private final UUID presenceId;
    private final PresenceLevel level;
    private final ThreatTier threatTier;
    /**
     * Null unless sourceEntity was called; encounterId is likewise null unless set.
     */
    private final UUID sourceEntityId;
    private final UUID encounterId;
    private final BlockPos origin;
    private final ResourceLocation dimension;
    private final double radius;
    private final long createdAt;
    private final Map<String, Object> metadata;

    private PresenceContext(Builder builder) {
        this.presenceId = builder.presenceId;
        this.level = builder.level;
        this.threatTier = builder.threatTier;
        this.sourceEntityId = builder.sourceEntityId;
        this.encounterId = builder.encounterId;
        this.origin = builder.origin;
        this.dimension = builder.dimension;
        this.radius = builder.radius;
        this.createdAt = builder.createdAt;
        // Copied before wrapping, so putMetadata on the same builder after build does not show up
        // here, and callers cannot change the map.
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public UUID getPresenceId() { return presenceId; }
    public PresenceLevel getLevel() { return level; }
    public ThreatTier getThreatTier() { return threatTier; }
    public UUID getSourceEntityId() { return sourceEntityId; }
    public UUID getEncounterId() { return encounterId; }
    public BlockPos getOrigin() { return origin; }
    public ResourceLocation getDimension() { return dimension; }
    public double getRadius() { return radius; }
    public long getCreatedAt() { return createdAt; }

    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object value = metadata.get(key);
        if (type.isInstance(value)) {
            return (T) value;
        }
        return null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The id is drawn once, when the builder is created, so two build calls on one builder
         * share the same id unless presenceId is set between them.
         */
        private UUID presenceId = UUID.randomUUID();
        private PresenceLevel level = PresenceLevel.CALM;
        private ThreatTier threatTier = ThreatTier.COMMON;
        private UUID sourceEntityId;
        private UUID encounterId;
        private BlockPos origin = BlockPos.f_121853_;
        /**
         * A ResourceLocation with no namespace takes "minecraft", so this default equals
         * minecraft:overworld.
         */
        private ResourceLocation dimension = new ResourceLocation("overworld");
        private double radius = 32.0;
        /**
         * Wall-clock milliseconds by default; set createdAt explicitly to use game ticks, as
         * createEntityPresence does.
         */
        private long createdAt = System.currentTimeMillis();
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder presenceId(UUID id) { this.presenceId = id; return this; }
        public Builder level(PresenceLevel l) { this.level = l; return this; }
        public Builder threatTier(ThreatTier t) { this.threatTier = t; return this; }
        /**
         * Keeps only the entity's UUID, not the entity; passing null throws a
         * NullPointerException.
         */
        public Builder sourceEntity(LivingEntity e) { this.sourceEntityId = e.m_20148_(); return this; }
        public Builder encounterId(UUID id) { this.encounterId = id; return this; }
        public Builder origin(BlockPos pos) { this.origin = pos; return this; }
        public Builder dimension(ResourceLocation dim) { this.dimension = dim; return this; }
        public Builder radius(double r) { this.radius = r; return this; }
        public Builder createdAt(long time) { this.createdAt = time; return this; }
        /**
         * Putting a key that already exists replaces the earlier value.
         */
        public Builder putMetadata(String key, Object value) { this.metadata.put(key, value); return this; }

        public PresenceContext build() {
            return new PresenceContext(this);
        }
    }
}
