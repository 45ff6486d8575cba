/*
 * Holds one projectile's fixed settings: motion, collision, optional particle and sound resources,
 * render type, tags and a metadata tag. Only the package-private constructor sets values, and it
 * normalizes them as it goes: required references are null-checked, numeric settings are clamped
 * to minimums or ranges, and absent tags and metadata become empty values. Each getter returns its
 * field directly, except getMetadata.
 */
package com.rallavel.duality.element.projectile;

import com.rallavel.duality.element.projectile.client.ProjectileRenderType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Data-driven definition for skill projectile behavior.
 * Includes kinematics, collision, aesthetics, and specialized mechanics (e.g., homing).
 *
 * <p>This object acts as a blueprint for {@link SkillProjectile} entities, describing
 * projectile physics and visual styles.</p>
 */
public final class ProjectileDefinition
{

    private final ResourceLocation id;
    private final Component displayName;
    /**
     * Never below 0.1 once built, so an input of 0 or -3 is stored as 0.1.
     */
    private final double speed;
    private final double gravity;
    private final double drag;
    /**
     * At least 1 once built, so a zero or negative input becomes 1.
     */
    private final int lifetime;
    private final float hitboxSize;

    private final int pierce;
    private final int ricochet;
    /**
     * Never negative once built, so a homing strength of -2 is stored as 0.0.
     */
    private final double homingStrength;

    private final MovementType movementType;

    // Nullable resources for specialized rendering or sound effects
    private final ResourceLocation trailParticle;
    private final ResourceLocation impactParticle;
    private final ResourceLocation travelSound;
    private final ResourceLocation impactSound;

    private final ProjectileRenderType renderType;

    /**
     * Wraps the caller's list without copying it, so the caller's later edits to that list still
     * show through here.
     */
    private final List<String> tags;
    private final CompoundTag metadata;

    /**
     * Package-private constructor.
     * Clamps numeric values into valid ranges and copies the metadata tag.
     */
    ProjectileDefinition(
            @Nonnull ResourceLocation id, @Nonnull Component displayName, double speed, double gravity, double drag,
            int lifetime, float hitboxSize, int pierce, int ricochet, double homingStrength,
            @Nonnull MovementType movementType, @Nullable ResourceLocation trailParticle,
            @Nullable ResourceLocation impactParticle, @Nullable ResourceLocation travelSound,
            @Nullable ResourceLocation impactSound, @Nonnull ProjectileRenderType renderType,
            @Nullable List<String> tags, @Nullable CompoundTag metadata)
    {

        // Each requireNonNull throws NullPointerException with its message, so construction fails
        // before the object can be used.
        this.id = Objects.requireNonNull(id, "Projectile ID cannot be null");
        this.displayName = Objects.requireNonNull(displayName, "Display Name cannot be null");
        
        // Clamp values to prevent illegal states
        this.speed = Math.max(0.1, speed);
        // Gravity is stored as given, without clamping, so negative values are accepted.
        this.gravity = gravity;
        // Kept within 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.drag = Math.max(0.0, Math.min(1.0, drag));
        this.lifetime = Math.max(1, lifetime);
        // A hitbox of 0 or less is raised to 0.1f.
        this.hitboxSize = Math.max(0.1f, hitboxSize);

        // Negative pierce or ricochet counts become 0.
        this.pierce = Math.max(0, pierce);
        this.ricochet = Math.max(0, ricochet);
        this.homingStrength = Math.max(0.0, homingStrength);

        this.movementType = Objects.requireNonNull(movementType, "Movement type cannot be null");
        this.trailParticle = trailParticle;
        this.impactParticle = impactParticle;
        this.travelSound = travelSound;
        this.impactSound = impactSound;
        this.renderType = Objects.requireNonNull(renderType, "Render type cannot be null");

        // Tags are exposed as an unmodifiable view; metadata is copied
        this.tags = tags == null ? Collections.emptyList() : Collections.unmodifiableList(tags);
        // A null metadata argument becomes a new empty CompoundTag, so the field is never null.
        this.metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
    }

    public ResourceLocation getId()
    {
        return id;
    }

    public Component getDisplayName()
    {
        return displayName;
    }

    public double getSpeed()
    {
        return speed;
    }

    public double getGravity()
    {
        return gravity;
    }

    public double getDrag()
    {
        return drag;
    }

    public int getLifetime()
    {
        return lifetime;
    }

    public float getHitboxSize()
    {
        return hitboxSize;
    }

    public int getPierce()
    {
        return pierce;
    }

    public int getRicochet()
    {
        return ricochet;
    }

    public double getHomingStrength()
    {
        return homingStrength;
    }

    public MovementType getMovementType()
    {
        return movementType;
    }

    public ResourceLocation getTrailParticle()
    {
        // This getter and the three after it may return null, so callers must check before using
        // the resource.
        return trailParticle;
    }

    public ResourceLocation getImpactParticle()
    {
        return impactParticle;
    }

    public ResourceLocation getTravelSound()
    {
        return travelSound;
    }

    public ResourceLocation getImpactSound()
    {
        return impactSound;
    }

    public ProjectileRenderType getRenderType()
    {
        return renderType;
    }

    public List<String> getTags()
    {
        // The returned list cannot be changed, and add or remove calls on it throw
        // UnsupportedOperationException.
        return tags;
    }

    public CompoundTag getMetadata()
    {
        return metadata.m_6426_(); // returns a defensive copy
    }
}
