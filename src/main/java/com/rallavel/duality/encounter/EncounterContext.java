package com.rallavel.duality.encounter;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Immutable snapshot of an encounter's configuration at the time it is created.
 *
 * <p>This object is the <em>input</em> to an encounter start call.
 * Runtime state transitions are tracked separately by {@link EncounterManager}.
 *
 * <h3>Threat-system compatibility</h3>
 * The {@code threatTier} field is informational here — it describes what the
 * calling system <em>believes</em> the threat level is.  The encounter system
 * does NOT call any level-setting methods.
 */
public class EncounterContext {

    /** Unique encounter ID — stable for the full lifecycle of this encounter. */
    private final UUID encounterId;

    /** Identifies the type of encounter (e.g. {@code duality:boss}). */
    private final ResourceLocation encounterType;

    /** Threat tier recorded at creation time. */
    private final ThreatTier threatTier;

    /** Origin position as a {@link BlockPos} for compatibility with world APIs. */
    private final BlockPos origin;

    /** Dimension key — e.g. {@code minecraft:overworld}. */
    private final ResourceLocation dimension;

    /** Start time; defaults to the wall-clock time in milliseconds unless set by the caller. */
    private final long startTime;

    /** UUIDs of players participating in this encounter. */
    private final Set<UUID> participantIds;

    /** UUIDs of entities that are the encounter targets (e.g. the boss). */
    private final Set<UUID> entityIds;

    /** Arbitrary metadata for extension points. */
    private final Map<String, Object> metadata;

    /**
     * Each collection is copied and then wrapped, so later changes to the builder do not reach a
     * built context.
     */
    private EncounterContext(Builder builder) {
        this.encounterId    = builder.encounterId;
        this.encounterType  = builder.encounterType;
        this.threatTier     = builder.threatTier;
        this.origin         = builder.origin;
        this.dimension      = builder.dimension;
        this.startTime      = builder.startTime;
        this.participantIds = Collections.unmodifiableSet(new HashSet<>(builder.participantIds));
        this.entityIds      = Collections.unmodifiableSet(new HashSet<>(builder.entityIds));
        this.metadata       = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public UUID getEncounterId()                 { return encounterId; }
    public ResourceLocation getEncounterType()   { return encounterType; }
    public ThreatTier getThreatTier()            { return threatTier; }
    public BlockPos getOrigin()                  { return origin; }
    public ResourceLocation getDimension()       { return dimension; }
    public long getStartTime()                   { return startTime; }
    public Set<UUID> getParticipantIds()         { return participantIds; }
    public Set<UUID> getEntityIds()              { return entityIds; }

    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object v = metadata.get(key);
        // A missing key or a value of the wrong type gives null instead of throwing.
        return type.isInstance(v) ? (T) v : null;
    }

    // ── Builder ────────────────────────────────────────────────────────────────

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private UUID encounterId;
        private ResourceLocation encounterType;
        private ThreatTier threatTier;
        private BlockPos origin;
        private ResourceLocation dimension;
        private long startTime;
        private final Set<UUID> participantIds = new HashSet<>();
        private final Set<UUID> entityIds      = new HashSet<>();
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder() {
            // Every builder starts with a fresh random ID, so contexts built without a call to
            // encounterId never collide.
            this.encounterId   = UUID.randomUUID();
            this.encounterType = new ResourceLocation("duality", "generic");
            this.threatTier    = ThreatTier.COMMON;
            this.origin        = BlockPos.f_121853_;
            // The default dimension is the overworld key, and the default origin is the BlockPos
            // constant that is left in place unless origin() is called.
            this.dimension     = Level.f_46428_.m_135782_();
            // The default is wall-clock milliseconds, which is a different unit from world game
            // time. Mixing the two units makes startTime values incomparable.
            this.startTime     = System.currentTimeMillis();
        }

        public Builder encounterId(UUID id)                       { this.encounterId   = id;   return this; }
        public Builder encounterType(ResourceLocation type)       { this.encounterType = type; return this; }
        public Builder threatTier(ThreatTier tier)                { this.threatTier    = tier; return this; }
        public Builder origin(BlockPos pos)                       { this.origin        = pos;  return this; }
        public Builder dimension(ResourceLocation dim)            { this.dimension     = dim;  return this; }
        public Builder startTime(long time)                       { this.startTime     = time; return this; }
        /**
         * The participants are held in a set, so adding the same UUID twice has no effect.
         */
        public Builder addParticipant(UUID id)                    { this.participantIds.add(id); return this; }
        public Builder addEntity(UUID id)                         { this.entityIds.add(id);      return this; }
        public Builder putMetadata(String key, Object value)      { this.metadata.put(key, value); return this; }

        public EncounterContext build() {
            return new EncounterContext(this);
        }
    }
}
