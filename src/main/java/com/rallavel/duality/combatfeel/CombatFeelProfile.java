/*
 * Immutable combat feel preset whose only constructor is private, so profiles are made through the
 * nested fluent builder, which holds the defaults. The constructor copies the builder's tags and
 * metadata into unmodifiable collections, so changes made to a reused builder after build do not
 * reach profiles already built. The static factory methods fix the category, priority and some
 * timing or radius fields for common effect kinds and then call build, so each still needs a
 * non-null id. Metadata is read back through a typed lookup that returns null rather than failing
 * on a mismatch.
 */
package com.rallavel.duality.combatfeel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Data class describing a combat feel preset.
 */
public class CombatFeelProfile {

    private final ResourceLocation id;
    private final CombatFeelCategory category;
    private final CombatFeelPriority priority;
    private final int durationTicks;
    private final int cooldownTicks;
    private final float strength;
    private final double radius;
    private final boolean followEntity;
    private final boolean persistent;
    private final boolean interruptible;
    private final String preset;
    private final Set<String> tags;
    private final Map<String, Object> metadata;

    private CombatFeelProfile(Builder builder) {
        this.id = builder.id;
        this.category = builder.category;
        this.priority = builder.priority;
        this.durationTicks = builder.durationTicks;
        this.cooldownTicks = builder.cooldownTicks;
        this.strength = builder.strength;
        this.radius = builder.radius;
        this.followEntity = builder.followEntity;
        this.persistent = builder.persistent;
        this.interruptible = builder.interruptible;
        this.preset = builder.preset;
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        // The map copy is shallow, so a mutable object stored as a metadata value is still shared
        // with the builder and with any other profile built from it.
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    // --- Getters ---

    public ResourceLocation getId() { return id; }
    public CombatFeelCategory getCategory() { return category; }
    public CombatFeelPriority getPriority() { return priority; }
    public int getDurationTicks() { return durationTicks; }
    public int getCooldownTicks() { return cooldownTicks; }
    public float getStrength() { return strength; }
    public double getRadius() { return radius; }
    public boolean isFollowEntity() { return followEntity; }
    public boolean isPersistent() { return persistent; }
    public boolean isInterruptible() { return interruptible; }
    public String getPreset() { return preset; }
    /**
     * The returned set is the unmodifiable copy, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public Set<String> getTags() { return tags; }
    public boolean hasTag(String tag) { return tags.contains(tag); }

    /**
     * isInstance is false for null, so a missing key and a value of the wrong type both give null;
     * for example, an Integer 5 read with Float.class returns null and is not converted.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object val = metadata.get(key);
        return type.isInstance(val) ? (T) val : null;
    }

    // --- Builder ---

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter overwrites its field and returns this for chaining, so the last call wins. Tags
     * and metadata accumulate instead: a repeated tag is kept once, and a repeated metadata key
     * keeps its last value.
     */
    public static class Builder {
        private ResourceLocation id;
        private CombatFeelCategory category = CombatFeelCategory.HIT_SPARK;
        private CombatFeelPriority priority = CombatFeelPriority.NORMAL;
        private int durationTicks = 6;
        private int cooldownTicks = 0;
        private float strength = 1.0F;
        private double radius = 2.0;
        private boolean followEntity = false;
        private boolean persistent = false;
        private boolean interruptible = true;
        /**
         * preset has no default and stays null unless set; id likewise starts null.
         */
        private String preset;
        private final Set<String> tags = new HashSet<>();
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder id(ResourceLocation id) { this.id = id; return this; }
        public Builder category(CombatFeelCategory c) { this.category = c; return this; }
        public Builder priority(CombatFeelPriority p) { this.priority = p; return this; }
        public Builder durationTicks(int t) { this.durationTicks = t; return this; }
        public Builder cooldownTicks(int t) { this.cooldownTicks = t; return this; }
        public Builder strength(float s) { this.strength = s; return this; }
        public Builder radius(double r) { this.radius = r; return this; }
        public Builder followEntity(boolean f) { this.followEntity = f; return this; }
        public Builder persistent(boolean p) { this.persistent = p; return this; }
        public Builder interruptible(boolean i) { this.interruptible = i; return this; }
        public Builder preset(String p) { this.preset = p; return this; }
        public Builder addTag(String tag) { this.tags.add(tag); return this; }
        public Builder putMetadata(String key, Object value) { this.metadata.put(key, value); return this; }

        public CombatFeelProfile build() {
            // Only id is checked here. Every other value, including a null category or a negative
            // tick count, is passed to the profile as it was set.
            if (id == null) throw new IllegalStateException("id is required");
            return new CombatFeelProfile(this);
        }
    }

    /**
     * Convenience: quick hit stop profile.
     */
    public static CombatFeelProfile hitStop(ResourceLocation id, float strength, int durationTicks) {
        // hitStop and camera leave radius at the builder default of 2.0, followEntity false and
        // interruptible true, and differ only in category.
        return builder()
            .id(id).category(CombatFeelCategory.HIT_STOP).priority(CombatFeelPriority.NORMAL)
            .strength(strength).durationTicks(durationTicks)
            .build();
    }

    /**
     * Convenience: camera impulse profile.
     */
    public static CombatFeelProfile camera(ResourceLocation id, float strength, int durationTicks) {
        return builder()
            .id(id).category(CombatFeelCategory.CAMERA_IMPULSE).priority(CombatFeelPriority.NORMAL)
            .strength(strength).durationTicks(durationTicks)
            .build();
    }

    /**
     * Convenience: weapon trail profile.
     */
    public static CombatFeelProfile trail(ResourceLocation id, float strength) {
        // The 6-tick duration equals the builder default, and followEntity is the one flag this
        // factory turns on; radius stays 2.0.
        return builder()
            .id(id).category(CombatFeelCategory.WEAPON_TRAIL).priority(CombatFeelPriority.LOW)
            .strength(strength).durationTicks(6).followEntity(true)
            .build();
    }

    /**
     * Convenience: hit spark profile.
     */
    public static CombatFeelProfile spark(ResourceLocation id, float strength) {
        // Overrides two defaults: a shorter 4-tick duration and a radius of 1.5 in place of 2.0.
        return builder()
            .id(id).category(CombatFeelCategory.HIT_SPARK).priority(CombatFeelPriority.NORMAL)
            .strength(strength).durationTicks(4).radius(1.5)
            .build();
    }

    /**
     * Convenience: ground impact profile.
     */
    public static CombatFeelProfile impact(ResourceLocation id, float strength, double radius) {
        // The only factory that takes radius from the caller, and the only one that sets HIGH
        // priority; duration is fixed at 10 ticks.
        return builder()
            .id(id).category(CombatFeelCategory.GROUND_IMPACT).priority(CombatFeelPriority.HIGH)
            .strength(strength).durationTicks(10).radius(radius)
            .build();
    }

    /**
     * Convenience: execution profile.
     */
    public static CombatFeelProfile execution(ResourceLocation id, float strength, int durationTicks) {
        // EXECUTION is used for both category and priority, and interruptible is the one default
        // this factory turns off.
        return builder()
            .id(id).category(CombatFeelCategory.EXECUTION).priority(CombatFeelPriority.EXECUTION)
            .strength(strength).durationTicks(durationTicks).interruptible(false)
            .build();
    }
}
