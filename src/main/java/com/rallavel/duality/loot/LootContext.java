/*
 * Immutable value object carrying everything the loot engine may consult for one resolution: boss
 * data, threat tier, encounter, combat outcome and statistics, participants, world context and
 * free-form metadata. Instances come only from the nested Builder. Callers set fields fluently,
 * and build() snapshots them into final fields. Fields never set keep the builder defaults:
 * threatTier COMMON, combatResult "VICTORY", numbers zero and other references null, so consumers
 * must handle nulls.
 */
package com.rallavel.duality.loot;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.encounter.EncounterContext;
import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Runtime context passed through the Loot Engine to drive loot resolution.
 *
 * Immutable after construction.
 */
public class LootContext {

    private final BossProfile     bossProfile;
    private final BossContext     bossContext;
    private final ThreatTier      threatTier;
    private final EncounterContext encounterContext;
    private final ResourceLocation presenceLevel;
    private final String          combatResult;   // defaults to "VICTORY"
    private final long            elapsedTime;
    private final int             deaths;
    private final double          damageTaken;
    private final int             perfectBalanceCount;
    private final int             balanceBreakCount;
    private final int             affinity;
    private final ResourceLocation worldEvent;
    private final Set<UUID>        participants;
    private final ResourceLocation difficulty;
    private final ResourceLocation dimension;
    private final Map<String, Object> metadata;

    /**
     * Private constructor is reached only through Builder.build and copies the builder's values as
     * they stand at that moment.
     */
    private LootContext(Builder builder) {
        this.bossProfile         = builder.bossProfile;
        this.bossContext         = builder.bossContext;
        this.threatTier          = builder.threatTier;
        this.encounterContext    = builder.encounterContext;
        this.presenceLevel       = builder.presenceLevel;
        this.combatResult        = builder.combatResult;
        this.elapsedTime         = builder.elapsedTime;
        this.deaths              = builder.deaths;
        this.damageTaken         = builder.damageTaken;
        this.perfectBalanceCount = builder.perfectBalanceCount;
        this.balanceBreakCount   = builder.balanceBreakCount;
        this.affinity            = builder.affinity;
        this.worldEvent          = builder.worldEvent;
        // Copies the set before wrapping it, so later builder changes cannot leak into a context
        // already built. For example, build with one participant, call addParticipant again and
        // build again: the first context still holds one UUID, and the second holds two.
        this.participants        = Collections.unmodifiableSet(new HashSet<>(builder.participants));
        this.difficulty          = builder.difficulty;
        this.dimension           = builder.dimension;
        // Same copy-then-wrap as participants; HashMap accepts null values, so putMetadata(k,
        // null) is stored but reads back like a missing key.
        this.metadata            = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    // =========================================================================
    // Getters
    // =========================================================================

    public BossProfile     getBossProfile()         { return bossProfile; }
    public BossContext     getBossContext()         { return bossContext; }
    public ThreatTier      getThreatTier()          { return threatTier; }
    public EncounterContext getEncounterContext()   { return encounterContext; }
    public ResourceLocation getPresenceLevel()      { return presenceLevel; }
    public String          getCombatResult()        { return combatResult; }
    public long            getElapsedTime()         { return elapsedTime; }
    public int             getDeaths()              { return deaths; }
    public double          getDamageTaken()         { return damageTaken; }
    public int             getPerfectBalanceCount() { return perfectBalanceCount; }
    public int             getBalanceBreakCount()   { return balanceBreakCount; }
    public int             getAffinity()            { return affinity; }
    public ResourceLocation getWorldEvent()         { return worldEvent; }
    /**
     * Returns the unmodifiable view, so adding or removing throws UnsupportedOperationException.
     */
    public Set<UUID>       getParticipants()        { return participants; }
    public ResourceLocation getDifficulty()         { return difficulty; }
    public ResourceLocation getDimension()          { return dimension; }

    /**
     * The unchecked cast is guarded by the isInstance check on the next lines, so it cannot throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object v = metadata.get(key);
        // A missing key, a null value or a wrong type all give null, with no conversion. For
        // example, an Integer 5 requested as Long.class returns null, while the same value
        // requested as Number.class returns 5.
        return type.isInstance(v) ? (T) v : null;
    }

    // =========================================================================
    // Builder
    // =========================================================================

    public static Builder builder() { return new Builder(); }

    /**
     * Mutable and reusable: each build() snapshots the current state, and setters may keep being
     * called afterwards without affecting earlier contexts.
     */
    public static class Builder {
        private BossProfile      bossProfile;
        private BossContext      bossContext;
        /**
         * Defaults to COMMON so an unset threat tier is never null; calling threatTier(null)
         * overrides this.
         */
        private ThreatTier       threatTier          = ThreatTier.COMMON;
        private EncounterContext encounterContext;
        private ResourceLocation presenceLevel;
        private String           combatResult        = "VICTORY";
        private long             elapsedTime;
        private int              deaths;
        private double           damageTaken;
        private int              perfectBalanceCount;
        private int              balanceBreakCount;
        private int              affinity;
        private ResourceLocation worldEvent;
        /**
         * Both collections are final and only grow; adding a UUID that is already present leaves
         * the set unchanged.
         */
        private final Set<UUID>  participants = new HashSet<>();
        private ResourceLocation difficulty;
        private ResourceLocation dimension;
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder bossProfile(BossProfile p)          { this.bossProfile = p; return this; }
        public Builder bossContext(BossContext c)          { this.bossContext = c; return this; }
        public Builder threatTier(ThreatTier t)            { this.threatTier = t; return this; }
        public Builder encounterContext(EncounterContext c){ this.encounterContext = c; return this; }
        public Builder presenceLevel(ResourceLocation l)   { this.presenceLevel = l; return this; }
        public Builder combatResult(String r)              { this.combatResult = r; return this; }
        public Builder elapsedTime(long t)                 { this.elapsedTime = t; return this; }
        public Builder deaths(int d)                       { this.deaths = d; return this; }
        public Builder damageTaken(double d)               { this.damageTaken = d; return this; }
        public Builder perfectBalanceCount(int c)          { this.perfectBalanceCount = c; return this; }
        public Builder balanceBreakCount(int c)            { this.balanceBreakCount = c; return this; }
        public Builder affinity(int a)                     { this.affinity = a; return this; }
        public Builder worldEvent(ResourceLocation e)      { this.worldEvent = e; return this; }
        public Builder addParticipant(UUID p)              { this.participants.add(p); return this; }
        public Builder difficulty(ResourceLocation d)      { this.difficulty = d; return this; }
        public Builder dimension(ResourceLocation d)       { this.dimension = d; return this; }
        /**
         * Putting the same key twice keeps only the later value.
         */
        public Builder putMetadata(String k, Object v)     { this.metadata.put(k, v); return this; }

        /**
         * Each call creates a fresh, independent LootContext from the current builder state.
         */
        public LootContext build() { return new LootContext(this); }
    }
}
