/*
 * Holds one boss's runtime state as an immutable snapshot that is only ever replaced, never
 * changed in place. A new snapshot comes from toBuilder, one or more setter calls on the builder,
 * and build; BossManager swaps the result into its map on each state, phase, HP, encounter or
 * participant change. The constructor copies the builder's participant set and metadata map, so a
 * builder reused after build cannot alter a snapshot already handed out. Only bossUuid and profile
 * are required; every other field falls back to the builder's defaults.
 */
package com.rallavel.duality.boss;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable snapshot of a boss's runtime state at a point in time.
 *
 * <p>Updated (new snapshot produced) on state, phase, HP, or participant changes
 * through {@link BossManager}.
 *
 * <p>External addons read snapshots via {@link BossAPI}.
 */
public class BossContext {

    private final UUID             bossUuid;
    private final BossProfile      profile;
    private final BossState        state;
    private final ResourceLocation phase;
    private final float            currentHp;
    private final float            maxHp;
    private final UUID             encounterId;
    private final ThreatTier       threatTier;
    private final ResourceLocation presenceLevel;
    /**
     * Unmodifiable copy of the builder's set; callers that need a changed set must copy it, as
     * BossManager.addParticipant does.
     */
    private final Set<UUID>        participants;
    private final long             elapsedTime;
    private final ResourceLocation dimension;
    private final BlockPos         position;
    /**
     * Free-form extras keyed by string; read only through getMetadata with a type check.
     */
    private final Map<String, Object> metadata;

    private BossContext(Builder b) {
        this.bossUuid      = b.bossUuid;
        this.profile       = b.profile;
        this.state         = b.state;
        this.phase         = b.phase;
        this.currentHp     = b.currentHp;
        this.maxHp         = b.maxHp;
        this.encounterId   = b.encounterId;
        this.threatTier    = b.threatTier;
        this.presenceLevel = b.presenceLevel;
        // The new HashSet detaches the snapshot from the builder's set, and the wrapper makes add
        // or remove on getParticipants throw.
        this.participants  = Collections.unmodifiableSet(new HashSet<>(b.participants));
        this.elapsedTime   = b.elapsedTime;
        this.dimension     = b.dimension;
        this.position      = b.position;
        // Copies the mappings only; the stored values are the same object references the builder
        // held.
        this.metadata      = Collections.unmodifiableMap(new HashMap<>(b.metadata));
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public UUID             getBossUuid()      { return bossUuid; }
    public BossProfile      getProfile()       { return profile; }
    public BossState        getState()         { return state; }
    /** Current phase ResourceLocation (e.g. BossPhase.PHASE_1). */
    public ResourceLocation getPhase()         { return phase; }
    public float            getCurrentHp()     { return currentHp; }
    public float            getMaxHp()         { return maxHp; }
    /** Encounter this boss is part of, or null if not in one. */
    public UUID             getEncounterId()   { return encounterId; }
    public ThreatTier       getThreatTier()    { return threatTier; }
    public ResourceLocation getPresenceLevel() { return presenceLevel; }
    public Set<UUID>        getParticipants()  { return participants; }
    public long             getElapsedTime()   { return elapsedTime; }
    public ResourceLocation getDimension()     { return dimension; }
    public BlockPos         getPosition()      { return position; }

    /**
     * Returns a fraction, not a percentage: currentHp 25 of maxHp 100 gives 0.25. A maxHp of zero
     * or below returns 0 instead of dividing, which in float math would give Infinity or NaN.
     */
    public float getHpPercent() {
        return maxHp > 0f ? currentHp / maxHp : 0f;
    }

    /** Returns the metadata value for the given key if it has the given type, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        // A missing key, a key mapped to null, or a value of another type all yield null. For
        // example, an Integer stored under a key read with String.class returns null.
        Object v = metadata.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    /** Returns a builder pre-populated with this snapshot's fields (for creating updated snapshots). */
    public Builder toBuilder() {
        // Feeds every field into a fresh builder. Participants and metadata are added into the
        // builder's empty collections, so the copy starts equal to this snapshot.
        return builder()
            .bossUuid(bossUuid)
            .profile(profile)
            .state(state)
            .phase(phase)
            .currentHp(currentHp)
            .maxHp(maxHp)
            .encounterId(encounterId)
            .threatTier(threatTier)
            .presenceLevel(presenceLevel)
            .participants(participants)
            .elapsedTime(elapsedTime)
            .dimension(dimension)
            .position(position)
            .putAllMetadata(metadata);
    }

    // ── Builder ───────────────────────────────────────────────────────────────

    public static Builder builder() { return new Builder(); }

    /**
     * Mutable and not shared between snapshots; defaults are IDLE state, PHASE_1, 100 of 100 HP
     * and LEGENDARY tier, while encounterId, presenceLevel and dimension start as null.
     */
    public static class Builder {
        private UUID             bossUuid;
        private BossProfile      profile;
        private BossState        state         = BossState.IDLE;
        private ResourceLocation phase         = BossPhase.PHASE_1;
        private float            currentHp     = 100f;
        private float            maxHp         = 100f;
        private UUID             encounterId;
        private ThreatTier       threatTier    = ThreatTier.LEGENDARY;
        private ResourceLocation presenceLevel;
        private final Set<UUID>  participants  = new HashSet<>();
        private long             elapsedTime;
        private ResourceLocation dimension;
        private BlockPos         position      = BlockPos.f_121853_;
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder bossUuid(UUID id)             { this.bossUuid = id;             return this; }
        public Builder profile(BossProfile p)        { this.profile = p;               return this; }
        public Builder state(BossState s)            { this.state = s;                 return this; }
        public Builder phase(ResourceLocation p)     { this.phase = p;                 return this; }
        public Builder currentHp(float hp)           { this.currentHp = hp;            return this; }
        public Builder maxHp(float hp)               { this.maxHp = hp;                return this; }
        public Builder encounterId(UUID id)          { this.encounterId = id;          return this; }
        public Builder threatTier(ThreatTier t)      { this.threatTier = t;            return this; }
        public Builder presenceLevel(ResourceLocation l) { this.presenceLevel = l;     return this; }
        /**
         * Both participant setters add to the existing set rather than replace it. After
         * toBuilder, participants(set) therefore yields the union, and no builder method removes
         * an entry.
         */
        public Builder addParticipant(UUID id)       { this.participants.add(id);      return this; }
        public Builder participants(Set<UUID> p)     { this.participants.addAll(p);    return this; }
        public Builder elapsedTime(long t)           { this.elapsedTime = t;           return this; }
        public Builder dimension(ResourceLocation d) { this.dimension = d;             return this; }
        public Builder position(BlockPos p)          { this.position = p;              return this; }
        /**
         * Putting a key that is already present overwrites its earlier value, including one copied
         * in by toBuilder.
         */
        public Builder putMetadata(String k, Object v) { this.metadata.put(k, v);     return this; }
        public Builder putAllMetadata(Map<String, Object> m) { this.metadata.putAll(m); return this; }

        /**
         * Only these two fields are checked; null for any other field is stored as given.
         */
        public BossContext build() {
            if (bossUuid == null) throw new IllegalStateException("bossUuid is required");
            if (profile == null)  throw new IllegalStateException("profile is required");
            return new BossContext(this);
        }
    }
}
