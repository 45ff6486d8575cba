package com.rallavel.duality.elite;

import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The central registry for all elite profiles.
 *
 * <h2>Lookup paths</h2>
 * <ul>
 *   <li><b>By elite ID</b> — {@link #get(ResourceLocation)}.</li>
 *   <li><b>By entity type</b> — {@link #get(EntityType)} — picks a random registered variant,
 *       or returns {@code null} when no variant is registered for the given type.</li>
 * </ul>
 *
 * <h2>Thread safety</h2>
 * Built-in elites are populated in a static initializer.  The backing maps are not
 * synchronized, so custom registration should happen before any lookups.
 *
 * <h2>Extension points</h2>
 * <pre>
 *   EliteRegistry.register(myProfile);                           // elite-id only
 *   EliteRegistry.register(myProfile, entityType);               // also maps to entity type
 *
 *   // Multiple variants for the same entity type — one is randomly selected per lookup.
 *   EliteRegistry.register(firstProfile,  entityType);
 *   EliteRegistry.register(secondProfile, entityType);
 * </pre>
 */
public final class EliteRegistry {

    /** elite ID → profile. */
    private static final Map<ResourceLocation, EliteProfile> byId = new LinkedHashMap<>();

    /** entity type → list of compatible elite IDs (for variant selection). */
    private static final Map<EntityType<?>, List<ResourceLocation>> variantsByEntityType = new LinkedHashMap<>();

    static {
        registerDefaults();
    }

    /** The built-in elites; ContentReloadListener puts them back after each clear. */
    public static void registerDefaults() {
        // Registration order is the order getAll iterates, because byId is a LinkedHashMap. Three
        // zombie variants land in one list here, so a zombie lookup picks each with probability
        // 1/3.
        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "ancient_zombie"))
                .displayName("Ancient Zombie")
                .title("Relic Keeper")
                .targetMobType("minecraft:zombie")
                .threatTier(ThreatTier.RARE)
                .addStatModifier("generic.max_health",       "multiply", 1.5)
                .addStatModifier("generic.attack_damage",    "multiply", 1.2)
                .uiHints(new EliteProfile.UiHints("#AA8800", true))
                .build(), EntityType.f_20501_);

        // Second zombie variant; it shares the zombie entity-type list with the other zombie
        // entries.
        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "infernal_zombie"))
                .displayName("Infernal Zombie")
                .title("Hellfire Infused")
                .targetMobType("minecraft:zombie")
                .threatTier(ThreatTier.EPIC)
                .addStatModifier("generic.max_health",       "multiply", 2.0)
                .addStatModifier("generic.movement_speed",   "multiply", 1.2)
                .uiHints(new EliteProfile.UiHints("#FF4400", true))
                .build(), EntityType.f_20501_);

        // Skeleton variants registered here and further down share one list, so each is chosen
        // with probability 1/2.
        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "echo_skeleton"))
                .displayName("Echo Skeleton")
                .title("Resonant Archer")
                .targetMobType("minecraft:skeleton")
                .threatTier(ThreatTier.RARE)
                .addStatModifier("generic.max_health",       "multiply", 1.4)
                .addStatModifier("generic.attack_damage",    "multiply", 1.3)
                .uiHints(new EliteProfile.UiHints("#00CCCC", true))
                .build(), EntityType.f_20524_);

        // The multiply factors are given as plain numbers. For example, 1.8 on a base max health
        // of 20 would give 36, assuming the profile applies them as multipliers.
        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "corrupted_creeper"))
                .displayName("Corrupted Creeper")
                .title("Abyssal Catalyst")
                .targetMobType("minecraft:creeper")
                .threatTier(ThreatTier.EPIC)
                .addStatModifier("generic.max_health",       "multiply", 1.8)
                .addStatModifier("generic.movement_speed",   "multiply", 1.15)
                .uiHints(new EliteProfile.UiHints("#AA00FF", true))
                .build(), EntityType.f_20558_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "ancient_spider"))
                .displayName("Ancient Spider")
                .title("Weaver of Ages")
                .targetMobType("minecraft:spider")
                .threatTier(ThreatTier.RARE)
                .addStatModifier("generic.max_health",       "multiply", 1.5)
                .addStatModifier("generic.movement_speed",   "multiply", 1.25)
                .uiHints(new EliteProfile.UiHints("#996633", true))
                .build(), EntityType.f_20479_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "frozen_skeleton"))
                .displayName("Frozen Skeleton")
                .title("Glacial Marksman")
                .targetMobType("minecraft:skeleton")
                .threatTier(ThreatTier.RARE)
                .addStatModifier("generic.max_health",       "multiply", 1.6)
                .addStatModifier("generic.attack_damage",    "multiply", 1.3)
                .uiHints(new EliteProfile.UiHints("#AADDFF", true))
                .build(), EntityType.f_20524_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "plague_zombie"))
                .displayName("Plague Zombie")
                .title("Blight Bearer")
                .targetMobType("minecraft:zombie")
                .threatTier(ThreatTier.EPIC)
                .addStatModifier("generic.max_health",       "multiply", 2.2)
                .addStatModifier("generic.attack_damage",    "multiply", 1.4)
                .uiHints(new EliteProfile.UiHints("#33AA33", true))
                .build(), EntityType.f_20501_);

        // This shares the creeper entity type with the earlier creeper variant, so LEGENDARY and
        // EPIC each come up half the time for creepers.
        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "infernal_creeper"))
                .displayName("Infernal Creeper")
                .title("Pyroclastic Shock")
                .targetMobType("minecraft:creeper")
                .threatTier(ThreatTier.LEGENDARY)
                .addStatModifier("generic.max_health",       "multiply", 2.5)
                .addStatModifier("generic.movement_speed",   "multiply", 1.3)
                .uiHints(new EliteProfile.UiHints("#FF2200", true))
                .build(), EntityType.f_20558_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "storm_witch"))
                .displayName("Storm Witch")
                .title("Tempest Weaver")
                .targetMobType("minecraft:witch")
                .threatTier(ThreatTier.EPIC)
                .addStatModifier("generic.max_health",       "multiply", 2.0)
                .uiHints(new EliteProfile.UiHints("#AA00FF", true))
                .build(), EntityType.f_20495_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "void_enderman"))
                .displayName("Void Enderman")
                .title("Abyssal Stalker")
                .targetMobType("minecraft:enderman")
                .threatTier(ThreatTier.LEGENDARY)
                .addStatModifier("generic.max_health",       "multiply", 2.2)
                .addStatModifier("generic.attack_damage",    "multiply", 1.5)
                .uiHints(new EliteProfile.UiHints("#5500AA", true))
                .build(), EntityType.f_20566_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "crystal_slime"))
                .displayName("Crystal Slime")
                .title("Resonant Core")
                .targetMobType("minecraft:slime")
                .threatTier(ThreatTier.RARE)
                .addStatModifier("generic.max_health",       "multiply", 1.8)
                .uiHints(new EliteProfile.UiHints("#00FFCC", true))
                .build(), EntityType.f_20526_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "guardian_champion"))
                .displayName("Guardian Champion")
                .title("Depth Sovereign")
                .targetMobType("minecraft:guardian")
                .threatTier(ThreatTier.EPIC)
                .addStatModifier("generic.max_health",       "multiply", 2.2)
                .addStatModifier("generic.attack_damage",    "multiply", 1.4)
                .uiHints(new EliteProfile.UiHints("#00AAFF", true))
                .build(), EntityType.f_20455_);

        // targetMobType names zoglin while the display name says piglin. Only the EntityType
        // argument decides which entity type lookups map to this profile.
        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "corrupted_piglin"))
                .displayName("Corrupted Piglin")
                .title("Nether Vanguard")
                .targetMobType("minecraft:zoglin")
                .threatTier(ThreatTier.EPIC)
                .addStatModifier("generic.max_health",       "multiply", 2.0)
                .addStatModifier("generic.attack_damage",    "multiply", 1.4)
                .uiHints(new EliteProfile.UiHints("#FF7700", true))
                .build(), EntityType.f_20500_);

        register(EliteProfile.builder()
                .eliteId(new ResourceLocation("duality", "forsaken_vindicator"))
                .displayName("Forsaken Vindicator")
                .title("Abyssal Executioner")
                .targetMobType("minecraft:vindicator")
                .threatTier(ThreatTier.LEGENDARY)
                .addStatModifier("generic.max_health",       "multiply", 2.2)
                .addStatModifier("generic.attack_damage",    "multiply", 1.5)
                .uiHints(new EliteProfile.UiHints("#880000", true))
                .build(), EntityType.f_20493_);
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private EliteRegistry() {}

    // ── Registration ─────────────────────────────────────────────────────────

    /**
     * Registers a profile by elite ID only (no entity type mapping).
     */
    public static void register(EliteProfile profile) {
        // A repeated elite ID replaces the earlier profile silently. Any entity-type lists still
        // hold the ID and now resolve to the new profile.
        byId.put(profile.getEliteId(), profile);
    }

    /**
     * Registers a profile AND maps it to the given entity type for variant selection.
     * Multiple profiles can be mapped to the same entity type.
     *
     * @param profile    the elite profile
     * @param entityType the entity type this variant can inject into
     */
    public static void register(EliteProfile profile, EntityType<?> entityType) {
        // Replaces any profile already stored under this ID, the same as the single-argument
        // overload.
        byId.put(profile.getEliteId(), profile);
        // The list is not deduplicated. Registering the same profile twice for one type adds its
        // ID twice, which doubles its selection weight.
        variantsByEntityType
                .computeIfAbsent(entityType, k -> new ArrayList<>())
                .add(profile.getEliteId());
    }

    // ── Lookup ───────────────────────────────────────────────────────────────

    /**
     * Returns the profile with the given elite ID, or {@code null} if not found.
     */
    public static EliteProfile get(ResourceLocation eliteId) {
        return byId.get(eliteId);
    }

    /**
     * Returns a randomly selected compatible profile for the given entity type,
     * or {@code null} if no variants are registered for that type.
     */
    public static EliteProfile get(EntityType<?> entityType) {
        List<ResourceLocation> variants = variantsByEntityType.get(entityType);
        // A type with no list gives null, so callers must handle a missing variant.
        if (variants == null || variants.isEmpty()) return null;
        // nextInt(size) returns 0 to size-1, which gives every list entry equal weight. Each
        // thread has its own source, so there is no contention on a shared Random.
        ResourceLocation selectedId = variants.get(ThreadLocalRandom.current().nextInt(variants.size()));
        // This can return null if clear() or a removal left the ID out of byId, although register
        // always fills both maps.
        return byId.get(selectedId);
    }

    /** Returns a randomly selected profile for the given entity's type, or {@code null}. */
    public static EliteProfile get(LivingEntity entity) {
        return get(entity.m_6095_());
    }

    /** Returns {@code true} if at least one elite variant is registered for the given entity type. */
    public static boolean isRegistered(EntityType<?> entityType) {
        // Only entity-type registrations count here. A profile registered by ID alone never makes
        // this return true.
        return variantsByEntityType.containsKey(entityType);
    }

    /** Returns {@code true} if a profile is registered for the given entity’s type. */
    public static boolean isRegistered(LivingEntity entity) {
        return isRegistered(entity.m_6095_());
    }

    /** Returns an unmodifiable view of all registered profiles. */
    public static Collection<EliteProfile> getAll() {
        // This is a read-only view, not a copy, so later registrations show through it.
        return Collections.unmodifiableCollection(byId.values());
    }

    /** Returns the number of registered profiles. */
    public static int size() {
        return byId.size();
    }

    /** Removes all registrations. */
    public static void clear() {
        // Both maps must be cleared together, otherwise entity-type lists would keep IDs whose
        // profiles are gone.
        byId.clear();
        variantsByEntityType.clear();
    }
}
