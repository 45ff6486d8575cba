/*
 * Holds the fixed data for one artifact and exposes it both through its own getters and through
 * the EquipmentProfile interface. A mutable Builder collects the values, build() checks that the
 * ID is non-null, and the constructor copies them into final fields, copying both effect lists and
 * wrapping them as unmodifiable. Several interface getters substitute fallbacks when a field is
 * null. getOriginLabel derives a display label from the free-text source or, failing that, from
 * the origin enum.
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
 * Immutable data record for a single Duality artifact.
 *
 * <p>Created via {@link Builder}. Pure data — no registration, no game-state mutation.
 * {@link ArtifactRegistry} handles indexing.
 */
public class ArtifactProfile implements EquipmentProfile {

    /**
     * Registry identifier.
     */
    private final ResourceLocation artifactId;

    /**
     * Name shown to players; it defaults to "Unknown Artifact" and is returned as stored, with no
     * null fallback.
     */
    private final String displayName;
    private final String rarity;
    private final String description;
    private final String elementAffinity;
    /**
     * Free-text effect lines for display, independent of equipmentEffects, so the two lists need
     * not match in length or order.
     */
    private final List<String> effects;

    /**
     * Concrete passive effects this artifact grants when equipped.
     */
    private final List<EquipmentEffect> equipmentEffects;

    private final ArtifactOrigin origin;
    /**
     * Optional free-text source; when non-empty it overrides the origin-derived label in
     * getOriginLabel.
     */
    private final String source;

    /** Divine/fallen alignment weight of this artifact. Defaults to NONE. */
    private final AlignmentWeight alignmentWeight;

    /** Cursed aspect description. Empty string means this artifact carries no curse. */
    private final String curse;

    private ArtifactProfile(Builder builder) {
        this.artifactId      = builder.artifactId;
        this.displayName     = builder.displayName;
        this.rarity          = builder.rarity;
        this.description     = builder.description;
        this.elementAffinity = builder.elementAffinity;
        // Copies the builder's list before wrapping it, so effects added to the builder after
        // build() never appear in this profile, and callers cannot change the returned list.
        this.effects         = Collections.unmodifiableList(new ArrayList<>(builder.effects));
        this.equipmentEffects = Collections.unmodifiableList(new ArrayList<>(builder.equipmentEffects));
        this.origin          = builder.origin;
        this.source          = builder.source;
        this.alignmentWeight = builder.alignmentWeight;
        this.curse           = builder.curse;
    }

    // ------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------

    public ResourceLocation getArtifactId() { return artifactId; }
    @Override public String getRarity()     { return rarity; }
    public String getElementAffinity()      { return elementAffinity; }

    /** Raw descriptive bullet-point effect strings. */
    @Override
    public List<String> getEffects()    { return effects; }

    public ArtifactOrigin getOrigin()  { return origin; }

    /** Human-readable source string. May be empty. */
    public String getSource()          { return source == null ? "" : source; }

    /** Cursed aspect description. Empty string when this artifact has no curse. */
    @Override
    @Nonnull
    public String getCurse() {
        return curse == null ? "" : curse;
    }

    // ------------------------------------------------------------------
    // EquipmentProfile interface implementation
    // ------------------------------------------------------------------

    @Override
    @Nonnull
    public ResourceLocation getEquipmentId() {
        return artifactId;
    }

    @Override
    @Nonnull
    public String getDisplayName() {
        return displayName;
    }

    @Override
    @Nonnull
    public List<EquipmentEffect> getEquipmentEffects() {
        return equipmentEffects;
    }

    @Override
    @Nonnull
    public String getDescription() {
        // Null only if the builder was given null explicitly, since its default is the empty
        // string.
        return description == null ? "" : description;
    }

    @Override
    @Nonnull
    public String getAffinity() {
        // Falls back to "neutral", the same value the builder uses by default, so passing null to
        // elementAffinity behaves like never calling it.
        return elementAffinity == null ? "neutral" : elementAffinity;
    }

    @Override
    @Nonnull
    public AlignmentWeight alignmentWeight() {
        return alignmentWeight == null ? AlignmentWeight.NONE : alignmentWeight;
    }

    @Override
    @Nonnull
    public String getOriginLabel() {
        // A non-empty source wins: with source "Forest shrine" the label is that text, and with
        // source "" and origin DUNGEON it is "Dungeon Loot". A profile built with all defaults
        // gets "Crafted".
        if (source != null && !source.isEmpty()) return source;
        if (origin == null) return "";
        return switch (origin) {
            case CRAFTED -> "Crafted";
            case DUNGEON -> "Dungeon Loot";
            case BOSS    -> "Boss Drop";
        };
    }

    @Override
    @Nonnull
    public String getPassiveSummary() {
        // Artifacts have no passive blurb, so this is always the empty string.
        return "";
    }

    /** Returns true if this artifact carries a curse. */
    public boolean hasCurse() {
        // Same emptiness test that getCurse relies on: a null curse and an empty curse both count
        // as uncursed.
        return curse != null && !curse.isEmpty();
    }

    // ------------------------------------------------------------------
    // Builder
    // ------------------------------------------------------------------

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every field except artifactId starts with a default, so only artifactId must be set before
     * build(). Setters return this for chaining and overwrite the value on repeated calls.
     */
    public static class Builder {
        private ResourceLocation artifactId;
        private String displayName      = "Unknown Artifact";
        private String rarity           = "RARE";
        private String description      = "";
        private String elementAffinity  = "neutral";
        private final List<String> effects = new ArrayList<>();
        private final List<EquipmentEffect> equipmentEffects = new ArrayList<>();
        private ArtifactOrigin origin    = ArtifactOrigin.CRAFTED;
        private String source           = "";
        private AlignmentWeight alignmentWeight = AlignmentWeight.NONE;
        private String curse            = "";

        public Builder artifactId(ResourceLocation id) { this.artifactId = id; return this; }
        public Builder displayName(String n)           { this.displayName = n; return this; }
        public Builder rarity(String r)                { this.rarity = r; return this; }

        public Builder description(String d) {
            this.description = d;
            return this;
        }

        public Builder elementAffinity(String e)       { this.elementAffinity = e; return this; }
        /**
         * Appends, so repeated or duplicate lines are all kept in call order.
         */
        public Builder addEffect(String e)             { this.effects.add(e); return this; }

        public Builder addEquipmentEffect(EquipmentEffect e) {
            this.equipmentEffects.add(e);
            return this;
        }

        public Builder origin(ArtifactOrigin o)        { this.origin = o; return this; }
        public Builder source(String s)                { this.source = s; return this; }

        /** Sets the divine/fallen alignment weight. Defaults to NONE if not called. */
        public Builder alignmentWeight(AlignmentWeight w) {
            this.alignmentWeight = w; return this;
        }

        /** Sets the cursed aspect description. Pass an empty string (or never call) for uncursed items. */
        public Builder curse(String c) {
            this.curse = c; return this;
        }

        public ArtifactProfile build() {
            // Only the ID is validated. The builder can be reused, and each build() yields a
            // profile with its own copies of the effect lists.
            if (artifactId == null) throw new IllegalStateException("artifactId is required");
            return new ArtifactProfile(this);
        }
    }
}
