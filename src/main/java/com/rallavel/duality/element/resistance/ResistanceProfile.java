/*
 * Holds an immutable set of damage-modifier data for one entity or entity type: four scalar
 * multipliers, per-element resistance and vulnerability factors, immunity and reaction-blacklist
 * sets, blacklisted element pairs and a metadata tag. Instances are made only through Builder,
 * which clamps every factor to 0 through 10. The constructor puts the builder's collections into
 * new collections wrapped as unmodifiable, so later builder calls do not change a built profile.
 * toNBT and fromNBT read and write the scalar multipliers, immunities, reaction blacklist and
 * metadata. ResistanceManager multiplies the lookups here into one element multiplier.
 */
package com.rallavel.duality.element.resistance;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

public final class ResistanceProfile {

    /**
     * Built from an empty builder, so all multipliers are 1 and all sets and maps are empty.
     * ResistanceManager compares profiles against this instance by identity.
     */
    public static final ResistanceProfile DEFAULT = new Builder().build();

    private final float genericDamageMultiplier;

    private final float reactionMultiplier;

    private final float damageOverTimeMultiplier;

    private final float healingMultiplier;

    private final Map<ResourceLocation, Float> resistances;

    private final Map<ResourceLocation, Float> vulnerabilities;

    private final Set<ResourceLocation> immunities;

    private final Set<ResourceLocation> reactionBlacklist;

    private final Set<ElementPair> blacklistedPairs;

    private final CompoundTag metadata;

    private ResistanceProfile(Builder builder) {
        this.genericDamageMultiplier = builder.genericDamageMultiplier;
        this.reactionMultiplier = builder.reactionMultiplier;
        this.damageOverTimeMultiplier = builder.damageOverTimeMultiplier;
        this.healingMultiplier = builder.healingMultiplier;
        // Each collection is put into a new HashMap or HashSet before wrapping, so the builder can
        // be reused after build without affecting this profile.
        this.resistances = Collections.unmodifiableMap(new HashMap<>(builder.resistances));
        this.vulnerabilities = Collections.unmodifiableMap(new HashMap<>(builder.vulnerabilities));
        this.immunities = Collections.unmodifiableSet(new HashSet<>(builder.immunities));
        this.reactionBlacklist = Collections.unmodifiableSet(new HashSet<>(builder.reactionBlacklist));
        this.blacklistedPairs = Collections.unmodifiableSet(new HashSet<>(builder.blacklistedPairs));
        this.metadata = builder.metadata.m_6426_();
    }

    public float getGenericDamageMultiplier() {
        return genericDamageMultiplier;
    }

    public float getReactionMultiplier() {
        return reactionMultiplier;
    }

    public float getDamageOverTimeMultiplier() {
        return damageOverTimeMultiplier;
    }

    public float getHealingMultiplier() {
        return healingMultiplier;
    }

    /**
     * Elements with no entry, and a null id, return the neutral factor 1, so calculateMultiplier
     * is unaffected by them.
     */
    public float getResistance(ResourceLocation elementId) {
        if (elementId == null) return 1.0f;
        return resistances.getOrDefault(elementId, 1.0f);
    }

    public float getVulnerability(ResourceLocation elementId) {
        if (elementId == null) return 1.0f;
        return vulnerabilities.getOrDefault(elementId, 1.0f);
    }

    public boolean isImmune(ResourceLocation elementId) {
        return elementId != null && immunities.contains(elementId);
    }

    public boolean isReactionBlacklisted(ResourceLocation reactionId) {
        return reactionId != null && reactionBlacklist.contains(reactionId);
    }

    /**
     * Scans every blacklisted pair with ElementPair.matches and stops at the first match. The
     * empty-set check avoids the loop for most profiles.
     */
    public boolean isPairBlacklisted(ResourceLocation primary, ResourceLocation secondary, boolean checkReverse) {
        if (primary == null || secondary == null || blacklistedPairs.isEmpty()) {
            return false;
        }

        for (ElementPair pair : blacklistedPairs) {
            if (pair.matches(primary, secondary, checkReverse)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The collection getters return the unmodifiable views, so callers cannot change a profile
     * through them.
     */
    public Map<ResourceLocation, Float> getResistances() {
        return resistances;
    }

    public Map<ResourceLocation, Float> getVulnerabilities() {
        return vulnerabilities;
    }

    public Set<ResourceLocation> getImmunities() {
        return immunities;
    }

    public Set<ResourceLocation> getReactionBlacklist() {
        return reactionBlacklist;
    }

    public Set<ElementPair> getBlacklistedPairs() {
        return blacklistedPairs;
    }

    public CompoundTag getMetadata() {
        return metadata.m_6426_();
    }

    /**
     * Writes the four scalar multipliers, the immunity ids and reaction-blacklist ids as string
     * lists, and the metadata under the key "metadata". fromNBT reads the same keys.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();

        tag.m_128350_("genericDamageMult", genericDamageMultiplier);
        tag.m_128350_("reactionMult", reactionMultiplier);
        tag.m_128350_("dotMult", damageOverTimeMultiplier);
        tag.m_128350_("healMult", healingMultiplier);

        ListTag immunitiesList = new ListTag();
        for (ResourceLocation immunity : immunities) {
            immunitiesList.add(StringTag.m_129297_(immunity.toString()));
        }
        tag.m_128365_("immunities", immunitiesList);

        ListTag blacklistList = new ListTag();
        for (ResourceLocation blacklisted : reactionBlacklist) {
            blacklistList.add(StringTag.m_129297_(blacklisted.toString()));
        }
        tag.m_128365_("blacklist", blacklistList);

        tag.m_128365_("metadata", metadata.m_6426_());

        return tag;
    }

    /**
     * A null tag returns the DEFAULT instance itself, which setProfile treats as removal. A
     * non-null empty tag builds a new profile with the same values, and setProfile stores it
     * because the check is by identity.
     */
    public static ResistanceProfile fromNBT(CompoundTag tag) {
        if (tag == null) {
            return DEFAULT;
        }

        Builder builder = new Builder();

        // A missing key leaves the builder default of 1. A present key goes through the builder
        // setter and is clamped to 0 through 10.
        if (tag.m_128441_("genericDamageMult")) {
            builder.genericDamageMultiplier(tag.m_128457_("genericDamageMult"));
        }
        if (tag.m_128441_("reactionMult")) {
            builder.reactionMultiplier(tag.m_128457_("reactionMult"));
        }
        if (tag.m_128441_("dotMult")) {
            builder.damageOverTimeMultiplier(tag.m_128457_("dotMult"));
        }
        if (tag.m_128441_("healMult")) {
            builder.healingMultiplier(tag.m_128457_("healMult"));
        }

        // Each list is read only when the key holds the expected tag type. Its entries are read by
        // index with m_128778_ and parsed into ResourceLocation ids.
        if (tag.m_128425_("immunities", 9)) {
            ListTag immunitiesList = tag.m_128437_("immunities", 8);
            for (int i = 0; i < immunitiesList.size(); i++) {
                builder.immunity(new ResourceLocation(immunitiesList.m_128778_(i)));
            }
        }

        if (tag.m_128425_("blacklist", 9)) {
            ListTag blacklistList = tag.m_128437_("blacklist", 8);
            for (int i = 0; i < blacklistList.size(); i++) {
                builder.blacklistReaction(new ResourceLocation(blacklistList.m_128778_(i)));
            }
        }

        if (tag.m_128425_("metadata", 10)) {
            builder.metadata(tag.m_128469_("metadata"));
        }

        return builder.build();
    }

    public static class Builder {
        private float genericDamageMultiplier = 1.0f;
        private float reactionMultiplier = 1.0f;
        private float damageOverTimeMultiplier = 1.0f;
        private float healingMultiplier = 1.0f;

        private final Map<ResourceLocation, Float> resistances = new HashMap<>();
        private final Map<ResourceLocation, Float> vulnerabilities = new HashMap<>();
        private final Set<ResourceLocation> immunities = new HashSet<>();
        private final Set<ResourceLocation> reactionBlacklist = new HashSet<>();
        private final Set<ElementPair> blacklistedPairs = new HashSet<>();
        private CompoundTag metadata = new CompoundTag();

        public Builder genericDamageMultiplier(float mult) {
            // Clamping means a value of 15 is stored as 10 and -2 as 0. Later calls replace
            // earlier ones.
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
         * A second call for the same element replaces the earlier value in the map.
         */
        public Builder resistance(@Nonnull ResourceLocation elementId, float multiplier) {
            if (elementId != null) {
                resistances.put(elementId, Math.min(10.0f, Math.max(0.0f, multiplier)));
            }
            return this;
        }

        public Builder vulnerability(@Nonnull ResourceLocation elementId, float multiplier) {
            if (elementId != null) {
                vulnerabilities.put(elementId, Math.min(10.0f, Math.max(0.0f, multiplier)));
            }
            return this;
        }

        public Builder immunity(@Nonnull ResourceLocation elementId) {
            if (elementId != null) {
                immunities.add(elementId);
            }
            return this;
        }

        public Builder blacklistReaction(@Nonnull ResourceLocation reactionId) {
            if (reactionId != null) {
                reactionBlacklist.add(reactionId);
            }
            return this;
        }

        /**
         * ElementPair is a record, so pairs with equal components are equal and the set keeps one
         * of them.
         */
        public Builder blacklistPair(@Nonnull ResourceLocation primary, @Nonnull ResourceLocation secondary) {
            if (primary != null && secondary != null) {
                blacklistedPairs.add(new ElementPair(primary, secondary));
            }
            return this;
        }

        /**
         * A null argument leaves the current tag in place. Otherwise the value of m_6426_ on the
         * argument is stored.
         */
        public Builder metadata(@Nonnull CompoundTag metadata) {
            if (metadata != null) {
                this.metadata = metadata.m_6426_();
            }
            return this;
        }

        public ResistanceProfile build() {
            return new ResistanceProfile(this);
        }
    }
}
