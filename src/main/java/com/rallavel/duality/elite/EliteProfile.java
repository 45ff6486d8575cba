/*
 * Holds one elite definition as a value object that is filled in through the nested Builder and
 * then frozen by build(). The constructor copies each Builder collection into a new collection and
 * wraps it as unmodifiable, so changes to the Builder after build() never reach a finished
 * profile. Nested records group stat modifiers, AI settings, ability references, effect and sound
 * references, and UI hints. The Builder supplies defaults for most fields, but eliteId must be set
 * or build() throws, and codexEntryId stays null unless given.
 */
package com.rallavel.duality.elite;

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
 * Data object representing a fully loaded elite definition.
 *
 * <p>All fields are immutable once constructed.
 */
public class EliteProfile {

    private final ResourceLocation eliteId;
    private final String displayName;
    private final String title;
    private final String rarity;
    private final ThreatTier threatTier;
    private final String targetMobType;
    private final Set<String> tags;
    private final List<StatModifier> statModifiers;
    private final AiModifiers aiModifiers;
    private final List<AbilityRef> abilities;
    private final Set<String> lootTags;
    private final String codexEntryId;
    private final VfxRefs vfxRefs;
    private final SoundRefs soundRefs;
    private final UiHints uiHints;
    private final Map<String, Object> config;

    private EliteProfile(Builder builder) {
        this.eliteId = builder.eliteId;
        this.displayName = builder.displayName;
        this.title = builder.title;
        this.rarity = builder.rarity;
        this.threatTier = builder.threatTier;
        this.targetMobType = builder.targetMobType;
        // Copying into a fresh HashSet before wrapping keeps this profile from sharing the
        // Builder's live set; duplicate tags collapse to one entry.
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.statModifiers = Collections.unmodifiableList(new ArrayList<>(builder.statModifiers));
        // This can be null if the Builder was handed null, which is why EliteManager checks it
        // before reading aggression.
        this.aiModifiers = builder.aiModifiers;
        this.abilities = Collections.unmodifiableList(new ArrayList<>(builder.abilities));
        this.lootTags = Collections.unmodifiableSet(new HashSet<>(builder.lootTags));
        this.codexEntryId = builder.codexEntryId;
        this.vfxRefs = builder.vfxRefs;
        this.soundRefs = builder.soundRefs;
        this.uiHints = builder.uiHints;
        // The copy is shallow: keys and values are shared with the Builder, so a mutable value
        // object placed in the config can still change even though the map itself cannot.
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    // ---- Getters ----

    public ResourceLocation getEliteId() { return eliteId; }
    public String getDisplayName() { return displayName; }
    public String getTitle() { return title; }
    public String getRarity() { return rarity; }
    public ThreatTier getThreatTier() { return threatTier; }
    public String getTargetMobType() { return targetMobType; }
    public Set<String> getTags() { return tags; }
    public List<StatModifier> getStatModifiers() { return statModifiers; }
    public AiModifiers getAiModifiers() { return aiModifiers; }
    public List<AbilityRef> getAbilities() { return abilities; }
    public Set<String> getLootTags() { return lootTags; }
    public String getCodexEntryId() { return codexEntryId; }
    public VfxRefs getVfxRefs() { return vfxRefs; }
    public SoundRefs getSoundRefs() { return soundRefs; }
    public UiHints getUiHints() { return uiHints; }
    public boolean hasTag(String tag) { return tags.contains(tag); }
    /**
     * Returns the stored value only when it is already an instance of the requested type; a
     * missing key, a null value or a mismatched type all yield null, e.g. an Integer 5 requested
     * as Double.class gives null, not 5.0.
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfig(String key, Class<T> type) {
        Object v = config.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    // ---- Static helpers ----

    public static Builder builder() { return new Builder(); }

    // ---- Records ----

    public record StatModifier(String attribute, String operation, double value) {}

    /**
     * EliteManager maps aggression "high", "low" and "berserk" to fixed combat weights and sends
     * any other value, including the Builder default "normal", to the balanced branch (0.5
     * aggression, 0.5 defense, 120 observation ticks).
     */
    public record AiModifiers(
            String aggression,
            String combatRole,
            String preferredDistance,
            String movementStyle
    ) {}

    public record AbilityRef(String abilityId, int cooldownTicks, double magnitude) {}

    public record VfxRefs(String spawn, String ability, String death) {}

    public record SoundRefs(String spawn, String attack, String ability, String death, String ambient) {}

    public record UiHints(String indicatorColor, boolean showMiniBossBar) {}

    // ---- Builder ----

    public static class Builder {
        private ResourceLocation eliteId;
        private String displayName = "Unknown Elite";
        private String title = "";
        private String rarity = "rare";
        private ThreatTier threatTier = ThreatTier.RARE;
        private String targetMobType = "minecraft:zombie";
        private final Set<String> tags = new HashSet<>();
        private final List<StatModifier> statModifiers = new ArrayList<>();
        /**
         * Because of this default, getAiModifiers is non-null unless a caller explicitly replaces
         * it with null.
         */
        private AiModifiers aiModifiers = new AiModifiers("normal", "bruiser", "melee", "default");
        private final List<AbilityRef> abilities = new ArrayList<>();
        private final Set<String> lootTags = new HashSet<>();
        private String codexEntryId;
        private VfxRefs vfxRefs = new VfxRefs("", "", "");
        private SoundRefs soundRefs = new SoundRefs("", "", "", "", "");
        private UiHints uiHints = new UiHints("#888888", false);
        private final Map<String, Object> config = new HashMap<>();

        public Builder eliteId(ResourceLocation id) { this.eliteId = id; return this; }
        public Builder displayName(String n) { this.displayName = n; return this; }
        public Builder title(String t) { this.title = t; return this; }
        public Builder rarity(String r) { this.rarity = r; return this; }
        public Builder threatTier(ThreatTier t) { this.threatTier = t; return this; }
        public Builder targetMobType(String t) { this.targetMobType = t; return this; }
        public Builder addTag(String t) { this.tags.add(t); return this; }
        /**
         * EliteManager treats operation "add" as flat addition and any other string as a base
         * multiplier, and skips attribute names outside its fixed list; for example
         * ("generic.max_health", "add", 20) raises maximum health by 20.
         */
        public Builder addStatModifier(String attr, String op, double val) {
            this.statModifiers.add(new StatModifier(attr, op, val)); return this;
        }
        public Builder aiModifiers(AiModifiers a) { this.aiModifiers = a; return this; }
        public Builder addAbility(String abilityId, int cooldownTicks, double magnitude) {
            this.abilities.add(new AbilityRef(abilityId, cooldownTicks, magnitude)); return this;
        }
        public Builder addLootTag(String t) { this.lootTags.add(t); return this; }
        public Builder codexEntryId(String id) { this.codexEntryId = id; return this; }
        public Builder vfxRefs(VfxRefs v) { this.vfxRefs = v; return this; }
        public Builder soundRefs(SoundRefs s) { this.soundRefs = s; return this; }
        public Builder uiHints(UiHints u) { this.uiHints = u; return this; }
        /**
         * A repeated key overwrites the earlier value; EliteManager stores "elite_id" this way on
         * the combat profile it builds.
         */
        public Builder putConfig(String k, Object v) { this.config.put(k, v); return this; }

        public EliteProfile build() {
            // eliteId is mandatory because EliteManager writes it into the entity marker, uses it
            // as the profile cache key and derives attribute modifier UUIDs from it.
            if (eliteId == null) throw new IllegalStateException("eliteId is required");
            return new EliteProfile(this);
        }
    }
}
