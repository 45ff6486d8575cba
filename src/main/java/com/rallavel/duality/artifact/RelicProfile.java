/*
 * Holds the fixed data for one relic and exposes it through its own getters and the
 * EquipmentProfile interface. A mutable Builder gathers the values, build() rejects a missing
 * relic ID, and the constructor copies both effect lists into unmodifiable lists. Unlike an
 * artifact, a relic stores no element affinity field: getAffinity is taken from the alignment
 * weight, and getPassiveSummary returns the passive text.
 */
package com.rallavel.duality.artifact;

import com.rallavel.duality.alignment.AlignmentWeight;
import com.rallavel.duality.equipment.EquipmentProfile;
import com.rallavel.duality.equipment.effect.EquipmentEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable data record for a single Duality relic.
 *
 * <p>Each relic carries zero or more {@link EquipmentEffect} entries and a
 * descriptive passive blurb, exposed through {@link EquipmentProfile}.
 *
 * <p>Created via {@link Builder}. Pure data — no registration, no game-state mutation.
 * {@link RelicRegistry} handles indexing.
 */
public class RelicProfile implements EquipmentProfile {

    /** Registry identifier. */
    private final ResourceLocation relicId;

    private final String name;
    private final String rarity;
    /**
     * Single passive blurb, returned by getPassiveSummary with an empty-string fallback.
     */
    private final String passiveEffect;
    /**
     * Free-text source; getSource returns it as stored, while getOriginLabel prefers it over
     * origin only when it is non-empty.
     */
    private final String source;
    private final RelicOrigin origin;

    /** Divine/fallen alignment weight of this relic. Defaults to NONE. */
    private final AlignmentWeight alignmentWeight;

    /** Zero or more descriptive bullet-point effect strings. */
    private final List<String> effects;

    /** Concrete passive effects this relic grants. */
    private final List<EquipmentEffect> equipmentEffects;

    private RelicProfile(Builder builder) {
        this.relicId         = builder.relicId;
        this.name            = builder.name;
        this.rarity          = builder.rarity;
        this.passiveEffect   = builder.passiveEffect;
        this.source          = builder.source;
        this.origin          = builder.origin;
        this.alignmentWeight = builder.alignmentWeight;
        this.effects         = Collections.unmodifiableList(new ArrayList<>(builder.effects));
        // Copying before wrapping keeps this relic's lists fixed even if the builder gains more
        // effects afterward or is reused.
        this.equipmentEffects = Collections.unmodifiableList(new ArrayList<>(builder.equipmentEffects));
    }

    // ------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------

    public ResourceLocation getRelicId()    { return relicId; }
    public String getName()                 { return name; }
    @Override public String getRarity()     { return rarity; }
    public String getPassiveEffect()        { return passiveEffect; }
    /**
     * Unlike getOriginLabel, this has no null fallback, so it can return null if the builder was
     * given null.
     */
    public String getSource()               { return source; }
    public RelicOrigin getOrigin()          { return origin; }

    /** Raw descriptive bullet-point effect strings. */
    @Override
    public List<String> getEffects()       { return effects; }

    // ------------------------------------------------------------------
    // EquipmentProfile interface implementation
    // ------------------------------------------------------------------

    @Override
    @Nonnull
    public ResourceLocation getEquipmentId() {
        return relicId;
    }

    @Override
    @Nonnull
    public String getDisplayName() {
        // Returned as stored; the builder default "Unknown Relic" applies only when name() is
        // never called.
        return name;
    }

    @Override
    @Nonnull
    public List<EquipmentEffect> getEquipmentEffects() {
        return equipmentEffects;
    }

    @Override
    @Nonnull
    public String getOriginLabel() {
        // A non-empty source overrides the enum: source "" with origin SPECIAL gives "Special",
        // and a relic built with defaults gets "Boss Drop".
        if (source != null && !source.isEmpty()) return source;
        if (origin == null) return "";
        return switch (origin) {
            case BOSS    -> "Boss Drop";
            case DUNGEON -> "Dungeon Loot";
            case SPECIAL -> "Special";
        };
    }

    @Override
    @Nonnull
    public String getAffinity() {
        // Goes through alignmentWeight() rather than the field, so a null weight is read as NONE
        // before its affinity token is taken.
        return alignmentWeight().affinityToken();
    }

    @Override
    @Nonnull
    public AlignmentWeight alignmentWeight() {
        return alignmentWeight == null ? AlignmentWeight.NONE : alignmentWeight;
    }

    @Override
    @Nonnull
    public String getPassiveSummary() {
        // Null only when passiveEffect(null) was called, since the builder default is empty.
        return passiveEffect == null ? "" : passiveEffect;
    }

    // ------------------------------------------------------------------
    // Builder
    // ------------------------------------------------------------------

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same pattern as the artifact builder but with relic defaults: rarity "EPIC", origin BOSS and
     * name "Unknown Relic". Only relicId has no default.
     */
    public static class Builder {
        private ResourceLocation relicId;
        private String name           = "Unknown Relic";
        private String rarity         = "EPIC";
        private String passiveEffect  = "";
        private String source         = "";
        private RelicOrigin origin    = RelicOrigin.BOSS;
        private AlignmentWeight alignmentWeight = AlignmentWeight.NONE;
        private final List<String> effects = new ArrayList<>();
        private final List<EquipmentEffect> equipmentEffects = new ArrayList<>();

        public Builder relicId(ResourceLocation id)    { this.relicId = id; return this; }
        public Builder name(String n)                  { this.name = n; return this; }
        public Builder rarity(String r)                { this.rarity = r; return this; }
        public Builder passiveEffect(String e)         { this.passiveEffect = e; return this; }
        public Builder source(String s)                { this.source = s; return this; }
        public Builder origin(RelicOrigin o)           { this.origin = o; return this; }

        /** Sets the divine/fallen alignment weight. Defaults to NONE if not called. */
        public Builder alignmentWeight(AlignmentWeight w) {
            this.alignmentWeight = w; return this;
        }

        /**
         * Appends in call order and keeps duplicates; getEffects preserves that order.
         */
        public Builder addEffect(String e) {
            this.effects.add(e);
            return this;
        }

        public Builder addEquipmentEffect(EquipmentEffect e) {
            this.equipmentEffects.add(e);
            return this;
        }

        public RelicProfile build() {
            // Only the ID is checked; a null name or rarity passes through to the getters
            // unchanged.
            if (relicId == null) throw new IllegalStateException("relicId is required");
            return new RelicProfile(this);
        }
    }
}
