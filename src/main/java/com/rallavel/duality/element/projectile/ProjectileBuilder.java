/*
 * Collects a projectile's settings through chained setters and turns them into a
 * ProjectileDefinition with build(). Each field starts with a default. Numeric setters clamp their
 * input to a lower bound or range, and object setters either reject null or replace it with a
 * default, so the values passed to the definition stay within those bounds. build() can be called
 * more than once, and each call uses the builder's current state.
 */
package com.rallavel.duality.element.projectile;

import com.rallavel.duality.element.projectile.client.ProjectileRenderType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ProjectileBuilder {

    private final ResourceLocation id;
    private Component displayName;
    private double speed = 1.5;
    private double gravity = 0.03;
    private double drag = 0.01;
    private int lifetime = 100; // 5 seconds
    private float hitboxSize = 0.35f;
    private int pierce = 0;
    private int ricochet = 0;
    private double homingStrength = 0.0;
    private MovementType movementType = MovementType.NORMAL;
    private ResourceLocation trailParticle;
    private ResourceLocation impactParticle;
    private ResourceLocation travelSound;
    private ResourceLocation impactSound;
    private ProjectileRenderType renderType = ProjectileRenderType.SPRITE;
    private final List<String> tags = new ArrayList<>();
    private CompoundTag metadata = new CompoundTag();

    public ProjectileBuilder(@Nonnull ResourceLocation id) {
        this.id = Objects.requireNonNull(id, "ID cannot be null");
        // The default display name is built from the id until displayName() replaces it.
        this.displayName = Component.m_237113_(id.m_135815_());
    }

    public ProjectileBuilder displayName(@Nonnull Component displayName) {
        this.displayName = Objects.requireNonNull(displayName);
        return this;
    }

    public ProjectileBuilder speed(double speed) {
        // Speed never falls below 0.1, so speed(0) or a negative value stores 0.1.
        this.speed = Math.max(0.1, speed);
        return this;
    }

    public ProjectileBuilder gravity(double gravity) {
        // Gravity is not clamped; a negative value is kept as given.
        this.gravity = gravity;
        return this;
    }

    public ProjectileBuilder drag(double drag) {
        // Drag is clamped to the range 0 to 1: drag(1.7) stores 1.0 and drag(-0.2) stores 0.0.
        this.drag = Math.max(0.0, Math.min(1.0, drag));
        return this;
    }

    public ProjectileBuilder lifetime(int lifetime) {
        // Lifetime is at least one tick, so 0 or a negative value becomes 1.
        this.lifetime = Math.max(1, lifetime);
        return this;
    }

    public ProjectileBuilder hitboxSize(float hitboxSize) {
        // The hitbox is at least 0.1, so hitboxSize(0f) stores 0.1f.
        this.hitboxSize = Math.max(0.1f, hitboxSize);
        return this;
    }

    public ProjectileBuilder pierce(int pierce) {
        // Pierce and ricochet counts are floored at zero, so pierce(-2) stores 0.
        this.pierce = Math.max(0, pierce);
        return this;
    }

    public ProjectileBuilder ricochet(int ricochet) {
        this.ricochet = Math.max(0, ricochet);
        return this;
    }

    public ProjectileBuilder homingStrength(double homingStrength) {
        this.homingStrength = Math.max(0.0, homingStrength);
        return this;
    }

    public ProjectileBuilder movementType(@Nonnull MovementType movementType) {
        this.movementType = Objects.requireNonNull(movementType);
        return this;
    }

    public ProjectileBuilder trailParticle(@Nullable ResourceLocation trailParticle) {
        this.trailParticle = trailParticle;
        return this;
    }

    public ProjectileBuilder impactParticle(@Nullable ResourceLocation impactParticle) {
        this.impactParticle = impactParticle;
        return this;
    }

    public ProjectileBuilder travelSound(@Nullable ResourceLocation travelSound) {
        this.travelSound = travelSound;
        return this;
    }

    public ProjectileBuilder impactSound(@Nullable ResourceLocation impactSound) {
        this.impactSound = impactSound;
        return this;
    }

    public ProjectileBuilder renderType(@Nonnull ProjectileRenderType renderType) {
        this.renderType = Objects.requireNonNull(renderType);
        return this;
    }

    public ProjectileBuilder addTag(@Nonnull String tag) {
        // Null or blank tags are ignored; duplicates are kept, because tags is a list.
        if (tag != null && !tag.isBlank()) {
            this.tags.add(tag);
        }
        return this;
    }

    public ProjectileBuilder metadata(@Nullable CompoundTag metadata) {
        // Null resets metadata to an empty compound; otherwise the given compound passes through
        // m_6426_ before being stored.
        this.metadata = metadata != null ? metadata.m_6426_() : new CompoundTag();
        return this;
    }

    public ProjectileDefinition build() {
        // Arguments follow the definition constructor's parameter order, so a new setting must be
        // inserted at the matching position here.
        return new ProjectileDefinition(
                id,
                displayName,
                speed,
                gravity,
                drag,
                lifetime,
                hitboxSize,
                pierce,
                ricochet,
                homingStrength,
                movementType,
                trailParticle,
                impactParticle,
                travelSound,
                impactSound,
                renderType,
                tags,
                metadata
        );
    }
}
