/*
 * Records one codex subject for a player: its id, category and discovery depth, when and through
 * what it was unlocked, and optionally a related threat tier and encounter. Instances come only
 * from the nested Builder, which fills in defaults and requires an id. After that, the discovery
 * state is the one field that can change, through setState.
 */
package com.rallavel.duality.codex;

import com.rallavel.duality.threat.ThreatTier;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * A single discovered entry in the player's Codex.
 */
public class CodexEntry {

    private final String entryId;
    private final ResourceLocation category;
    /**
     * The only non-final field, so the same object can move through discovery depths without being
     * rebuilt.
     */
    private CodexDiscoveryState state;
    /**
     * Stored as given. The builder leaves it at 0 when no timestamp is set, and the unit is
     * whatever the caller supplies.
     */
    private final long unlockTimestamp;
    private final String sourceEvent;
    private final ThreatTier relatedThreatTier;
    /**
     * May be null; the builder sets it only when an encounter is given.
     */
    private final UUID relatedEncounterId;

    private CodexEntry(Builder builder) {
        this.entryId            = builder.entryId;
        this.category           = builder.category;
        this.state              = builder.state;
        this.unlockTimestamp    = builder.unlockTimestamp;
        this.sourceEvent        = builder.sourceEvent;
        this.relatedThreatTier  = builder.relatedThreatTier;
        this.relatedEncounterId = builder.relatedEncounterId;
    }

    public String getEntryId() {
        return entryId;
    }

    public ResourceLocation getCategory() {
        return category;
    }

    public CodexDiscoveryState getState() {
        return state;
    }

    public long getUnlockTimestamp() {
        return unlockTimestamp;
    }

    public String getSourceEvent() {
        return sourceEvent;
    }

    public ThreatTier getRelatedThreatTier() {
        return relatedThreatTier;
    }

    public UUID getRelatedEncounterId() {
        return relatedEncounterId;
    }

    /** Sets this entry's discovery state. */
    public void setState(CodexDiscoveryState state) {
        // Accepts any value without checks, including a shallower state, and every holder of this
        // object sees the change.
        this.state = state;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String entryId;
        /**
         * Entries built without a category land in the chronicle.
         */
        private ResourceLocation category = CodexCategory.CHRONICLE;
        private CodexDiscoveryState state = CodexDiscoveryState.UNKNOWN;
        private long unlockTimestamp;
        private String sourceEvent;
        private ThreatTier relatedThreatTier;
        private UUID relatedEncounterId;

        public Builder entryId(String entryId) {
            this.entryId = entryId;
            return this;
        }

        public Builder category(ResourceLocation category) {
            this.category = category;
            return this;
        }

        public Builder state(CodexDiscoveryState state) {
            this.state = state;
            return this;
        }

        public Builder unlockTimestamp(long timestamp) {
            this.unlockTimestamp = timestamp;
            return this;
        }

        public Builder sourceEvent(String source) {
            this.sourceEvent = source;
            return this;
        }

        public Builder relatedThreatTier(ThreatTier tier) {
            this.relatedThreatTier = tier;
            return this;
        }

        public Builder relatedEncounterId(UUID encounterId) {
            this.relatedEncounterId = encounterId;
            return this;
        }

        public CodexEntry build() {
            // Only the id is checked; every other field may stay null or at its default.
            if (entryId == null) throw new IllegalStateException("entryId is required");
            return new CodexEntry(this);
        }
    }
}
