/*
 * Holds one immutable loot entry: its identity, rarity tier and category, the weight and quantity
 * range used when rolling it, flags for guaranteed or first-kill drops, and the requirements a
 * loot context must meet. Instances come only from Builder.build(), which rejects a missing id.
 * The private constructor copies the builder's tag set and both maps into unmodifiable
 * collections, so later changes to a reused builder never reach definitions already built. Extra
 * conditions and metadata are read back by key with a type check rather than through dedicated
 * getters.
 */
package com.rallavel.duality.loot;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Defines a single loot entry: what it is, when it drops, and what
 * conditions gate it. Immutable after construction.
 */
public class LootDefinition {

    private final ResourceLocation lootId;
    private final String displayName;
    private final LootTier tier;
    private final LootType type;
    /**
     * Relative, not absolute: LootManager divides it by the summed weight of every weighted
     * candidate that passed conditions, so with weights 1 and 3 the chances are 0.25 and 0.75.
     */
    private final double weight;
    /**
     * Inclusive range. Callers must keep min ≤ max, because LootManager passes max - min + 1 to
     * Random.nextInt, which throws when that bound is zero or less.
     */
    private final int minQuantity;
    private final int maxQuantity;
    private final boolean guaranteed;
    private final boolean firstKillOnly;

    // Condition requirements
    private final Set<String> requiredBossTags;
    private final ThreatTier requiredThreat;
    private final String requiredEncounterResult;
    /**
     * Zero means no requirement: LootManager enforces it only when it is above zero.
     */
    private final int requiredAffinity;
    private final ResourceLocation requiredWorldEvent;

    // Extra conditions (generic)
    private final Map<String, Object> conditions;

    // Extensible metadata
    private final Map<String, Object> metadata;

    private LootDefinition(Builder builder) {
        this.lootId = builder.lootId;
        this.displayName = builder.displayName;
        this.tier = builder.tier;
        this.type = builder.type;
        this.weight = builder.weight;
        this.minQuantity = builder.minQuantity;
        this.maxQuantity = builder.maxQuantity;
        this.guaranteed = builder.guaranteed;
        this.firstKillOnly = builder.firstKillOnly;
        // Copying before wrapping matters: wrapping the builder's own set would let further
        // addRequiredBossTag calls on the same builder change this definition.
        this.requiredBossTags = Collections.unmodifiableSet(new HashSet<>(builder.requiredBossTags));
        this.requiredThreat = builder.requiredThreat;
        this.requiredEncounterResult = builder.requiredEncounterResult;
        this.requiredAffinity = builder.requiredAffinity;
        this.requiredWorldEvent = builder.requiredWorldEvent;
        this.conditions = Collections.unmodifiableMap(new HashMap<>(builder.conditions));
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public ResourceLocation getLootId() { return lootId; }
    public String getDisplayName() { return displayName; }
    public LootTier getTier() { return tier; }
    public LootType getType() { return type; }
    public double getWeight() { return weight; }
    public int getMinQuantity() { return minQuantity; }
    public int getMaxQuantity() { return maxQuantity; }
    public boolean isGuaranteed() { return guaranteed; }
    public boolean isFirstKillOnly() { return firstKillOnly; }
    /**
     * Returns the unmodifiable copy, so callers get UnsupportedOperationException if they try to
     * add or remove tags.
     */
    public Set<String> getRequiredBossTags() { return requiredBossTags; }
    public ThreatTier getRequiredThreat() { return requiredThreat; }
    public String getRequiredEncounterResult() { return requiredEncounterResult; }
    public int getRequiredAffinity() { return requiredAffinity; }
    public ResourceLocation getRequiredWorldEvent() { return requiredWorldEvent; }

    @SuppressWarnings("unchecked")
    public <T> T getCondition(String key, Class<T> type) {
        Object v = conditions.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object v = metadata.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    // ======================== BUILDER ========================

    public static Builder builder() { return new Builder(); }

    /**
     * Setters return this for chaining and validate nothing. build() checks only that lootId is
     * set, so the defaults give an ordinary ITEM with weight 1, quantity 1, no requirements and no
     * guarantee.
     */
    public static class Builder {
        private ResourceLocation lootId;
        private String displayName = "Unknown Loot";
        private LootTier tier = LootTier.ORDINARY;
        private LootType type = LootType.ITEM;
        private double weight = 1.0;
        private int minQuantity = 1;
        private int maxQuantity = 1;
        private boolean guaranteed = false;
        private boolean firstKillOnly = false;
        private final Set<String> requiredBossTags = new HashSet<>();
        private ThreatTier requiredThreat = null;
        private String requiredEncounterResult = null;
        private int requiredAffinity = 0;
        private ResourceLocation requiredWorldEvent = null;
        private final Map<String, Object> conditions = new HashMap<>();
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder lootId(ResourceLocation id) { this.lootId = id; return this; }
        public Builder displayName(String n) { this.displayName = n; return this; }
        public Builder tier(LootTier t) { this.tier = t; return this; }
        public Builder type(LootType t) { this.type = t; return this; }
        public Builder weight(double w) { this.weight = w; return this; }
        public Builder minQuantity(int q) { this.minQuantity = q; return this; }
        public Builder maxQuantity(int q) { this.maxQuantity = q; return this; }
        public Builder guaranteed(boolean g) { this.guaranteed = g; return this; }
        public Builder firstKillOnly(boolean f) { this.firstKillOnly = f; return this; }
        public Builder addRequiredBossTag(String t) { this.requiredBossTags.add(t); return this; }
        public Builder requiredThreat(ThreatTier t) { this.requiredThreat = t; return this; }
        public Builder requiredEncounterResult(String r) { this.requiredEncounterResult = r; return this; }
        public Builder requiredAffinity(int a) { this.requiredAffinity = a; return this; }
        public Builder requiredWorldEvent(ResourceLocation e) { this.requiredWorldEvent = e; return this; }

        /**
         * A later put with the same key replaces the earlier value. A null value is stored too,
         * and getCondition then returns null for it, just as for a missing key.
         */
        public Builder putCondition(String k, Object v) { this.conditions.put(k, v); return this; }
        public Builder putMetadata(String k, Object v) { this.metadata.put(k, v); return this; }

        public LootDefinition build() {
            if (lootId == null) throw new IllegalStateException("lootId is required");
            return new LootDefinition(this);
        }
    }
}
