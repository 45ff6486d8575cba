/*
 * Holds one resonance's id, display text, required item ids and bonus descriptions. A profile is
 * built once through the nested Builder and read afterwards through getters. The constructor
 * copies the builder's collections into unmodifiable ones, so later builder changes do not alter a
 * built profile. matches is the test ResonanceManager runs on each poll: a profile is active
 * exactly when the equipped set contains every required id.
 */
package com.rallavel.duality.resonance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * MODULE: Resonance Profile — Builder-Based Identity Template
 *
 * PURPOSE: Immutable template defining what items produce a Resonance,
 * what effects it grants, and how it's displayed.
 *
 * DESIGN NOTES:
 *   - All fields immutable after build()
 *   - build() rejects a missing resonanceId
 *   - requiredItems uses ResourceLocation (namespace:path) for item identity
 */
public class ResonanceProfile {

    private final ResourceLocation resonanceId;
    private final String displayName;
    private final String description;
    private final Set<ResourceLocation> requiredItems;
    private final List<String> bonusEffects;
    private final boolean hidden;
    private final Map<String, Object> config;

    private ResonanceProfile(Builder builder) {
        this.resonanceId = builder.resonanceId;
        this.displayName = builder.displayName;
        this.description = builder.description;
        this.requiredItems = Collections.unmodifiableSet(new HashSet<>(builder.requiredItems));
        this.bonusEffects = Collections.unmodifiableList(new ArrayList<>(builder.bonusEffects));
        this.hidden = builder.hidden;
        this.config = Collections.unmodifiableMap(new HashMap<>(builder.config));
    }

    // --- Accessors ---

    public ResourceLocation getResonanceId() { return resonanceId; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public Set<ResourceLocation> getRequiredItems() { return requiredItems; }
    public List<String> getBonusEffects() { return bonusEffects; }
    public boolean isHidden() { return hidden; }

    /**
     * Checks if a set of equipped item IDs contains all required items
     * for this resonance.
     */
    public boolean matches(Set<ResourceLocation> equipped) {
        // Extra equipped items are ignored, and a profile with no required items matches every
        // set, even an empty one. For example, {a, b, c} matches requirements {a, c} but not {a,
        // d}.
        return equipped.containsAll(requiredItems);
    }

    // --- Builder ---

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ResourceLocation resonanceId;
        /**
         * Fallback name kept when displayName() is never called.
         */
        private String displayName = "Unknown Resonance";
        private String description = "";
        private final Set<ResourceLocation> requiredItems = new HashSet<>();
        private final List<String> bonusEffects = new ArrayList<>();
        /**
         * A profile built without calling hidden() stays hidden, so registerDefaults passes false
         * for each built-in one.
         */
        private boolean hidden = true;
        private final Map<String, Object> config = new HashMap<>();

        public Builder resonanceId(ResourceLocation id) { this.resonanceId = id; return this; }
        public Builder displayName(String d) { this.displayName = d; return this; }
        public Builder description(String d) { this.description = d; return this; }
        /**
         * Adding the same id twice keeps one entry, because requirements are held in a set.
         */
        public Builder addRequiredItem(ResourceLocation id) { this.requiredItems.add(id); return this; }
        public Builder addBonusEffect(String e) { this.bonusEffects.add(e); return this; }
        public Builder hidden(boolean h) { this.hidden = h; return this; }

        public ResonanceProfile build() {
            // resonanceId is the only field checked; every other field keeps its default or
            // whatever was set, including null.
            if (resonanceId == null) throw new IllegalStateException("resonanceId is required");
            return new ResonanceProfile(this);
        }
    }
}
