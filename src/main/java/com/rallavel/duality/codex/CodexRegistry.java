/*
 * Keeps codex entries in one static map keyed by entry id, filled lazily with built-in defaults
 * the first time any read method runs. ensureDefaults first copies the profiles from
 * ArtifactRegistry and RelicRegistry, then adds fixed artifact, relic, boss, location, bestiary
 * and chronicle entries. Each of those goes through a register...IfAbsent helper, so the first
 * definition stored under an id wins. Each read method calls ensureDefaults before touching the
 * map. register writes straight into the map and overwrites, and clear empties it and arms the
 * lazy load again. Entries are immutable Definition objects made through a Builder.
 */
package com.rallavel.duality.codex;

import com.rallavel.duality.artifact.ArtifactProfile;
import com.rallavel.duality.artifact.ArtifactRegistry;
import com.rallavel.duality.artifact.RelicProfile;
import com.rallavel.duality.artifact.RelicRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class CodexRegistry {

    /**
     * LinkedHashMap keeps insertion order. After a fresh load, getAll and getByCategory therefore
     * yield registry artifacts, fixed artifacts, registry relics, fixed relics, bosses, locations,
     * bestiary and chronicle entries in that order. An id added by register before the first read
     * sits ahead of all of them.
     */
    private static final Map<String, Definition> entries = new LinkedHashMap<>();

    private CodexRegistry() {}

    /**
     * Read and written only inside the synchronized ensureDefaults and in clear.
     */
    private static boolean defaultsInitialized = false;

    /**
     * Synchronized on the class, so two threads cannot both pass the flag check and register the
     * defaults twice. The IfAbsent helpers never replace an entry, so a definition stored by
     * register before the first read keeps its values and the matching default is skipped.
     */
    public static synchronized void ensureDefaults() {
        if (defaultsInitialized) {
            return;
        }
        // The flag is set before any registration. A re-entrant call on the same thread (Java
        // monitors are re-entrant) therefore returns at once instead of recursing. It also means
        // that an exception thrown partway leaves the flag true, and later reads see only the
        // entries added up to that point.
        defaultsInitialized = true;

        // --- ARTIFACTS Category ---
        for (ArtifactProfile artifact : ArtifactRegistry.getAll()) {
            // The registry loop runs before the fixed list. When a profile has the same id as one
            // of the fixed entries below, the profile's name and description are kept and the
            // fixed text is dropped.
            String id = artifact.getArtifactId().toString();
            registerArtifactIfAbsent(id, artifact.getDisplayName(), artifact.getDescription());
        }
        // These fixed artifacts fill only ids the artifact registry did not supply. Each title and
        // description string is stored as given in the titleKey and descriptionKey fields.
        registerArtifactIfAbsent("duality:shadow_fragment", "Shadow Fragment", "A shard of pure shadow essence.");
        registerArtifactIfAbsent("duality:holy_emblem", "Holy Emblem", "An emblem blessed with sacred light.");
        registerArtifactIfAbsent("duality:warden_heart", "Warden Heart", "The still-beating heart of an ancient guardian.");
        registerArtifactIfAbsent("duality:elemental_core", "Elemental Core", "A core humming with balanced energy.");
        registerArtifactIfAbsent("duality:ancient_memory", "Ancient Memory", "Fragment of knowledge from a bygone era.");
        registerArtifactIfAbsent("duality:golden_gospel", "The Golden Gospel", "A holy book radiating divine light.");
        registerArtifactIfAbsent("duality:the_isolation", "The Isolation", "A forbidden grimoire bound in shadow.");
        registerArtifactIfAbsent("duality:duality_codex", "Duality Codex", "Light and darkness bound as one.");
        registerArtifactIfAbsent("duality:eclipse_fragment", "Eclipse Fragment", "Half sun, half moon — eternal twilight.");
        registerArtifactIfAbsent("duality:abyssal_memory", "Abyssal Memory", "Ancient crystal humming with void energy.");

        registerArtifactIfAbsent("duality:abyssal_crown", "Abyssal Crown", "A crown worn by forgotten kings of the deep.");
        registerArtifactIfAbsent("duality:saint_halo", "Saint's Broken Halo", "A shattered halo that still holds divine power.");
        registerArtifactIfAbsent("duality:warrior_oath", "Warrior's Last Oath", "The final vow of a warrior who refused to fall.");
        registerArtifactIfAbsent("duality:sunfire_emblem", "Sunfire Emblem", "An emblem forged in solar flame.");
        registerArtifactIfAbsent("duality:void_heart", "Void Heart", "A heart consumed by the abyss.");
        registerArtifactIfAbsent("duality:celestial_charm", "Celestial Charm", "A charm blessed by the stars.");
        registerArtifactIfAbsent("duality:abyssal_talisman", "Abyssal Talisman", "A talisman pulsing with deep-sea dread.");
        registerArtifactIfAbsent("duality:chrono_pendant", "Chrono Pendant", "A pendant that bends the flow of time.");
        registerArtifactIfAbsent("duality:aether_ring", "Aether Ring", "A ring woven from condensed aether.");
        registerArtifactIfAbsent("duality:shadow_band", "Shadow Band", "A band that drinks the surrounding light.");
        registerArtifactIfAbsent("duality:soul_gem", "Soul Gem", "A crystallized soul fragment humming with life.");
        registerArtifactIfAbsent("duality:holy_crest", "Holy Crest", "A crest carried by an order of holy knights.");
        registerArtifactIfAbsent("duality:dark_amulet", "Dark Amulet", "An amulet steeped in malevolent intent.");
        registerArtifactIfAbsent("duality:equinox_crown", "Equinox Crown", "A crown forged at the moment between day and night.");
        registerArtifactIfAbsent("duality:titan_core", "Titan Core", "The power source of an ancient colossus.");
        registerArtifactIfAbsent("duality:phantom_mirror", "Phantom Mirror", "A mirror reflecting what was and what will be.");
        registerArtifactIfAbsent("duality:lightning_orb", "Lightning Orb", "A sphere crackling with captured storm energy.");
        registerArtifactIfAbsent("duality:frost_crystal", "Frost Crystal", "An ever-frozen crystal radiating cold authority.");

        // --- RELICS Category ---
        for (RelicProfile relic : RelicRegistry.getAll()) {
            // Relics share the same map as artifacts, so an id already added as an artifact stays
            // an ARTIFACTS entry and its relic profile is ignored.
            String id = relic.getRelicId().toString();
            registerRelicIfAbsent(id, relic.getName(), relic.getPassiveEffect());
        }
        // As with artifacts, a fixed relic applies only where RelicRegistry gave no entry for that
        // id. The relic's passive-effect text becomes its description.
        registerRelicIfAbsent("duality:the_call_of_god", "The Call of God", "Primordial bound relic.");
        registerRelicIfAbsent("duality:darkness_core", "Darkness Core", "+15% Darkness Damage");
        registerRelicIfAbsent("duality:nether_soul", "Nether Soul", "+12% Darkness Damage");
        registerRelicIfAbsent("duality:dragon_essence", "Dragon Essence", "+18% Universal Damage");
        registerRelicIfAbsent("duality:void_crystal", "Void Crystal", "+10% Universal Damage");
        registerRelicIfAbsent("duality:duality_fragment", "Duality Fragment", "+12% Balanced Damage");
        registerRelicIfAbsent("duality:celestial_core", "Celestial Core", "+15% Light Damage");
        registerRelicIfAbsent("duality:origin_fragment", "Origin Fragment", "+15% Universal Damage");
        registerRelicIfAbsent("duality:relic_of_sol", "Relic of Sol", "+15% Light Damage");
        registerRelicIfAbsent("duality:relic_of_luna", "Relic of Luna", "+15% Dark Damage");
        registerRelicIfAbsent("duality:relic_of_aether", "Relic of Aether", "+15% Light Damage");
        registerRelicIfAbsent("duality:relic_of_abyss", "Relic of Abyss", "+15% Dark Damage");
        registerRelicIfAbsent("duality:relic_of_void", "Relic of Void", "+15% Universal Damage");
        registerRelicIfAbsent("duality:relic_of_harmony", "Relic of Harmony", "+15% Balanced Damage");

        registerRelicIfAbsent("duality:relic_of_war", "Relic of War", "+12% Universal Damage");
        registerRelicIfAbsent("duality:relic_of_peace", "Relic of Peace", "+12% Light Damage");
        registerRelicIfAbsent("duality:relic_of_storms", "Relic of Storms", "+12% Universal Damage");
        registerRelicIfAbsent("duality:relic_of_frost", "Relic of Frost", "+12% Universal Damage");
        registerRelicIfAbsent("duality:relic_of_flames", "Relic of Flames", "+12% Universal Damage");
        registerRelicIfAbsent("duality:relic_of_blood", "Relic of Blood", "+12% Dark Damage");
        registerRelicIfAbsent("duality:relic_of_lightning", "Relic of Lightning", "+12% Universal Damage");
        registerRelicIfAbsent("duality:relic_of_shadows", "Relic of Shadows", "+12% Dark Damage");
        registerRelicIfAbsent("duality:relic_of_time", "Relic of Time", "+12% Balanced Damage");
        registerRelicIfAbsent("duality:colossus", "Colossus", "Heart of an ancient Colossus — landing 10 consecutive strikes detonates a massive shockwave scaling with maximum health.");

        // --- BOSSES Category ---
        registerBossIfAbsent("minecraft:warden", "The Warden", "Deep Dark Blind Colossus");
        registerBossIfAbsent("minecraft:wither", "The Wither", "Three-Headed Nether Lord");
        registerBossIfAbsent("minecraft:ender_dragon", "Ender Dragon", "Sovereign of the End");
        registerBossIfAbsent("minecraft:elder_guardian", "Elder Guardian", "Ocean Monument Sentinel");

        // --- LOCATIONS Category ---
        registerLocationIfAbsent("duality:ancient_city", "Ancient City", "Deep ruined sanctum");
        registerLocationIfAbsent("duality:nether_fortress", "Nether Fortress", "Blaze-guarded citadel");
        registerLocationIfAbsent("duality:bastion_remnant", "Bastion Remnant", "Piglin treasury");
        registerLocationIfAbsent("duality:end_city", "End City", "Void purpur citadel");
        registerLocationIfAbsent("duality:stronghold", "Stronghold", "Subterranean portal chamber");

        // --- BESTIARY Category ---
        registerBestiaryIfAbsent("minecraft:zombie", "Zombie");
        registerBestiaryIfAbsent("minecraft:skeleton", "Skeleton");
        registerBestiaryIfAbsent("minecraft:creeper", "Creeper");
        registerBestiaryIfAbsent("minecraft:spider", "Spider");
        registerBestiaryIfAbsent("minecraft:enderman", "Enderman");
        registerBestiaryIfAbsent("minecraft:phantom", "Phantom");
        registerBestiaryIfAbsent("minecraft:witch", "Witch");
        registerBestiaryIfAbsent("minecraft:blaze", "Blaze");
        registerBestiaryIfAbsent("minecraft:ghast", "Ghast");
        registerBestiaryIfAbsent("minecraft:drowned", "Drowned");
        registerBestiaryIfAbsent("minecraft:husk", "Husk");
        registerBestiaryIfAbsent("minecraft:stray", "Stray");
        registerBestiaryIfAbsent("minecraft:slime", "Slime");
        registerBestiaryIfAbsent("minecraft:magma_cube", "Magma Cube");
        registerBestiaryIfAbsent("minecraft:piglin", "Piglin");
        registerBestiaryIfAbsent("minecraft:hoglin", "Hoglin");

        // --- CHRONICLE Category ---
        registerChronicleIfAbsent("duality:bound_to_divine_will", "Bound to Divine Will", "Equipped The Call of God");
        registerChronicleIfAbsent("duality:balance_awakened", "Balance Awakened", "Harmonized Light and Darkness");
    }

    /**
     * Every helper uses the given id as both the map key and the entryId, so key and entryId match
     * for all defaults. register instead keys by the definition's own entryId.
     */
    private static void registerArtifactIfAbsent(String id, String title, String desc) {
        if (!entries.containsKey(id)) {
            entries.put(id, Definition.builder()
                    .entryId(id)
                    .category(CodexCategory.ARTIFACTS)
                    .titleKey(title)
                    .descriptionKey(desc)
                    .build());
        }
    }

    private static void registerRelicIfAbsent(String id, String title, String desc) {
        if (!entries.containsKey(id)) {
            entries.put(id, Definition.builder()
                    .entryId(id)
                    .category(CodexCategory.RELICS)
                    .titleKey(title)
                    .descriptionKey(desc)
                    .build());
        }
    }

    private static void registerBossIfAbsent(String id, String title, String desc) {
        if (!entries.containsKey(id)) {
            entries.put(id, Definition.builder()
                    .entryId(id)
                    .category(CodexCategory.BOSSES)
                    .titleKey(title)
                    .descriptionKey(desc)
                    .build());
        }
    }

    private static void registerLocationIfAbsent(String id, String title, String desc) {
        if (!entries.containsKey(id)) {
            entries.put(id, Definition.builder()
                    .entryId(id)
                    .category(CodexCategory.LOCATIONS)
                    .titleKey(title)
                    .descriptionKey(desc)
                    .build());
        }
    }

    /**
     * Bestiary entries take no description, so their descriptionKey stays null and callers reading
     * it must handle null.
     */
    private static void registerBestiaryIfAbsent(String id, String title) {
        if (!entries.containsKey(id)) {
            entries.put(id, Definition.builder()
                    .entryId(id)
                    .category(CodexCategory.BESTIARY)
                    .titleKey(title)
                    .build());
        }
    }

    private static void registerChronicleIfAbsent(String id, String title, String desc) {
        if (!entries.containsKey(id)) {
            entries.put(id, Definition.builder()
                    .entryId(id)
                    .category(CodexCategory.CHRONICLE)
                    .titleKey(title)
                    .descriptionKey(desc)
                    .build());
        }
    }

    /**
     * Adds or replaces the entry under def.entryId. Replacing an existing id keeps that id's
     * original position in the LinkedHashMap order. It does not trigger ensureDefaults, so a
     * definition registered before the first read survives the later default load.
     */
    @SuppressWarnings("unused")
    public static void register(Definition def) {
        entries.put(def.entryId, def);
    }

    /**
     * Returns null for an unknown id. The lookup is an exact string match, so "minecraft:warden"
     * finds the boss entry but "warden" does not.
     */
    public static Definition get(String entryId) {
        ensureDefaults();
        return entries.get(entryId);
    }

    public static Collection<Definition> getAll() {
        ensureDefaults();
        // The result is a read-only view over the map's values, not a copy. Entries registered
        // later show up in it, and it cannot be used to remove entries.
        return Collections.unmodifiableCollection(entries.values());
    }

    public static List<Definition> getByCategory(ResourceLocation category) {
        ensureDefaults();
        // Compares with equals, so any ResourceLocation with the same namespace and path matches,
        // not only the CodexCategory constants. Stream.toList returns an unmodifiable list in
        // registration order.
        return entries.values().stream()
                .filter(d -> d.category.equals(category))
                .toList();
    }

    @SuppressWarnings("unused")
    public static boolean isRegistered(String entryId) {
        ensureDefaults();
        return entries.containsKey(entryId);
    }

    public static int size() {
        ensureDefaults();
        // With only the defaults loaded, this counts distinct ids. A profile or fixed entry whose
        // id was already present adds nothing.
        return entries.size();
    }

    /**
     * All fields are final and set once from a Builder. properties holds its own copy, so later
     * changes to the Builder never reach a built Definition.
     */
    public static class Definition {
        private final String entryId;
        private final ResourceLocation category;
        private final String titleKey;
        private final String descriptionKey;
        /**
         * Defaults to 0 when the builder never sets it. None of the built-in helpers set priority
         * or isHidden, so every default entry has priority 0 and isHidden false.
         */
        private final int priority;
        private final boolean isHidden;
        private final Map<String, Object> properties;

        private Definition(Builder builder) {
            this.entryId = builder.entryId;
            this.category = builder.category;
            this.titleKey = builder.titleKey;
            this.descriptionKey = builder.descriptionKey;
            this.priority = builder.priority;
            this.isHidden = builder.isHidden;
            // Copies the builder's map before wrapping it. putProperty calls made on the same
            // Builder after build leave this Definition unchanged, and nothing can modify
            // properties through it.
            this.properties = Collections.unmodifiableMap(new HashMap<>(builder.properties));
        }

        public String getEntryId() {
            return entryId;
        }

        public ResourceLocation getCategory() {
            return category;
        }

        public String getTitleKey() {
            return titleKey;
        }

        public String getDescriptionKey() {
            return descriptionKey;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isHidden() {
            return isHidden;
        }

        /**
         * Returns the value only when it is an instance of type; a missing key and a value of
         * another type both give null. Example: after putProperty("tier", 3), getProperty("tier",
         * Integer.class) returns 3, while String.class or int.class return null, because
         * Class.isInstance is false for primitive classes.
         */
        @SuppressWarnings("unchecked")
        public <T> T getProperty(String key, Class<T> type) {
            Object v = properties.get(key);
            return type.isInstance(v) ? (T) v : null;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String entryId;
            /**
             * Used when category is never called. Every register...IfAbsent helper here sets the
             * category explicitly.
             */
            private ResourceLocation category = CodexCategory.CHRONICLE;
            private String titleKey;
            private String descriptionKey;
            private int priority;
            private boolean isHidden;
            private final Map<String, Object> properties = new HashMap<>();

            public Builder entryId(String id) {
                this.entryId = id;
                return this;
            }

            public Builder category(ResourceLocation c) {
                this.category = c;
                return this;
            }

            public Builder titleKey(String k) {
                this.titleKey = k;
                return this;
            }

            public Builder descriptionKey(String k) {
                this.descriptionKey = k;
                return this;
            }

            public Builder priority(int p) {
                this.priority = p;
                return this;
            }

            public Builder isHidden(boolean h) {
                this.isHidden = h;
                return this;
            }

            public Builder putProperty(String k, Object v) {
                this.properties.put(k, v);
                return this;
            }

            public Definition build() {
                // entryId is the only required field, and title, description and category may be
                // null. A definition built with category(null) makes getByCategory throw once the
                // filter calls equals on it.
                if (entryId == null)
                    throw new IllegalStateException("entryId is required");
                return new Definition(this);
            }
        }
    }

    /**
     * Resets defaultsInitialized, so built-in entries come back on the next read after a clear.
     */
    @SuppressWarnings("unused")
    public static void clear() {
        // Entries added through register are dropped as well. The next read rebuilds only the
        // defaults, taken from the artifact and relic registries as they are at that moment.
        entries.clear();
        defaultsInitialized = false;
    }
}
