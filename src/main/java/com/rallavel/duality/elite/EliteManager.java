package com.rallavel.duality.elite;

import com.rallavel.duality.Duality;
import com.rallavel.duality.combat.CombatManager;
import com.rallavel.duality.combat.CombatProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side elite attachment and lifecycle manager.
 *
 * <h3>Entity Marker System</h3>
 * <p>Elite identity is stored in the entity's {@code PersistentData} NBT under
 * the key {@value #TAG_ELITE_ID}. It persists with the entity save data and
 * survives chunk reloads.
 *
 * <h3>Lifecycle</h3>
 * <ol>
 *   <li>{@link #attach} stamps the marker, applies stat modifiers and starts the combat AI</li>
 *   <li>On chunk reload, {@link #reapply} re-initializes the CombatProfile</li>
 *   <li>On death, EliteDefeated fires and the elite is detached</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class EliteManager {

    /** PersistentData key for the elite profile ID. */
    static final String TAG_ELITE_ID = "duality_elite_id";

    /** PersistentData key indicating the elite roll was made. */
    static final String TAG_ELITE_ROLLED = "duality_elite_rolled";

    private EliteManager() {}

    // ---- Cooldown tracking ----

    /** Per-entity ability cooldowns: entity UUID → ability ID → game tick when ready. */
    private static final Map<UUID, Map<String, Long>> abilityCooldowns = new HashMap<>();

    /** Cache of resolved profiles for quick lookup. */
    private static final Map<String, EliteProfile> profileCache = new HashMap<>();

    // ---- Attach / Detach ----

    /**
     * Stamps the elite marker on an entity and applies stat modifiers.
     */
    public static void attach(LivingEntity entity, EliteProfile profile) {
        // The ID is stored as its full namespaced string so getProfile can rebuild a
        // ResourceLocation from it and use it as the profileCache key.
        entity.getPersistentData().m_128359_(TAG_ELITE_ID, profile.getEliteId().toString());
        // isElite requires both this flag and the ID, so a tag holding only the ID does not count
        // as an elite.
        entity.getPersistentData().m_128379_(TAG_ELITE_ROLLED, true);

        // Cache the profile
        profileCache.put(profile.getEliteId().toString(), profile);

        // Apply stat modifiers
        applyStatModifiers(entity, profile);

        // Initialize combat AI
        initCombatAI(entity, profile);

        // Logs the entity UUID, the profile ID and the display name, in that order.
        Duality.LOGGER.debug("Elite attached: {} → {} ({})",
                entity.m_20148_(), profile.getEliteId(), profile.getDisplayName());
    }

    /**
     * Removes the elite marker and clears the entity's cooldowns and combat state.
     */
    public static void detach(LivingEntity entity) {
        // Removing both keys makes isElite false at once, so later death or leave events for this
        // entity skip their elite handling.
        entity.getPersistentData().m_128473_(TAG_ELITE_ID);
        entity.getPersistentData().m_128473_(TAG_ELITE_ROLLED);
        // Cooldowns are keyed by entity UUID and would otherwise stay in the static map after the
        // entity stops being an elite.
        abilityCooldowns.remove(entity.m_20148_());
        CombatManager.shutdownEntity(entity.m_20148_());
    }

    /**
     * Re-initializes the combat AI on an existing elite (e.g., after chunk reload).
     * Does NOT fire the EliteSpawned event.
     */
    public static void reapply(LivingEntity entity, EliteProfile profile) {
        // Only the combat AI is rebuilt here; profileCache is left as it is, and getProfile
        // refills it from EliteRegistry when needed.
        initCombatAI(entity, profile);
        // Stat modifiers persist via Attribute system — no re-application needed
        Duality.LOGGER.debug("Elite reapplied on chunk reload: {} → {}", entity.m_20148_(), profile.getEliteId());
    }

    // ---- Queries ----

    /**
     * Returns true if the entity is marked as an elite.
     */
    public static boolean isElite(LivingEntity entity) {
        // Both keys must be present and the flag true; an entity with the ID but a false or
        // missing flag is not treated as elite.
        return entity.getPersistentData().m_128441_(TAG_ELITE_ID)
                && entity.getPersistentData().m_128471_(TAG_ELITE_ROLLED);
    }

    /**
     * Resolves the entity's EliteProfile, or null if not an elite.
     */
    public static EliteProfile getProfile(LivingEntity entity) {
        if (!isElite(entity)) return null;

        // Because isElite passed, this string is the stored ID and not an empty default.
        String idStr = entity.getPersistentData().m_128461_(TAG_ELITE_ID);
        EliteProfile cached = profileCache.get(idStr);
        if (cached != null) return cached;

        // If the stored ID is not valid ResourceLocation syntax, the ResourceLocation constructor
        // throws here rather than returning null.
        EliteProfile found = EliteRegistry.get(new ResourceLocation(idStr));
        // Misses are not cached, so an unknown ID goes back to the registry on every call.
        if (found != null) {
            profileCache.put(idStr, found);
        }
        return found;
    }

    /**
     * Returns a list of all elite entities in a level.
     */
    public static List<LivingEntity> getActiveElites(Level level) {
        List<LivingEntity> result = new ArrayList<>();
        if (level instanceof ServerLevel serverLevel) {
            // On a server the loaded-entity iteration is used, so only entities currently in
            // memory are returned.
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof LivingEntity living && isElite(living)) {
                    result.add(living);
                }
            }
        } else {
            // Client-side: scan loaded entities
            for (LivingEntity entity : level.m_45976_(LivingEntity.class,
                    new AABB(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                            Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE))) {
                // The box spans the whole int range so that no loaded entity is left out by
                // position.
                if (isElite(entity)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    // ---- Stat modifiers ----

    private static void applyStatModifiers(LivingEntity entity, EliteProfile profile) {
        // Modifiers with unknown attribute names, or on entities that lack the attribute, are
        // skipped silently.
        for (EliteProfile.StatModifier mod : profile.getStatModifiers()) {
            Attribute attr = resolveAttribute(mod.attribute());
            if (attr == null) continue;

            AttributeInstance inst = entity.m_21051_(attr);
            if (inst == null) continue;

            // Use a deterministic UUID based on profile + attribute to prevent duplicates
            UUID id = UUID.nameUUIDFromBytes(("elite_" + profile.getEliteId() + "_" + mod.attribute()).getBytes());
            // The UUID comes from the profile ID plus the attribute name, so attaching the same
            // profile again replaces its modifier instead of stacking a second one. Two modifiers
            // on the same attribute within one profile share a UUID, so only the last one
            // survives.
            inst.m_22120_(id); // Remove existing before adding

            // Any operation string other than "add", including null, becomes MULTIPLY_BASE. For
            // example, a value of 0.5 on base health 20 gives 30.
            AttributeModifier.Operation op = "add".equals(mod.operation())
                    ? AttributeModifier.Operation.ADDITION
                    : AttributeModifier.Operation.MULTIPLY_BASE;

            // The modifier name is used only for display; the UUID alone decides identity.
            inst.m_22125_(new AttributeModifier(
                    id, "Elite " + mod.attribute(), mod.value(), op));
        }

        // Heal to new max
        entity.m_21153_(entity.m_21233_());
    }

    /**
     * Accepts each attribute with or without the "minecraft:" namespace and returns null for any
     * other name.
     */
    private static Attribute resolveAttribute(String name) {
        return switch (name) {
            case "minecraft:generic.max_health", "generic.max_health" -> Attributes.f_22276_;
            case "minecraft:generic.attack_damage", "generic.attack_damage" -> Attributes.f_22281_;
            case "minecraft:generic.movement_speed", "generic.movement_speed" -> Attributes.f_22279_;
            case "minecraft:generic.knockback_resistance", "generic.knockback_resistance" -> Attributes.f_22278_;
            case "minecraft:generic.armor", "generic.armor" -> Attributes.f_22284_;
            case "minecraft:generic.armor_toughness", "generic.armor_toughness" -> Attributes.f_22285_;
            case "minecraft:generic.attack_speed", "generic.attack_speed" -> Attributes.f_22283_;
            default -> null;
        };
    }

    // ---- Combat AI init ----

    private static void initCombatAI(LivingEntity entity, EliteProfile profile) {
        CombatManager.initForEntity(entity.m_20148_(), buildCombatProfile(profile));
    }

    /**
     * The combat profile ID is built from the path of the elite ID only, so elites with the same
     * path in different namespaces map to the same combat profile ID.
     */
    private static CombatProfile buildCombatProfile(EliteProfile profile) {
        EliteProfile.AiModifiers ai = profile.getAiModifiers();
        CombatProfile.Builder b = CombatProfile.builder()
                .profileId(new ResourceLocation("duality", "elite_" + profile.getEliteId().m_135815_()));

        // A null AI block or a null aggression leaves the builder's own defaults in place. Any
        // unlisted aggression value, including "normal", gets the balanced 0.5/0.5/120 setting.
        if (ai != null && ai.aggression() != null) {
            switch (ai.aggression()) {
                case "high" -> b.aggressionBias(0.8).defenseWeight(0.2).observationWindowTicks(80);
                case "low" -> b.aggressionBias(0.2).defenseWeight(0.7).observationWindowTicks(180);
                case "berserk" -> b.aggressionBias(1.0).defenseWeight(0.0).observationWindowTicks(50);
                default -> b.aggressionBias(0.5).defenseWeight(0.5).observationWindowTicks(120);
            }
        }

        // These tuning values are the same for every elite and are not affected by aggression.
        b.adaptationRate(0.3).patternThreshold(0.4)
         .maxMemoryEntries(30).decisionCooldownTicks(30)
         .displayName("Elite " + profile.getDisplayName());

        b.putConfig("elite_id", profile.getEliteId().toString());

        return b.build();
    }

    // ---- Ability cooldowns ----

    /**
     * Returns true if the ability is off cooldown for this entity.
     */
    public static boolean isAbilityReady(LivingEntity entity, String abilityId, int cooldownTicks) {
        Map<String, Long> cd = abilityCooldowns.get(entity.m_20148_());
        if (cd == null) return true;
        Long readyAtTick = cd.get(abilityId);
        // The ability is ready once the level's game time reaches the stored tick. Example: used
        // at tick 1000 with a cooldown of 60, it is ready again from tick 1060.
        return readyAtTick == null || entity.m_9236_().m_46467_() >= readyAtTick;
    }

    /**
     * Consumes the cooldown for an ability.
     */
    public static void useAbility(LivingEntity entity, String abilityId, int cooldownTicks) {
        // The stored value is the tick at which the ability becomes ready, not the tick at which
        // it was used.
        abilityCooldowns.computeIfAbsent(entity.m_20148_(), k -> new HashMap<>())
                .put(abilityId, entity.m_9236_().m_46467_() + cooldownTicks);
    }

    /**
     * Checks ability cooldown against the given game time.
     */
    public static boolean isAbilityReady(UUID entityId, String abilityId, long gameTime) {
        Map<String, Long> cd = abilityCooldowns.get(entityId);
        if (cd == null) return true;
        Long readyAtTick = cd.get(abilityId);
        return readyAtTick == null || gameTime >= readyAtTick;
    }

    /**
     * Records a used ability cooldown starting at the given game time.
     */
    public static void useAbility(UUID entityId, String abilityId, long gameTime, int cooldownTicks) {
        abilityCooldowns.computeIfAbsent(entityId, k -> new HashMap<>())
                .put(abilityId, gameTime + cooldownTicks);
    }

    /**
     * Returns 0 when no server is running. A cooldown stored earlier then stays unready until the
     * game time catches up with it.
     */
    private static long serverGameTime() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0L;
        }
        return server.m_129783_().m_46467_();
    }

    /**
     * Checks ability cooldown using the server's current overworld game time.
     */
    public static boolean isAbilityReady(UUID entityId, String abilityId, int cooldownTicks) {
        // The cooldownTicks parameter is not used by this check.
        return isAbilityReady(entityId, abilityId, serverGameTime());
    }

    /**
     * Records a used ability cooldown using the server's current overworld game time.
     */
    public static void useAbility(UUID entityId, String abilityId, int cooldownTicks) {
        useAbility(entityId, abilityId, serverGameTime(), cooldownTicks);
    }

    // ---- Event handlers ----

    /**
     * On entity death: fire the defeated event and detach the elite.
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        // Only the logical server posts EliteDefeated and detaches.
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity entity = event.getEntity();

        if (!isElite(entity)) return;

        EliteProfile profile = getProfile(entity);
        if (profile != null) {
            // The event is posted before detach, so listeners can still read the marker and combat
            // state.
            MinecraftForge.EVENT_BUS.post(new EliteEvents.EliteDefeated(entity, profile));
        }

        // Cleanup
        detach(entity);
    }

    /**
     * On entity leave level (e.g., chunk unload): clear cooldowns and combat state of elites.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // The PersistentData marker is kept here, so isElite stays true and reapply can restore
        // the combat AI when the entity loads again.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (!isElite(entity)) return;

        // Clean up cooldowns but keep PersistentData (marker survives chunk unload)
        abilityCooldowns.remove(entity.m_20148_());
        CombatManager.shutdownEntity(entity.m_20148_());
    }
}
