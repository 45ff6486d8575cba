/*
 * Holds the fixed definition of one boss encounter: identity, presentation references, combat
 * settings, an ordered phase list, and free-form tags, capabilities and typed config values.
 * Instances are made only through Builder, which starts from defaults and collects values through
 * chained calls; build() requires that bossId is set. The constructor copies each of the builder's
 * four collections into a read-only wrapper, so reusing the builder afterwards does not change a
 * built profile's lists, sets or map. The boss handlers read getPhases() by index and treat the
 * last entry as the final phase.
 */
package com.rallavel.duality.boss;

import com.rallavel.duality.combat.CombatProfile;
import com.rallavel.duality.presence.PresenceLevel;
import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable data definition for a boss encounter.
 * Composes CombatProfile — doesn't extend it.
 */
public class BossProfile {

    /**
     * Required key; build() rejects null here, and BossRegistry files the profile under this
     * value.
     */
    private final ResourceLocation bossId;
    private final String displayName;
    private final ThreatTier threatTier;
    private final PresenceLevel defaultPresence;
    private final ResourceLocation musicId;
    private final String dialogueSet;
    private final ResourceLocation arenaType;
    private final ResourceLocation lootTableId;
    /**
     * Stored as given; nothing in this class compares it with the size of phases.
     */
    private final int maxPhaseCount;
    private final CombatProfile combatProfile;
    /**
     * Order matters: the boss handlers locate the current phase by index, only ever move to
     * entries after it, and set ENRAGED on reaching the last entry.
     */
    private final List<PhaseData> phases;
    private final Set<String> tags;
    private final Set<String> capabilities;
    /**
     * Values are arbitrary objects, so callers read them through getConfig's type check.
     */
    private final Map<String, Object> config;

    private BossProfile(final Builder builder) {
        this.bossId = builder.bossId;
        this.displayName = builder.displayName;
        this.threatTier = builder.threatTier;
        this.defaultPresence = builder.defaultPresence;
        this.musicId = builder.musicId;
        this.dialogueSet = builder.dialogueSet;
        this.arenaType = builder.arenaType;
        this.lootTableId = builder.lootTableId;
        this.maxPhaseCount = builder.maxPhaseCount;
        this.combatProfile = builder.combatProfile;
        // Each collection is copied before wrapping, so later addPhase, addTag, addCapability or
        // putConfig calls on the same builder cannot reach this profile, and the getters can
        // return the fields directly.
        this.phases = Collections.unmodifiableList(new ArrayList<>(builder.phases));
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.capabilities = Collections.unmodifiableSet(new HashSet<>(builder.capabilities));
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    // ─── Identity ─────────────────────────────────────────────────────────────
    public ResourceLocation getBossId() {
        return bossId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ThreatTier getThreatTier() {
        return threatTier;
    }

    public PresenceLevel getDefaultPresence() {
        return defaultPresence;
    }

    // ─── Presentation ─────────────────────────────────────────────────────────
    public ResourceLocation getMusicId() {
        return musicId;
    }
    public String getDialogueSet() {
        return dialogueSet;
    }
    public ResourceLocation getArenaType() {
        return arenaType;
    }
    public ResourceLocation getLootTableId() {
        return lootTableId;
    }

    // ─── Combat ───────────────────────────────────────────────────────────────
    public int getMaxPhaseCount() {
        return maxPhaseCount;
    }
    public CombatProfile getCombatProfile() {
        return combatProfile;
    }
    public List<PhaseData> getPhases() {
        // Read-only view; calls such as add() or set() on it throw UnsupportedOperationException.
        return phases;
    }

    // ─── Extensibility ────────────────────────────────────────────────────────
    public Set<String> getTags() {
        return tags;
    }
    public Set<String> getCapabilities() {
        return capabilities;
    }

    public boolean hasTag(String tag) {
        // Exact, case-sensitive string match against the tags collected by addTag.
        return tags.contains(tag);
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    /** Returns the config value for the key if it is of the given type, otherwise null. */
    public <T> T getConfig(String key, Class<T> type) {
        Object v = config.get(key);
        // A missing key and a stored null both give null, because isInstance(null) is false.
        // Example: after putConfig("hits", 5) the value is an Integer, so getConfig("hits",
        // Integer.class) returns 5 while getConfig("hits", Long.class) returns null.
        return type.isInstance(v) ? type.cast(v) : null;
    }

    // ─── Factory ──────────────────────────────────────────────────────────────
    public static Builder builder() {
        // Each call returns a fresh Builder holding the defaults below.
        return new Builder();
    }

    /**
     * Setters overwrite the previous value and return this for chaining, while addPhase, addTag,
     * addCapability and putConfig accumulate; musicId, arenaType and lootTableId stay null unless
     * set.
     */
    public static class Builder {
        private ResourceLocation bossId;
        private String displayName = "Unknown Boss";
        private ThreatTier threatTier = ThreatTier.LEGENDARY;
        private PresenceLevel defaultPresence = PresenceLevel.DANGER;
        private ResourceLocation musicId;
        private String dialogueSet = "default";
        private ResourceLocation arenaType;
        private ResourceLocation lootTableId;
        private int maxPhaseCount = 3;
        /**
         * Evaluated once per new Builder, so a profile built without calling combatProfile gets
         * the value from CombatProfile.judge().
         */
        private CombatProfile combatProfile = CombatProfile.judge();
        private final List<PhaseData> phases = new ArrayList<>();
        private final Set<String> tags = new HashSet<>();
        private final Set<String> capabilities = new HashSet<>();
        private final Map<String, Object> config = new HashMap<>();

        public Builder bossId(ResourceLocation id) {
            this.bossId = id;
            return this;
        }

        public Builder displayName(String n) {
            this.displayName = n;
            return this;
        }

        public Builder threatTier(ThreatTier t) {
            this.threatTier = t;
            return this;
        }

        public Builder defaultPresence(PresenceLevel l) {
            this.defaultPresence = l;
            return this;
        }

        public Builder musicId(ResourceLocation id) {
            this.musicId = id;
            return this;
        }

        public Builder dialogueSet(String s) {
            this.dialogueSet = s;
            return this;
        }

        public Builder arenaType(ResourceLocation t) {
            this.arenaType = t;
            return this;
        }

        public Builder lootTableId(ResourceLocation id) {
            this.lootTableId = id;
            return this;
        }

        public Builder maxPhaseCount(int c) {
            this.maxPhaseCount = c;
            return this;
        }

        public Builder combatProfile(CombatProfile p) {
            this.combatProfile = p;
            return this;
        }

        public Builder addPhase(PhaseData p) {
            // Appends in call order, and that order becomes the phase order the handlers walk, so
            // phases must be added from first to last.
            this.phases.add(p);
            return this;
        }

        public Builder addTag(String t) {
            // A repeated tag is stored once.
            tags.add(t);
            return this;
        }

        public Builder addCapability(String c) {
            capabilities.add(c);
            return this;
        }

        public Builder putConfig(String k, Object v) {
            // A repeated key replaces the earlier value; a null value is accepted but reads back
            // as null.
            config.put(k, v);
            return this;
        }

        public BossProfile build() {
            // bossId is the only field checked; any other field, including an explicitly nulled
            // displayName, passes through.
            if (bossId == null)
                throw new IllegalStateException("bossId is required");
            return new BossProfile(this);
        }
    }

    /**
     * Data for one phase transition.
     *
     * @param phaseName        name of this phase, used as the phase id path
     * @param triggerHp        HP fraction (0.0-1.0) at or below which this phase is entered
     * @param musicRef         music cue for this phase
     * @param vfxRef           VFX cue for this phase
     * @param combatFeelRef    feel cue for this phase
     * @param attackModifier   attack modifier for this phase
     */
    public record PhaseData(
            String phaseName, double triggerHp, String musicRef,
            String vfxRef, String combatFeelRef,
            double attackModifier) {
    }
}
