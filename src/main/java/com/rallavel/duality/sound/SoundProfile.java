/*
 * Read-only sound descriptions, assembled through the nested Builder. The builder holds mutable
 * defaults, and build() rejects a missing id before handing itself to the private constructor,
 * which copies every field. The static factories music, voice, combat, ambient and ui preset the
 * category, priority, volume, looping, fades, cooldown, radius and tags for common uses. All
 * fields are final, and the tag and config collections are wrapped as unmodifiable.
 */
package com.rallavel.duality.sound;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class SoundProfile {
    private final ResourceLocation id;
    private final SoundCategory category;
    private final SoundPriority priority;
    private final int cooldownTicks;
    private final float volume;
    private final float pitch;
    private final boolean loop;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    private final double radius;
    private final boolean interruptible;
    private final Set<String> tags;
    private final Map<String, Object> config;

    /**
     * Only reached through Builder.build, so id is non-null here. Tags and config are first copied
     * into fresh collections and then wrapped, so later changes to the same builder (adding tags
     * and building again) never reach this profile.
     */
    private SoundProfile(Builder builder) {
        this.id = builder.id;
        this.category = builder.category;
        this.priority = builder.priority;
        this.cooldownTicks = builder.cooldownTicks;
        this.volume = builder.volume;
        this.pitch = builder.pitch;
        this.loop = builder.loop;
        this.fadeInTicks = builder.fadeInTicks;
        this.fadeOutTicks = builder.fadeOutTicks;
        this.radius = builder.radius;
        this.interruptible = builder.interruptible;
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    public ResourceLocation getId() { return id; }
    public SoundCategory getCategory() { return category; }
    public SoundPriority getPriority() { return priority; }
    public int getCooldownTicks() { return cooldownTicks; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public boolean isLoop() { return loop; }
    public int getFadeInTicks() { return fadeInTicks; }
    public int getFadeOutTicks() { return fadeOutTicks; }
    public double getRadius() { return radius; }
    public boolean isInterruptible() { return interruptible; }
    public Set<String> getTags() { return tags; }
    /**
     * Exact, case-sensitive match through Set.contains.
     */
    public boolean hasTag(String tag) { return tags.contains(tag); }

    /**
     * Returns null both when the key is absent and when the stored value is not an instance of
     * type. The cast cannot fail because isInstance is checked first. For example, a stored
     * Integer 5 gives 5 for Integer.class but null for String.class, and also null for int.class,
     * because isInstance is false for primitive classes.
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfig(String key, Class<T> type) {
        Object v = config.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    public static Builder builder() { return new Builder(); }

    /**
     * Looping, low-priority and interruptible, with a 40-tick fade in and a 60-tick fade out.
     * Pitch and radius stay at the builder defaults of 1.0 and 16.0, and no tags are added.
     */
    public static SoundProfile music(ResourceLocation id, float volume) {
        return builder()
            .id(id)
            .category(SoundCategory.MUSIC)
            .priority(SoundPriority.LOW)
            .volume(volume)
            .loop(true)
            .fadeInTicks(40)
            .fadeOutTicks(60)
            .cooldownTicks(0)
            .interruptible(true)
            .build();
    }

    /**
     * Critical priority and not interruptible, at a fixed 0.9 volume with a 20-tick cooldown. The
     * "voice" tag lets SoundRegistry.getByTag("voice") find every profile built here. Radius stays
     * at 16.0.
     */
    public static SoundProfile voice(ResourceLocation id) {
        return builder()
            .id(id)
            .category(SoundCategory.VOICE)
            .priority(SoundPriority.CRITICAL)
            .volume(0.9f)
            .pitch(1.0f)
            .loop(false)
            .fadeInTicks(5)
            .fadeOutTicks(10)
            .cooldownTicks(20)
            .interruptible(false)
            .addTag("voice")
            .build();
    }

    /**
     * Tags come from the varargs, and calling with none leaves the set empty. Interruptible stays
     * true and there are no fades. The radius of 24.0 and cooldown of 5 are fixed for all combat
     * profiles.
     */
    public static SoundProfile combat(ResourceLocation id, float volume, String... tags) {
        return builder()
            .id(id)
            .category(SoundCategory.COMBAT)
            .priority(SoundPriority.NORMAL)
            .volume(volume)
            .loop(false)
            .cooldownTicks(5)
            .radius(24.0)
            .addTags(tags)
            .build();
    }

    /**
     * Looping and low priority, with the widest preset radius (48.0) and no tags. Interruptible
     * keeps its default of true.
     */
    public static SoundProfile ambient(ResourceLocation id, float volume) {
        return builder()
            .id(id)
            .category(SoundCategory.AMBIENT)
            .priority(SoundPriority.LOW)
            .volume(volume)
            .loop(true)
            .fadeInTicks(60)
            .fadeOutTicks(40)
            .cooldownTicks(0)
            .radius(48.0)
            .build();
    }

    /**
     * Radius 0.0, volume 0.7, and a short 2-tick cooldown. Tags come from the varargs.
     */
    public static SoundProfile ui(ResourceLocation id, String... tags) {
        return builder()
            .id(id)
            .category(SoundCategory.UI)
            .priority(SoundPriority.NORMAL)
            .volume(0.7f)
            .loop(false)
            .cooldownTicks(2)
            .radius(0.0)
            .addTags(tags)
            .build();
    }

    /**
     * Every setter returns this for chaining, and a later call to the same setter overrides an
     * earlier one. Tags accumulate and duplicates collapse. Because build copies the collections,
     * one builder can produce several independent profiles.
     */
    public static class Builder {
        private ResourceLocation id;
        private SoundCategory category = SoundCategory.AMBIENT;
        private SoundPriority priority = SoundPriority.NORMAL;
        private int cooldownTicks = 0;
        private float volume = 1.0f;
        private float pitch = 1.0f;
        private boolean loop = false;
        private int fadeInTicks = 0;
        private int fadeOutTicks = 0;
        /**
         * This default applies to any profile that never calls radius(), such as music and voice.
         */
        private double radius = 16.0;
        private boolean interruptible = true;
        private final Set<String> tags = new HashSet<>();
        private final Map<String, Object> config = new HashMap<>();

        public Builder id(ResourceLocation i) { this.id = i; return this; }
        public Builder category(SoundCategory c) { this.category = c; return this; }
        public Builder priority(SoundPriority p) { this.priority = p; return this; }
        public Builder cooldownTicks(int t) { this.cooldownTicks = t; return this; }
        public Builder volume(float v) { this.volume = v; return this; }
        public Builder pitch(float p) { this.pitch = p; return this; }
        public Builder loop(boolean l) { this.loop = l; return this; }
        public Builder fadeInTicks(int t) { this.fadeInTicks = t; return this; }
        public Builder fadeOutTicks(int t) { this.fadeOutTicks = t; return this; }
        public Builder radius(double r) { this.radius = r; return this; }
        public Builder interruptible(boolean i) { this.interruptible = i; return this; }
        public Builder addTag(String t) { this.tags.add(t); return this; }
        /**
         * List.of throws NullPointerException if the array or any element is null, so one null tag
         * aborts the whole call. Repeated tags end up stored once.
         */
        public Builder addTags(String... ts) { this.tags.addAll(List.of(ts)); return this; }
        /**
         * A second put under the same key replaces the first. None of the factories set any
         * config.
         */
        public Builder putConfig(String k, Object v) { this.config.put(k, v); return this; }

        /**
         * id is the only field checked; every other value is taken exactly as set.
         */
        public SoundProfile build() {
            if (id == null) throw new IllegalStateException("id is required");
            return new SoundProfile(this);
        }
    }
}
