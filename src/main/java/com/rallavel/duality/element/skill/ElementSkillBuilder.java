/*
 * Collects skill settings through chainable setters that each return this builder, then build()
 * passes them to the ElementSkill constructor. The defaults give an instant, interruptible,
 * single-target skill with range 10 and no costs. The display name and description start as
 * literal text made from the ID path. Numeric setters clamp negatives to zero, and castTimeTicks
 * and instant overwrite each other's state, so the later call wins. build() fails unless elementId
 * was set, and the effect and tag lists build up across calls until they are handed over at build
 * time.
 */
package com.rallavel.duality.element.skill;

import com.rallavel.duality.element.skill.effect.SkillEffect;
import com.rallavel.duality.element.skill.effect.SkillEffectPipeline;
import com.rallavel.duality.element.skill.field.SkillField;
import com.rallavel.duality.element.skill.target.TargetMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Fluent builder for constructing and validating {@link ElementSkill} definitions.
 */
public final class ElementSkillBuilder {
    /**
     * Fixed at construction and the only value the constructor requires.
     */
    private final ResourceLocation id;
    private Component displayName;
    private Component description;
    /**
     * Has no default, so build() throws while it is still null.
     */
    private ResourceLocation elementId;
    private int cooldownTicks = 0;
    private int castTimeTicks = 0;
    private double manaCost = 0.0;
    private double staminaCost = 0.0;
    /**
     * Used when range() is never called; radius, by contrast, starts at zero.
     */
    private double range = 10.0;
    private double radius = 0.0;
    private double baseDamage = 0.0;
    private boolean isProjectile = false;
    /**
     * Starts true to match the zero default cast time; castTimeTicks and instant keep the two in
     * step.
     */
    private boolean isInstant = true;
    private boolean friendlyFire = false;
    private boolean interruptible = true;
    private ResourceLocation animationId;
    private ResourceLocation soundId;
    private ResourceLocation particleId;
    private TargetMode targetMode = TargetMode.SINGLE;
    /**
     * Grows with each addEffect call; build() wraps its current contents in a SkillEffectPipeline.
     */
    private final List<SkillEffect> effects = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private CompoundTag metadata = new CompoundTag();
    private SkillField field;

    /**
     * Instantiates a new Element Skill builder with the given resource ID.
     *
     * @param id The unique ID for the skill.
     */
    public ElementSkillBuilder(@Nonnull ResourceLocation id) {
        this.id = Objects.requireNonNull(id, "Skill ID cannot be null");
        // Defaults here mean build() never passes a null name or description; displayName() and
        // description() replace them.
        this.displayName = Component.m_237113_(id.m_135815_());
        this.description = Component.m_237113_("Elemental Skill " + id.m_135815_());
    }

    public ElementSkillBuilder displayName(@Nonnull Component displayName) {
        this.displayName = Objects.requireNonNull(displayName);
        return this;
    }

    public ElementSkillBuilder description(@Nonnull Component description) {
        this.description = Objects.requireNonNull(description);
        return this;
    }

    public ElementSkillBuilder elementId(@Nonnull ResourceLocation elementId) {
        this.elementId = Objects.requireNonNull(elementId);
        return this;
    }

    public ElementSkillBuilder cooldownTicks(int cooldownTicks) {
        this.cooldownTicks = Math.max(0, cooldownTicks);
        return this;
    }

    public ElementSkillBuilder castTimeTicks(int castTimeTicks) {
        // For example, castTimeTicks(20) stores 20 and marks the skill non-instant, while
        // castTimeTicks(-5) stores 0 and leaves it instant, since the flag is tested against the
        // raw argument.
        this.castTimeTicks = Math.max(0, castTimeTicks);
        // If castTime is > 0, it's not instant
        this.isInstant = castTimeTicks <= 0;
        return this;
    }

    public ElementSkillBuilder manaCost(double manaCost) {
        this.manaCost = Math.max(0.0, manaCost);
        return this;
    }

    public ElementSkillBuilder staminaCost(double staminaCost) {
        this.staminaCost = Math.max(0.0, staminaCost);
        return this;
    }

    public ElementSkillBuilder range(double range) {
        this.range = Math.max(0.0, range);
        return this;
    }

    public ElementSkillBuilder radius(double radius) {
        this.radius = Math.max(0.0, radius);
        return this;
    }

    public ElementSkillBuilder baseDamage(double baseDamage) {
        this.baseDamage = Math.max(0.0, baseDamage);
        return this;
    }

    public ElementSkillBuilder projectile(boolean isProjectile) {
        this.isProjectile = isProjectile;
        return this;
    }

    public ElementSkillBuilder instant(boolean isInstant) {
        this.isInstant = isInstant;
        // instant(true) zeroes any cast time set earlier, but instant(false) keeps the current
        // cast time, so a skill can end up non-instant with zero cast time; a later
        // castTimeTicks(20) makes it non-instant again.
        if (isInstant) {
            this.castTimeTicks = 0;
        }
        return this;
    }

    public ElementSkillBuilder friendlyFire(boolean friendlyFire) {
        this.friendlyFire = friendlyFire;
        return this;
    }

    public ElementSkillBuilder interruptible(boolean interruptible) {
        this.interruptible = interruptible;
        return this;
    }

    public ElementSkillBuilder animationId(@Nullable ResourceLocation animationId) {
        this.animationId = animationId;
        return this;
    }

    public ElementSkillBuilder soundId(@Nullable ResourceLocation soundId) {
        this.soundId = soundId;
        return this;
    }

    public ElementSkillBuilder particleId(@Nullable ResourceLocation particleId) {
        this.particleId = particleId;
        return this;
    }

    public ElementSkillBuilder targetMode(@Nonnull TargetMode targetMode) {
        this.targetMode = Objects.requireNonNull(targetMode);
        return this;
    }

    public ElementSkillBuilder addEffect(@Nonnull SkillEffect effect) {
        // Null effects are skipped rather than added.
        if (effect != null) {
            this.effects.add(effect);
        }
        return this;
    }

    public ElementSkillBuilder addTag(@Nonnull String tag) {
        // Null, empty and whitespace-only tags are dropped.
        if (tag != null && !tag.isBlank()) {
            this.tags.add(tag);
        }
        return this;
    }

    public ElementSkillBuilder metadata(@Nullable CompoundTag metadata) {
        // Null resets to a new empty tag; otherwise the stored value is metadata.m_6426_().
        this.metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
        return this;
    }

    public ElementSkillBuilder field(@Nullable SkillField field) {
        // Stored as given; the ElementSkill constructor drops it if it reports empty.
        this.field = field;
        return this;
    }

    /**
     * Builds the {@link ElementSkill} with pre-configured effects and options.
     *
     * @return The configured Element Skill.
     * @throws IllegalStateException if required properties like elementId are missing.
     */
    public ElementSkill build() {
        // The only check at build time, because every other required value already has a default.
        if (this.elementId == null) {
            throw new IllegalStateException("Element ID must be set on ElementSkillBuilder for skill: " + id);
        }

        // A new pipeline is created from the current effects list on every call to build().
        SkillEffectPipeline pipeline = new SkillEffectPipeline(effects);

        return new ElementSkill(
                id,
                displayName,
                description,
                elementId,
                cooldownTicks,
                castTimeTicks,
                manaCost,
                staminaCost,
                range,
                radius,
                baseDamage,
                isProjectile,
                isInstant,
                friendlyFire,
                interruptible,
                animationId,
                soundId,
                particleId,
                targetMode,
                pipeline,
                tags,
                metadata,
                field
        );
    }
}
