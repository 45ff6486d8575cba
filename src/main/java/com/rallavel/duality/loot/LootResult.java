/*
 * Records one generated drop: the definition it came from, the quantity and roll value chosen,
 * optional bonus flags and metadata, a reason string and a timestamp. Instances come only through
 * Builder, whose build() requires a definition. The constructor copies flags and metadata into
 * unmodifiable collections, so the built result does not change when the builder does.
 */
package com.rallavel.duality.loot;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A generated loot result — what was actually rolled.
 * Contains the definition, quantity, and any generation metadata.
 */
public class LootResult {

    private final LootDefinition definition;
    private final int quantity;
    /**
     * LootManager stores 1.0 for guaranteed drops, and for weighted ones the actual RNG roll,
     * which lies below that entry's drop threshold.
     */
    private final double rollValue;
    private final Set<String> bonusFlags;
    private final String generationReason;
    private final long generatedTime;
    private final Map<String, Object> metadata;

    private LootResult(Builder builder) {
        this.definition = builder.definition;
        this.quantity = builder.quantity;
        this.rollValue = builder.rollValue;
        this.bonusFlags = Collections.unmodifiableSet(new HashSet<>(builder.bonusFlags));
        this.generationReason = builder.generationReason;
        this.generatedTime = builder.generatedTime;
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public LootDefinition getDefinition() { return definition; }
    public int getQuantity() { return quantity; }
    public double getRollValue() { return rollValue; }
    public Set<String> getBonusFlags() { return bonusFlags; }
    public String getGenerationReason() { return generationReason; }
    public long getGeneratedTime() { return generatedTime; }

    public boolean hasBonus(String flag) { return bonusFlags.contains(flag); }

    /**
     * Returns null for an absent key or for a value that is not an instance of type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object v = metadata.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private LootDefinition definition;
        private int quantity = 1;
        private double rollValue = 0.0;
        private final Set<String> bonusFlags = new HashSet<>();
        /**
         * Empty by default; every builder use in LootManager sets a reason.
         */
        private String generationReason = "";
        /**
         * Taken when the builder is created, not when build() runs, unless generatedTime is
         * called.
         */
        private long generatedTime = System.currentTimeMillis();
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder definition(LootDefinition d) { this.definition = d; return this; }
        /**
         * Not validated; LootManager passes a value drawn from the definition's quantity range.
         */
        public Builder quantity(int q) { this.quantity = q; return this; }
        public Builder rollValue(double v) { this.rollValue = v; return this; }
        public Builder addBonusFlag(String f) { this.bonusFlags.add(f); return this; }
        public Builder generationReason(String r) { this.generationReason = r; return this; }
        public Builder generatedTime(long t) { this.generatedTime = t; return this; }
        public Builder putMetadata(String k, Object v) { this.metadata.put(k, v); return this; }

        public LootResult build() {
            if (definition == null) throw new IllegalStateException("definition is required");
            return new LootResult(this);
        }
    }
}
