/*
 * Holds one resistance resource's parsed values as an immutable record, filled through a nested
 * Builder. The Builder clamps every multiplier into 0 to 10 and drops null ids. It then hands its
 * own collections to the canonical constructor, which copies each one into a fresh HashMap or
 * HashSet behind an unmodifiable view. ResistanceLoader fills a Builder from JSON, calls build(),
 * validates the record and reads its accessors to assemble a ResistanceProfile.
 */
package com.rallavel.duality.element.resistance.loader;

import com.rallavel.duality.element.resistance.ElementPair;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable definition parsed from a resistance JSON resource.
 *
 * <p>This acts as the layer between the raw JSON declaration syntax
 * and the runtime profile models. It contains NO combat logic—only immutable data.</p>
 */
public record ResistanceJsonDefinition(
        @Nonnull ResourceLocation id,
        @Nonnull ResourceLocation entityType,
        @Nonnull Map<ResourceLocation, Float> elementMultipliers,
        @Nonnull Map<ResourceLocation, Float> vulnerabilities,
        @Nonnull Set<ResourceLocation> immunities,
        @Nonnull Set<ResourceLocation> blockedReactions,
        @Nonnull Set<ElementPair> blockedPairs,
        float genericDamageMultiplier,
        float reactionMultiplier,
        float damageOverTimeMultiplier,
        float healingMultiplier,
        @Nonnull CompoundTag metadata
) {
    /**
     * Runs on every construction, including build(). A null id or entityType throws a
     * NullPointerException naming the field. The four collections must also be non-null, because
     * copying a null map or set throws.
     */
    public ResistanceJsonDefinition {
        Objects.requireNonNull(id, "ID cannot be null in ResistanceJsonDefinition");
        Objects.requireNonNull(entityType, "EntityType cannot be null in ResistanceJsonDefinition");
        // Because the collection is copied before it is wrapped, later puts on the Builder's maps
        // and sets never reach an already built record.
        elementMultipliers = Collections.unmodifiableMap(new HashMap<>(elementMultipliers));
        vulnerabilities = Collections.unmodifiableMap(new HashMap<>(vulnerabilities));
        immunities = Collections.unmodifiableSet(new HashSet<>(immunities));
        blockedReactions = Collections.unmodifiableSet(new HashSet<>(blockedReactions));
        blockedPairs = Collections.unmodifiableSet(new HashSet<>(blockedPairs));
        // A null tag becomes an empty CompoundTag; otherwise the stored tag is the result of
        // m_6426_ on the argument.
        metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
    }

    /**
     * Overrides the generated accessor, so each call returns m_6426_ of the stored tag rather than
     * the field itself.
     */
    public CompoundTag metadata() {
        return metadata.m_6426_();
    }

    /**
     * Unset float multipliers stay at 1.0 and unset collections stay empty, so a JSON object
     * holding only entityType still builds a full record.
     */
    public static class Builder {
        private final ResourceLocation id;
        private final ResourceLocation entityType;
        private final Map<ResourceLocation, Float> elementMultipliers = new HashMap<>();
        private final Map<ResourceLocation, Float> vulnerabilities = new HashMap<>();
        private final Set<ResourceLocation> immunities = new HashSet<>();
        private final Set<ResourceLocation> blockedReactions = new HashSet<>();
        private final Set<ElementPair> blockedPairs = new HashSet<>();
        private float genericDamageMultiplier = 1.0f;
        private float reactionMultiplier = 1.0f;
        private float damageOverTimeMultiplier = 1.0f;
        private float healingMultiplier = 1.0f;
        private CompoundTag metadata = new CompoundTag();

        /**
         * Neither argument is checked here; a null id or entityType only fails when build()
         * reaches the record constructor.
         */
        public Builder(@Nonnull ResourceLocation id, @Nonnull ResourceLocation entityType) {
            this.id = id;
            this.entityType = entityType;
        }

        /**
         * Clamps into 0 to 10 before storing, so 12.5 becomes 10.0 and -0.3 becomes 0.0. A
         * repeated element id replaces the earlier value, so the last call wins, and a null id is
         * ignored.
         */
        public Builder resistance(ResourceLocation elementId, float mult) {
            if (elementId != null) {
                elementMultipliers.put(elementId, Math.min(10.0f, Math.max(0.0f, mult)));
            }
            return this;
        }

        /**
         * Uses the same clamping and last-call-wins rule as resistance, but writes to a separate
         * map, so one element may appear in both.
         */
        public Builder vulnerability(ResourceLocation elementId, float mult) {
            if (elementId != null) {
                vulnerabilities.put(elementId, Math.min(10.0f, Math.max(0.0f, mult)));
            }
            return this;
        }

        public Builder immunity(ResourceLocation id) {
            if (id != null) {
                immunities.add(id);
            }
            return this;
        }

        public Builder blockedReaction(ResourceLocation reactionId) {
            if (reactionId != null) {
                blockedReactions.add(reactionId);
            }
            return this;
        }

        /**
         * The pair is added only when both ids are non-null; a pair with one null side is dropped
         * without notice.
         */
        public Builder blockedPair(ResourceLocation primary, ResourceLocation secondary) {
            if (primary != null && secondary != null) {
                blockedPairs.add(new ElementPair(primary, secondary));
            }
            return this;
        }

        /**
         * All four scalar setters clamp the same way: 0.5 stays 0.5 and 25 becomes 10.
         */
        public Builder genericDamageMultiplier(float mult) {
            this.genericDamageMultiplier = Math.min(10.0f, Math.max(0.0f, mult));
            return this;
        }

        public Builder reactionMultiplier(float mult) {
            this.reactionMultiplier = Math.min(10.0f, Math.max(0.0f, mult));
            return this;
        }

        public Builder damageOverTimeMultiplier(float mult) {
            this.damageOverTimeMultiplier = Math.min(10.0f, Math.max(0.0f, mult));
            return this;
        }

        public Builder healingMultiplier(float mult) {
            this.healingMultiplier = Math.min(10.0f, Math.max(0.0f, mult));
            return this;
        }

        /**
         * A null tag leaves the current one in place (initially empty) instead of clearing it.
         */
        public Builder metadata(CompoundTag metadata) {
            if (metadata != null) {
                this.metadata = metadata.m_6426_();
            }
            return this;
        }

        public ResistanceJsonDefinition build() {
            return new ResistanceJsonDefinition(
                    id,
                    entityType,
                    elementMultipliers,
                    vulnerabilities,
                    immunities,
                    blockedReactions,
                    blockedPairs,
                    genericDamageMultiplier,
                    reactionMultiplier,
                    damageOverTimeMultiplier,
                    healingMultiplier,
                    metadata
            );
        }
    }
}
