/*
 * Holds the fixed presentation settings for one UI element: category, priority, timing in ticks,
 * screen placement, layer, behaviour flags, tags and free-form config. Profiles are made only
 * through Builder, which starts from defaults, and build() rejects a missing id and copies the
 * tags and config. The static factories preset typical values for the HUD, TOAST, BOSS, POPUP and
 * OVERLAY categories. UIRegistry indexes profiles by id, category and tag. UIManager reads the
 * category, priority, persistent and interruptible values to decide how a show request is handled.
 */
package com.rallavel.duality.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable descriptor of a UI element's presentation requirements.
 * <p>
 * Carries all metadata needed by the client renderer to display it:
 * category, priority, layout hints, duration, and content tags.
 */
public class UIProfile {
    /**
     * Key used both by UIRegistry and by UIManager's map of visible elements, so two profiles with
     * equal ids replace each other there.
     */
    private final ResourceLocation id;
    private final UICategory category;
    private final UIPriority priority;
    private final int durationTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    private final String anchor; // e.g., "top_left", "top_center", "top_right", "center"
    private final int offsetX;
    private final int offsetY;
    private final int layer;
    /**
     * UIManager.show returns false without changes when a persistent profile with this id is
     * already visible, so a second request cannot restart it.
     */
    private final boolean persistent;
    private final boolean fullscreen;
    /**
     * Another element can interrupt this one only if this is true and the newcomer's priority is
     * strictly higher within the same category; a NORMAL request never interrupts another NORMAL
     * element.
     */
    private final boolean interruptible;
    /**
     * UIManager's event handlers pick profiles through a category plus tag lookup, for example
     * BOSS with "health_bar", so a profile lacking the expected tag is never shown automatically.
     */
    private final Set<String> tags;
    // Custom metadata for renderer-specific needs
    private final Map<String, Object> config;

    private UIProfile(Builder builder) {
        this.id = builder.id;
        this.category = builder.category;
        this.priority = builder.priority;
        this.durationTicks = builder.durationTicks;
        this.fadeInTicks = builder.fadeInTicks;
        this.fadeOutTicks = builder.fadeOutTicks;
        this.anchor = builder.anchor;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.layer = builder.layer;
        this.persistent = builder.persistent;
        this.fullscreen = builder.fullscreen;
        this.interruptible = builder.interruptible;
        // The builder's collections are copied before being wrapped, so later addTag or putConfig
        // calls on a reused builder do not reach profiles already built.
        this.tags = Collections.unmodifiableSet(new HashSet<>(builder.tags));
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    // --- Getters ---

    public ResourceLocation getId() {
        return id;
    }

    public UICategory getCategory() {
        return category;
    }

    public UIPriority getPriority() {
        return priority;
    }


    /**
     * Duration in ticks.
     */

    public int getDurationTicks() {
        return durationTicks;
    }

    public int getFadeInTicks() {
        return fadeInTicks;
    }

    public int getFadeOutTicks() {
        return fadeOutTicks;
    }

    public String getAnchor() {
        return anchor;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getLayer() {
        return layer;
    }


    /**
     * Whether this element persists until explicitly removed.
     */

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isInterruptible() {
        return interruptible;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public <T> T getConfig(String key, Class<T> type) {
        // Returns null when the key is absent or the stored value is not of the requested type.
        // For example, a stored Integer 5 gives 5 for Integer.class but null for String.class;
        // primitive classes such as int.class never match any object, so callers must pass the
        // wrapper class.
        Object v = config.get(key);
        return type.isInstance(v) ? type.cast(v) : null;
    }

    public static Builder builder() {
        return new Builder();
    }

    // --- Default profiles ---

    /**
     * Creates a simple HUD element.
     */

    public static UIProfile hud(ResourceLocation id, String position) {
        // The position string becomes the anchor; duration and fades stay at the builder defaults
        // of 60, 5 and 10 ticks.
        return UIProfile.builder()
                .id(id)
                .category(UICategory.HUD)
                .priority(UIPriority.LOW)
                .anchor(position)
                .persistent(true)
                .layer(0)
                .build();
    }

    /**
     * Creates a toast notification.
     */

    public static UIProfile toast(ResourceLocation id, int durationTicks) {
        // Not persistent and still interruptible, so a repeated toast with the same id is shown
        // again and may be interrupted; its fade-out of 15 ticks is longer than the builder
        // default of 10.
        return UIProfile.builder()
                .id(id)
                .category(UICategory.TOAST)
                .priority(UIPriority.LOW)
                .durationTicks(durationTicks)
                .fadeInTicks(5)
                .fadeOutTicks(15)
                .anchor("top_right")
                .layer(10)
                .build();
    }

    /**
     * Creates a boss health bar profile.
     */

    public static UIProfile boss(ResourceLocation id) {
        return UIProfile.builder()
                .id(id)
                .category(UICategory.BOSS)
                .priority(UIPriority.NORMAL)
                .anchor("top_center")
                .persistent(true)
                .layer(5)
                .build();
    }

    /**
     * Creates a popup element.
     */

    public static UIProfile popup(ResourceLocation id, int durationTicks) {
        // Not interruptible, so even a CRITICAL popup request cannot interrupt it through
        // UIManager's priority check.
        return UIProfile.builder()
                .id(id)
                .category(UICategory.POPUP)
                .priority(UIPriority.HIGH)
                .durationTicks(durationTicks)
                .anchor("center")
                .layer(20)
                .interruptible(false)
                .build();
    }

    /**
     * Creates an overlay profile.
     */

    public static UIProfile overlay(ResourceLocation id, int durationTicks) {
        // CRITICAL is the top level, and since overrides needs a strictly higher level, no request
        // can interrupt it; it is also not interruptible anyway.
        return UIProfile.builder()
                .id(id)
                .category(UICategory.OVERLAY)
                .priority(UIPriority.CRITICAL)
                .durationTicks(durationTicks)
                .fullscreen(true)
                .layer(30)
                .interruptible(false)
                .build();
    }

    // --- Builder ---

    public static class Builder {
        private ResourceLocation id;
        private UICategory category = UICategory.HUD;
        private UIPriority priority = UIPriority.NORMAL;
        /**
         * Defaults apply to any setter left uncalled: 60 ticks is three seconds at Minecraft's
         * standard 20 ticks per second.
         */
        private int durationTicks = 60;
        private int fadeInTicks = 5;
        private int fadeOutTicks = 10;
        private String anchor = "top_center";
        private int offsetX = 0;
        private int offsetY = 0;
        private int layer = 0;
        private boolean persistent = false;
        private boolean fullscreen = false;
        /**
         * Interruptible by default; only the popup and overlay factories turn this off.
         */
        private boolean interruptible = true;
        private final Set<String> tags = new HashSet<>();
        private final Map<String, Object> config = new HashMap<>();

        public Builder id(ResourceLocation i) {
            this.id = i;
            return this;
        }

        public Builder category(UICategory c) {
            this.category = c;
            return this;
        }

        public Builder priority(UIPriority p) {
            this.priority = p;
            return this;
        }

        public Builder durationTicks(int t) {
            this.durationTicks = t;
            return this;
        }

        public Builder fadeInTicks(int t) {
            this.fadeInTicks = t;
            return this;
        }

        public Builder fadeOutTicks(int t) {
            this.fadeOutTicks = t;
            return this;
        }

        public Builder anchor(String a) {
            this.anchor = a;
            return this;
        }

        public Builder offsetX(int x) {
            this.offsetX = x;
            return this;
        }

        public Builder offsetY(int y) {
            this.offsetY = y;
            return this;
        }

        public Builder layer(int l) {
            this.layer = l;
            return this;
        }

        public Builder persistent(boolean p) {
            this.persistent = p;
            return this;
        }

        public Builder fullscreen(boolean f) {
            this.fullscreen = f;
            return this;
        }

        public Builder interruptible(boolean i) {
            this.interruptible = i;
            return this;
        }

        public Builder addTag(String t) {
            this.tags.add(t);
            return this;
        }

        public Builder putConfig(String k, Object v) {
            this.config.put(k, v);
            return this;
        }

        public UIProfile build() {
            // The id is the only value checked; every other field keeps its default or whatever
            // was set.
            if (id == null) {
                throw new IllegalStateException("id is required");
            }
            return new UIProfile(this);
        }
    }
}
