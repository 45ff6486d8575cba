/*
 * Describes one visual effect as a set of final fields filled only from a Builder, whose build()
 * requires an id and hands the builder to a private constructor. The constructor copies the
 * builder's tags and config into new collections wrapped as unmodifiable, so the builder can keep
 * changing or be built again without affecting earlier profiles. Static factories preset the
 * category, priority, looping and duration for common kinds of effect. VFXManager reads the id,
 * category, priority and cooldown when it plays a profile, and VFXRegistry indexes profiles by id,
 * category and tags.
 */
package com.rallavel.duality.vfx;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Defines a visual effect.
 *
 * <p>VFXProfiles are immutable value objects that reference effect assets
 * via string presets, configure spatial behaviour (radius, follow-entity,
 * loop), and carry metadata (category, priority, duration, tags).
 */
public class VFXProfile {

    private final ResourceLocation id;
    private final VFXCategory category;
    private final VFXPriority priority;
    private final int durationTicks;
    private final int cooldownTicks;
    private final double radius;
    private final boolean followEntity;
    private final boolean loop;
    private final boolean persistent;
    /**
     * Preset strings are null unless set on the builder, and each factory sets just one of them.
     */
    private final String particlePreset;
    private final String screenPreset;
    private final String cameraPreset;
    private final String lightPreset;
    private final String shaderPreset;
    private final Set<String> tags;
    private final Map<String, Object> config;

    private VFXProfile(Builder builder) {
        this.id = builder.id;
        this.category = builder.category;
        this.priority = builder.priority;
        this.durationTicks = builder.durationTicks;
        this.cooldownTicks = builder.cooldownTicks;
        this.radius = builder.radius;
        this.followEntity = builder.followEntity;
        this.loop = builder.loop;
        this.persistent = builder.persistent;
        this.particlePreset = builder.particlePreset;
        this.screenPreset = builder.screenPreset;
        this.cameraPreset = builder.cameraPreset;
        this.lightPreset = builder.lightPreset;
        this.shaderPreset = builder.shaderPreset;
        // Copying before wrapping matters: wrapping builder.tags directly would let later addTag
        // calls on the same builder show up in this profile. The config map's values are shared
        // references, not copies.
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    // ── Getters ──────────────────────────────────────────────────────────────

    public ResourceLocation getId() { return id; }
    public VFXCategory getCategory() { return category; }
    public VFXPriority getPriority() { return priority; }
    public int getDurationTicks() { return durationTicks; }
    public int getCooldownTicks() { return cooldownTicks; }
    public double getRadius() { return radius; }
    public boolean isFollowEntity() { return followEntity; }
    public boolean isLoop() { return loop; }
    public boolean isPersistent() { return persistent; }
    public String getParticlePreset() { return particlePreset; }
    public String getScreenPreset() { return screenPreset; }
    public String getCameraPreset() { return cameraPreset; }
    public String getLightPreset() { return lightPreset; }
    public String getShaderPreset() { return shaderPreset; }
    public Set<String> getTags() { return tags; }

    /**
     * Exact, case-sensitive match against the copied tag set.
     */
    public boolean hasTag(String tag) { return tags.contains(tag); }

    /**
     * Returns null both when the key is absent and when the stored value is not an instance of
     * type. For example, an Integer 5 requested as Double.class gives null, not 5.0. The unchecked
     * cast is guarded by isInstance.
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfig(String key, Class<T> type) {
        Object v = config.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    // ── Builder ──────────────────────────────────────────────────────────────

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private ResourceLocation id;
        /**
         * Defaults are PARTICLE category, NORMAL priority, a duration of 20 ticks (one second at
         * the manager's 50 ms per tick), no cooldown, radius 8.0, and no looping, following or
         * persistence.
         */
        private VFXCategory category = VFXCategory.PARTICLE;
        private VFXPriority priority = VFXPriority.NORMAL;
        private int durationTicks = 20;
        /**
         * A cooldown of zero means VFXManager records no cooldown, so the effect can replay at
         * once.
         */
        private int cooldownTicks = 0;
        private double radius = 8.0;
        private boolean followEntity = false;
        private boolean loop = false;
        private boolean persistent = false;
        private String particlePreset;
        private String screenPreset;
        private String cameraPreset;
        private String lightPreset;
        private String shaderPreset;
        /**
         * Both collections only grow: addTag and putConfig never remove. A duplicate tag collapses
         * in the set, and a repeated config key keeps the last value.
         */
        private final Set<String> tags = new HashSet<>();
        private final Map<String, Object> config = new HashMap<>();

        public Builder id(ResourceLocation id) { this.id = id; return this; }
        public Builder category(VFXCategory category) { this.category = category; return this; }
        public Builder priority(VFXPriority priority) { this.priority = priority; return this; }
        public Builder durationTicks(int durationTicks) { this.durationTicks = durationTicks; return this; }
        public Builder cooldownTicks(int cooldownTicks) { this.cooldownTicks = cooldownTicks; return this; }
        public Builder radius(double radius) { this.radius = radius; return this; }
        public Builder followEntity(boolean followEntity) { this.followEntity = followEntity; return this; }
        public Builder loop(boolean loop) { this.loop = loop; return this; }
        public Builder persistent(boolean persistent) { this.persistent = persistent; return this; }
        public Builder particlePreset(String preset) { this.particlePreset = preset; return this; }
        public Builder screenPreset(String preset) { this.screenPreset = preset; return this; }
        public Builder cameraPreset(String preset) { this.cameraPreset = preset; return this; }
        public Builder lightPreset(String preset) { this.lightPreset = preset; return this; }
        public Builder shaderPreset(String preset) { this.shaderPreset = preset; return this; }
        public Builder addTag(String tag) { this.tags.add(tag); return this; }
        public Builder putConfig(String key, Object value) { this.config.put(key, value); return this; }

        public VFXProfile build() {
            // Only the id is checked; every other field keeps whatever was last set, or its
            // default.
            if (id == null) throw new IllegalStateException("id is required");
            return new VFXProfile(this);
        }
    }

    // ── Convenience Factories ───────────────────────────────────────────────

    public static VFXProfile particle(ResourceLocation id, String preset, double radius) {
        // The explicit durationTicks(20) matches the builder default.
        return builder().id(id).category(VFXCategory.PARTICLE).priority(VFXPriority.NORMAL)
                .particlePreset(preset).radius(radius).durationTicks(20).build();
    }

    public static VFXProfile screen(ResourceLocation id, String preset, int durationTicks) {
        // The screen and camera factories use HIGH priority, so in play() they duck NORMAL and LOW
        // effects of their own category but not other HIGH ones.
        return builder().id(id).category(VFXCategory.SCREEN).priority(VFXPriority.HIGH)
                .screenPreset(preset).durationTicks(durationTicks).build();
    }

    public static VFXProfile camera(ResourceLocation id, String preset, int durationTicks) {
        return builder().id(id).category(VFXCategory.CAMERA).priority(VFXPriority.HIGH)
                .cameraPreset(preset).durationTicks(durationTicks).build();
    }

    public static VFXProfile aura(ResourceLocation id, String particlePreset, double radius) {
        // Auras loop and follow their entity but keep the default 20-tick duration.
        return builder().id(id).category(VFXCategory.AURA).priority(VFXPriority.NORMAL)
                .particlePreset(particlePreset).radius(radius).loop(true).followEntity(true).build();
    }

    public static VFXProfile world(ResourceLocation id, String particlePreset, double radius) {
        // World effects are LOW, so any higher-priority WORLD effect ducks them. Their 200 ticks
        // are 10 seconds at 50 ms per tick.
        return builder().id(id).category(VFXCategory.WORLD).priority(VFXPriority.LOW)
                .particlePreset(particlePreset).radius(radius).loop(true).durationTicks(200).build();
    }
}
