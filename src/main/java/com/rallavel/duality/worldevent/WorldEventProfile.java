/*
 * Holds one data-driven world event definition as an immutable object assembled through the nested
 * Builder. Builder setters store values over preset defaults, build() rejects a missing eventId,
 * and the private constructor makes unmodifiable copies of the tag sets and config map, so one
 * builder can keep producing separate profiles. Wave, visual, sound and UI settings travel as
 * small records, and free-form settings sit in a string-keyed map read back through the typed
 * getConfig lookup.
 */
package com.rallavel.duality.worldevent;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Profile definition for a data-driven world event.
 */
public class WorldEventProfile {

    private final ResourceLocation eventId;
    private final String displayName;
    private final String eventType;
    private final int durationTicks;
    private final ThreatTier threatTier;
    /**
     * Read-only copy of the builder's tags; getTags returns this set itself, and hasTag is a plain
     * membership test, so matching is case-sensitive.
     */
    private final Set<String> tags;
    private final WaveConfig waveConfig;
    private final Set<String> lootTags;
    private final String codexEntryId;
    private final VfxRefs vfxRefs;
    private final SoundRefs soundRefs;
    private final UiHints uiHints;
    private final String triggerType;
    private final double triggerChance;
    private final int triggerIntervalTicks;
    private final double radius;
    private final String centerStrategy;
    /**
     * Extra per-event settings with Object values; read them through getConfig, which filters by
     * the requested type.
     */
    private final Map<String, Object> config;

    private WorldEventProfile(Builder builder) {
        this.eventId = builder.eventId;
        this.displayName = builder.displayName;
        this.eventType = builder.eventType;
        this.durationTicks = builder.durationTicks;
        this.threatTier = builder.threatTier;
        // Copying first means later addTag or addLootTag calls on the same builder do not reach
        // this profile, and the unmodifiable wrapper makes any mutation through the getters throw
        // UnsupportedOperationException.
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.waveConfig = builder.waveConfig;
        this.lootTags = Collections.unmodifiableSet(new HashSet<>(builder.lootTags));
        this.codexEntryId = builder.codexEntryId;
        this.vfxRefs = builder.vfxRefs;
        this.soundRefs = builder.soundRefs;
        this.uiHints = builder.uiHints;
        this.triggerType = builder.triggerType;
        this.triggerChance = builder.triggerChance;
        this.triggerIntervalTicks = builder.triggerIntervalTicks;
        this.radius = builder.radius;
        this.centerStrategy = builder.centerStrategy;
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    // === Getters ===

    public ResourceLocation getEventId() { return eventId; }
    public String getDisplayName() { return displayName; }
    public String getEventType() { return eventType; }
    public int getDurationTicks() { return durationTicks; }
    public ThreatTier getThreatTier() { return threatTier; }
    public Set<String> getTags() { return tags; }
    public WaveConfig getWaveConfig() { return waveConfig; }
    public Set<String> getLootTags() { return lootTags; }
    public String getCodexEntryId() { return codexEntryId; }
    public VfxRefs getVfxRefs() { return vfxRefs; }
    public SoundRefs getSoundRefs() { return soundRefs; }
    public UiHints getUiHints() { return uiHints; }
    public String getTriggerType() { return triggerType; }
    public double getTriggerChance() { return triggerChance; }
    public int getTriggerIntervalTicks() { return triggerIntervalTicks; }
    public double getRadius() { return radius; }
    public String getCenterStrategy() { return centerStrategy; }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T getConfig(String key, Class<T> type) {
        // Returns the stored value only when it is an instance of the requested type; a missing
        // key gives null because isInstance(null) is false, and so does a type mismatch. Example:
        // after putConfig("count", 3) the value is a boxed Integer, so getConfig("count",
        // Integer.class) returns 3 while getConfig("count", Double.class) returns null.
        Object value = config.get(key);
        if (type.isInstance(value)) {
            return (T) value;
        }
        return null;
    }

    // === Nested Records ===

    public record WaveConfig(String mobType, int mobCount, int intervalTicks, int waveCount) {
        public boolean hasWaves() {
            // True only with a positive waveCount and a non-empty mobType; the builder default
            // WaveConfig(null, 0, 0, 0) reports no waves, and so does WaveConfig("x", 5, 100, 0).
            return waveCount > 0 && mobType != null && !mobType.isEmpty();
        }
    }

    public record VfxRefs(String start, String active, String end) {}

    public record SoundRefs(String start, String active, String end) {}

    public record UiHints(String bannerText, String indicatorColor) {}

    // === Builder ===

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * No default: build() throws IllegalStateException while this is null, whereas the other
         * fields fall back to the values assigned below.
         */
        private ResourceLocation eventId;
        private String displayName = "Unknown Event";
        private String eventType = "environmental";
        private int durationTicks = 6000;
        private ThreatTier threatTier = ThreatTier.EPIC;
        private final Set<String> tags = new HashSet<>();
        private WaveConfig waveConfig = new WaveConfig(null, 0, 0, 0);
        private final Set<String> lootTags = new HashSet<>();
        private String codexEntryId;
        private VfxRefs vfxRefs = new VfxRefs("", "", "");
        private SoundRefs soundRefs = new SoundRefs("", "", "");
        private UiHints uiHints = new UiHints("", "#FFFFFF");
        private String triggerType = "reactive";
        private double triggerChance = 0.0;
        private int triggerIntervalTicks = 0;
        private double radius = 0.0;
        private String centerStrategy = "player_random";
        private final Map<String, Object> config = new HashMap<>();

        public Builder eventId(ResourceLocation id) { this.eventId = id; return this; }
        public Builder displayName(String name) { this.displayName = name; return this; }
        public Builder eventType(String type) { this.eventType = type; return this; }
        public Builder durationTicks(int duration) { this.durationTicks = duration; return this; }
        public Builder threatTier(ThreatTier tier) { this.threatTier = tier; return this; }
        /**
         * Duplicate tags collapse, so adding the same tag twice keeps one entry.
         */
        public Builder addTag(String tag) { this.tags.add(tag); return this; }
        public Builder waveConfig(WaveConfig wave) { this.waveConfig = wave; return this; }
        public Builder addLootTag(String tag) { this.lootTags.add(tag); return this; }
        public Builder codexEntryId(String id) { this.codexEntryId = id; return this; }
        public Builder vfxRefs(VfxRefs vfx) { this.vfxRefs = vfx; return this; }
        public Builder soundRefs(SoundRefs sounds) { this.soundRefs = sounds; return this; }
        public Builder uiHints(UiHints hints) { this.uiHints = hints; return this; }
        public Builder triggerType(String type) { this.triggerType = type; return this; }
        public Builder triggerChance(double chance) { this.triggerChance = chance; return this; }
        public Builder triggerIntervalTicks(int ticks) { this.triggerIntervalTicks = ticks; return this; }
        public Builder radius(double value) { this.radius = value; return this; }
        public Builder centerStrategy(String strategy) { this.centerStrategy = strategy; return this; }
        /**
         * A later call with the same key replaces the earlier value.
         */
        public Builder putConfig(String key, Object value) { this.config.put(key, value); return this; }

        /**
         * Only eventId is validated; other fields, including ones set to null through the setters,
         * pass through unchanged. Because the constructor copies the collections, calling build()
         * again after more setter calls yields a second, independent profile.
         */
        public WorldEventProfile build() {
            if (eventId == null) {
                throw new IllegalStateException("eventId is required");
            }
            return new WorldEventProfile(this);
        }
    }
}
