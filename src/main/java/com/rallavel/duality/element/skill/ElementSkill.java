/*
 * Holds an elemental skill definition that ElementSkillBuilder.build() fills in through the
 * package-private constructor. The constructor rejects null identity and text fields and clamps
 * negative timing, cost, distance and damage values to zero. It also replaces null optional parts
 * with defaults, so the getters for target mode, pipeline, tags and metadata never return null.
 * Equality and hashing use only the skill ID, so two skills built with the same ID but different
 * stats compare equal.
 */
package com.rallavel.duality.element.skill;

import com.rallavel.duality.element.skill.effect.SkillEffectPipeline;
import com.rallavel.duality.element.skill.field.SkillField;
import com.rallavel.duality.element.skill.target.TargetMode;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Definition of an elemental combat/powers skill.
 * <p>
 * This class holds all metadata for an elemental skill, including timing
 * parameters (cast time, cooldown), resource costs (mana, stamina), targeting rules,
 * range, radius, and combat effects pipelines.
 * <p>
 * Instances are created via {@link ElementSkillBuilder}.
 */
public final class ElementSkill {
    /**
     * Sole key for equals and hashCode; every other field is ignored by equality.
     */
    private final ResourceLocation id;
    private final Component displayName;
    private final Component description;
    private final ResourceLocation elementId;
    private final int cooldownTicks;
    private final int castTimeTicks;
    private final double manaCost;
    private final double staminaCost;
    private final double range;
    private final double radius;
    private final double baseDamage;
    private final boolean isProjectile;
    private final boolean isInstant;
    private final boolean friendlyFire;
    private final boolean interruptible;
    private final ResourceLocation animationId;
    private final ResourceLocation soundId;
    private final ResourceLocation particleId;
    private final TargetMode targetMode;
    private final SkillEffectPipeline pipeline;
    /**
     * Read-only list that is empty when the constructor received null.
     */
    private final List<String> tags;
    /**
     * Never null; getMetadata returns m_6426_() of this tag rather than the field itself.
     */
    private final CompoundTag metadata;
    /**
     * Null whenever no field was given or the given one reported isEmpty(), which is what hasField
     * checks.
     */
    private final SkillField field;

    /**
     * Package-private so that skills come from ElementSkillBuilder, which already clamps and
     * defaults most values; repeating the checks here holds direct callers in the package to the
     * same rules.
     */
    ElementSkill(
            @Nonnull ResourceLocation id,
            @Nonnull Component displayName,
            @Nonnull Component description,
            @Nonnull ResourceLocation elementId,
            int cooldownTicks,
            int castTimeTicks,
            double manaCost,
            double staminaCost,
            double range,
            double radius,
            double baseDamage,
            boolean isProjectile,
            boolean isInstant,
            boolean friendlyFire,
            boolean interruptible,
            @Nullable ResourceLocation animationId,
            @Nullable ResourceLocation soundId,
            @Nullable ResourceLocation particleId,
            @Nullable TargetMode targetMode,
            @Nullable SkillEffectPipeline pipeline,
            @Nullable List<String> tags,
            @Nullable CompoundTag metadata,
            @Nullable SkillField field
    ) {
        this.id = Objects.requireNonNull(id, "Skill ID cannot be null");
        this.displayName = Objects.requireNonNull(displayName, "Display Name cannot be null");
        this.description = Objects.requireNonNull(description, "Description cannot be null");
        this.elementId = Objects.requireNonNull(elementId, "Element ID cannot be null");
        // Math.max floors negatives: a cooldown of -20 becomes 0 and a mana cost of -3.5 becomes
        // 0.0, while positive values pass unchanged.
        this.cooldownTicks = Math.max(0, cooldownTicks);
        this.castTimeTicks = Math.max(0, castTimeTicks);
        this.manaCost = Math.max(0.0, manaCost);
        this.staminaCost = Math.max(0.0, staminaCost);
        this.range = Math.max(0.0, range);
        this.radius = Math.max(0.0, radius);
        this.baseDamage = Math.max(0.0, baseDamage);
        this.isProjectile = isProjectile;
        this.isInstant = isInstant;
        this.friendlyFire = friendlyFire;
        this.interruptible = interruptible;
        this.animationId = animationId;
        this.soundId = soundId;
        this.particleId = particleId;
        // A null target mode falls back to SINGLE, the same default the builder starts with.
        this.targetMode = targetMode == null ? TargetMode.SINGLE : targetMode;
        // A null pipeline becomes one built from an empty effect list, so callers can use
        // getPipeline() without a null check.
        this.pipeline = pipeline == null ? new SkillEffectPipeline(Collections.emptyList()) : pipeline;
        // Collections.unmodifiableList wraps the given list as a read-only view rather than
        // copying it.
        this.tags = tags == null ? Collections.emptyList() : Collections.unmodifiableList(tags);
        // Null metadata becomes a new empty tag; otherwise the stored value is metadata.m_6426_().
        this.metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
        // An empty field is stored as null, so hasField() reports false for it as well as for a
        // missing one.
        this.field = field != null && !field.isEmpty() ? field : null;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Component getDescription() {
        return description;
    }

    public ResourceLocation getElementId() {
        return elementId;
    }

    public int getCooldownTicks() {
        return cooldownTicks;
    }

    public int getCastTimeTicks() {
        return castTimeTicks;
    }

    public double getManaCost() {
        return manaCost;
    }

    public double getStaminaCost() {
        return staminaCost;
    }

    public double getRange() {
        return range;
    }

    public double getRadius() {
        return radius;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public boolean isProjectile() {
        return isProjectile;
    }

    public boolean isInstant() {
        return isInstant;
    }

    public boolean isFriendlyFire() {
        return friendlyFire;
    }

    public boolean isInterruptible() {
        return interruptible;
    }

    /**
     * May be null, because the constructor applies no default to the animation, sound or particle
     * IDs.
     */
    public ResourceLocation getAnimationId() {
        return animationId;
    }

    public ResourceLocation getSoundId() {
        return soundId;
    }

    public ResourceLocation getParticleId() {
        return particleId;
    }

    public TargetMode getTargetMode() {
        return targetMode;
    }

    public SkillEffectPipeline getPipeline() {
        return pipeline;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Returns m_6426_() of the stored tag on each call instead of handing out the field.
     */
    public CompoundTag getMetadata() {
        return metadata.m_6426_();
    }

    @Nullable
    public SkillField getField() {
        return field;
    }

    /**
     * True only when a non-empty field was supplied at construction.
     */
    public boolean hasField() {
        return field != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ElementSkill that = (ElementSkill) o;
        // Only IDs are compared, so any skill built with the same ID equals this one whatever its
        // stats.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Hashes the ID alone to stay consistent with equals.
        return Objects.hash(id);
    }
}
