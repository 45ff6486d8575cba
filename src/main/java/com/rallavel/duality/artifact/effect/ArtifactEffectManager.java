/*
 * Tracks which recognised artifacts and relics each player is wearing and keeps attribute
 * modifiers in step with that set as it changes. It also adds combat and experience effects
 * through Forge event handlers. onCuriosPoll is the entry point: a caller passes the ids currently
 * equipped, and the method compares them with the set stored last time, calls removeEffects and
 * applyEffects for the difference, and recomputes the experience bonus. The two UUID-keyed maps
 * are written by the poll and the logout and respawn handlers, and read by the hurt and experience
 * handlers. Modifier UUIDs are derived from names, so removal can find the same modifier that was
 * added.
 */
package com.rallavel.duality.artifact.effect;

import com.rallavel.duality.artifact.ArtifactProfile;
import com.rallavel.duality.artifact.ArtifactRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality")
public final class ArtifactEffectManager {

    /**
     * The filtered set stored by the latest poll for each player UUID. Each poll replaces the
     * whole set rather than changing it in place, and that set becomes the "previous" side of the
     * next comparison.
     */
    private static final Map<UUID, Set<ResourceLocation>> activeArtifacts = new ConcurrentHashMap<>();
    /**
     * Sum of EXPERIENCE_BONUS values over the artifacts equipped at the latest poll; onXpDrop
     * reads it and treats a missing entry as 0.0.
     */
    private static final Map<UUID, Double> xpBonusCache = new ConcurrentHashMap<>();

    private ArtifactEffectManager() {}

    // ═══════════════════════════════════════════════════════════════
    //  DETERMINISTIC UUID — never changes across restarts
    // ═══════════════════════════════════════════════════════════════

    private static final String UUID_NAMESPACE = "duality_artifact_modifier:";

    /** UUID for standard artifact effects. */
    private static UUID modifierUUID(ResourceLocation artifactId, ArtifactEffectType type) {
        // The seed holds both the artifact id and the effect type, so each (artifact, type) pair
        // gets its own UUID. Two effects of the same type on one artifact share a UUID, so the
        // later one replaces the earlier one in applyAttr.
        String seed = UUID_NAMESPACE + artifactId.toString() + ":" + type.name();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    /** UUID for Relic passive effects (hardcoded in this class). */
    private static UUID relicModifierUUID(ResourceLocation relicId) {
        // The "relic_passive:" segment keeps these seeds apart from modifierUUID seeds. An id that
        // is both a registered artifact and a relic therefore gets a separate damage modifier from
        // any DAMAGE_BONUS it has.
        String seed = UUID_NAMESPACE + "relic_passive:" + relicId.toString();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    // ═══════════════════════════════════════════════════════════════
    //  CURIOS HOOK
    // ═══════════════════════════════════════════════════════════════

    public static void onCuriosPoll(ServerPlayer player, Set<ResourceLocation> equipped) {
        // Diffs the new equipped set against the stored one, so repeated polls with an unchanged
        // loadout add or remove nothing.
        UUID pid = player.m_20148_();
        // There is no stored set on the first poll or after logout or respawn, so every recognised
        // id is treated as newly equipped.
        Set<ResourceLocation> previous = activeArtifacts.getOrDefault(pid, Collections.emptySet());

        // Filter: only recognized artifacts or relics
        Set<ResourceLocation> artifactIds = new HashSet<>();
        for (ResourceLocation id : equipped) {
            // Ids that are neither in ArtifactRegistry nor in RELIC_EFFECTS are dropped here; they
            // are never applied, stored or removed. Collecting into a HashSet also collapses
            // duplicates.
            if (ArtifactRegistry.get(id) != null || RELIC_EFFECTS.containsKey(id.toString())) {
                artifactIds.add(id);
            }
        }

        // Remove effects of unequipped artifacts
        for (ResourceLocation id : previous) {
            // Removal is driven by the stored set, which holds only ids whose effects were applied
            // earlier.
            if (!artifactIds.contains(id)) removeEffects(player, id);
        }

        // Apply effects of newly equipped artifacts
        for (ResourceLocation id : artifactIds) {
            // Ids equipped in both polls are skipped, so their modifiers are not re-added on every
            // poll.
            if (!previous.contains(id)) applyEffects(player, id);
        }

        // Stored only after the modifiers match the new set, so the combat handler sees the same
        // ids that have modifiers.
        activeArtifacts.put(pid, artifactIds);

        // Cache total XP bonus
        double totalXp = 0;
        // Recomputed from all equipped ids, not only the changed ones. Relic-only ids have no
        // profile and add nothing. For example, effects of 0.1 and 0.25 give 0.35.
        for (ResourceLocation id : artifactIds) {
            ArtifactProfile profile = ArtifactRegistry.get(id);
            if (profile == null) continue;
            for (String eid : profile.getEffects()) {
                ArtifactEffect eff = ArtifactEffectRegistry.get(eid);
                if (eff != null && eff.type() == ArtifactEffectType.EXPERIENCE_BONUS) {
                    totalXp += eff.value();
                }
            }
        }
        xpBonusCache.put(pid, totalXp);
    }

    // ═══════════════════════════════════════════════════════════════
    //  APPLY / REMOVE
    // ═══════════════════════════════════════════════════════════════

    private static void applyEffects(ServerPlayer player, ResourceLocation artifactId) {
        ArtifactProfile profile = ArtifactRegistry.get(artifactId);
        if (profile != null) {
            for (String effectId : profile.getEffects()) {
                ArtifactEffect effect = ArtifactEffectRegistry.get(effectId);
                if (effect == null) continue;

                // removeEffects computes the same UUID from the same inputs, which is how it finds
                // this modifier again.
                UUID uid = modifierUUID(artifactId, effect.type());
                double value = effect.value();

                switch (effect.type()) {
                    // DAMAGE_BONUS and MOVEMENT_SPEED use MULTIPLY_BASE, so a value of 0.1 adds
                    // 10% of the base value. The other four types add their value as a flat
                    // amount.
                    case DAMAGE_BONUS -> applyAttr(player, Attributes.f_22281_, uid,
                            "Duality:" + artifactId.m_135815_() + ":DMG", value, AttributeModifier.Operation.MULTIPLY_BASE);
                    case DEFENSE_BONUS -> applyAttr(player, Attributes.f_22284_, uid,
                            "Duality:" + artifactId.m_135815_() + ":ARM", value, AttributeModifier.Operation.ADDITION);
                    case MOVEMENT_SPEED -> applyAttr(player, Attributes.f_22279_, uid,
                            "Duality:" + artifactId.m_135815_() + ":SPD", value, AttributeModifier.Operation.MULTIPLY_BASE);
                    case MAX_HEALTH -> applyAttr(player, Attributes.f_22276_, uid,
                            "Duality:" + artifactId.m_135815_() + ":HP", value, AttributeModifier.Operation.ADDITION);
                    case KNOCKBACK_RESIST -> applyAttr(player, Attributes.f_22278_, uid,
                            "Duality:" + artifactId.m_135815_() + ":KB", value, AttributeModifier.Operation.ADDITION);
                    case ARMOR_TOUGHNESS -> applyAttr(player, Attributes.f_22285_, uid,
                            "Duality:" + artifactId.m_135815_() + ":TGH", value, AttributeModifier.Operation.ADDITION);
                    // Types with no attribute here, such as EXPERIENCE_BONUS, take effect
                    // elsewhere (through xpBonusCache).
                    default -> {}
                }
            }
        }

        // Check Relic passives
        Double relicDmg = RELIC_EFFECTS.get(artifactId.toString());
        // The relic passive goes on the same attribute as DAMAGE_BONUS as a MULTIPLY_BASE
        // modifier; for example, 0.15 adds 15% of base.
        if (relicDmg != null) {
            UUID uid = relicModifierUUID(artifactId);
            applyAttr(player, Attributes.f_22281_, uid,
                    "Duality:" + artifactId.m_135815_() + ":RelicDMG", relicDmg, AttributeModifier.Operation.MULTIPLY_BASE);
        }
    }

    private static void removeEffects(ServerPlayer player, ResourceLocation artifactId) {
        // The mapping from type to attribute must match applyEffects exactly; otherwise a modifier
        // that was added is never removed.
        ArtifactProfile profile = ArtifactRegistry.get(artifactId);
        if (profile != null) {
            for (String effectId : profile.getEffects()) {
                ArtifactEffect effect = ArtifactEffectRegistry.get(effectId);
                if (effect == null) continue;

                UUID uid = modifierUUID(artifactId, effect.type());
                switch (effect.type()) {
                    case DAMAGE_BONUS -> removeAttr(player, Attributes.f_22281_, uid);
                    case DEFENSE_BONUS -> removeAttr(player, Attributes.f_22284_, uid);
                    case MOVEMENT_SPEED -> removeAttr(player, Attributes.f_22279_, uid);
                    case MAX_HEALTH -> removeAttr(player, Attributes.f_22276_, uid);
                    case KNOCKBACK_RESIST -> removeAttr(player, Attributes.f_22278_, uid);
                    case ARMOR_TOUGHNESS -> removeAttr(player, Attributes.f_22285_, uid);
                    default -> {}
                }
            }
        }

        // Remove Relic passive
        if (RELIC_EFFECTS.containsKey(artifactId.toString())) {
            UUID uid = relicModifierUUID(artifactId);
            removeAttr(player, Attributes.f_22281_, uid);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  COMBAT EFFECTS
    // ═══════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        // Runs only when the damage source's entity is a ServerPlayer; the pattern binds it as the
        // attacker.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        LivingEntity target = event.getEntity();
        if (target == null || !target.m_6084_()) return;

        Set<ResourceLocation> equipped = activeArtifacts.get(player.m_20148_());
        // Reads the set from the latest poll; before any poll, nothing happens.
        if (equipped == null || equipped.isEmpty()) return;

        // Each equipped id runs its own branch, so effects from several artifacts stack on one
        // hit. Only the path is compared, so the namespace is ignored.
        for (ResourceLocation id : equipped) {
            String path = id.m_135815_();
            if (path.equals("relic_of_flames")) {
                target.m_20254_(4);
            } else if (path.equals("relic_of_frost") || path.equals("frost_crystal")) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false));
            } else if (path.equals("relic_of_lightning") || path.equals("lightning_orb")) {
                // The extra 4.0 damage is dealt only when the player's random roll is below 0.2f.
                if (player.m_217043_().m_188501_() < 0.2f) {
                    target.m_6469_(player.m_9236_().m_269111_().m_269548_(), 4.0f);
                }
            } else if (path.equals("relic_of_blood") || path.equals("void_heart")) {
                player.m_5634_(1.5f);
            } else if (path.equals("relic_of_sol") || path.equals("sunfire_emblem")) {
                // Scales the damage of this hit only, for example 8.0 becomes 10.0, and only when
                // the target passes m_21222_.
                if (target.m_21222_()) {
                    event.setAmount(event.getAmount() * 1.25f);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onXpDrop(LivingExperienceDropEvent event) {
        if (event.getAttackingPlayer() == null) return;
        // The bonus comes from the cache filled at the latest poll, with no recomputation here.
        ServerPlayer player = (ServerPlayer) event.getAttackingPlayer();
        double xpBonus = xpBonusCache.getOrDefault(player.m_20148_(), 0.0);
        if (xpBonus > 0) {
            // The result is truncated by the int cast: 10 experience with a 0.35 bonus gives 13.5,
            // which becomes 13.
            event.setDroppedExperience((int)(event.getDroppedExperience() * (1.0 + xpBonus)));
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  HELPERS
    // ═══════════════════════════════════════════════════════════════

    private static void applyAttr(ServerPlayer player, Attribute attribute, UUID id,
                                   String name, double value, AttributeModifier.Operation op) {
        // Does nothing if the player lacks the attribute.
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        // Any modifier with this UUID is removed first, so reapplying replaces it instead of
        // adding a second one.
        instance.m_22120_(id);
        // Values within 0.001 of zero add nothing, so the attribute is left with the old modifier
        // removed.
        if (Math.abs(value) > 0.001) {
            instance.m_22118_(new AttributeModifier(id, name, value, op));
        }
    }

    /**
     * Same lookup as applyAttr, but only removes; if no modifier with that id exists, nothing
     * changes.
     */
    private static void removeAttr(ServerPlayer player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) instance.m_22120_(id);
    }

    // ═══════════════════════════════════════════════════════════════
    //  RELIC PASSIVES (hardcoded)
    // ═══════════════════════════════════════════════════════════════

    private static final Map<String, Double> RELIC_EFFECTS;
    static {
        // Keys are full "namespace:path" strings, matched against ResourceLocation.toString().
        // Values are damage fractions applied as MULTIPLY_BASE.
        Map<String, Double> effects = new HashMap<>();
        effects.put("duality:darkness_core",        0.15);
        effects.put("duality:nether_soul",          0.12);
        effects.put("duality:dragon_essence",       0.18);
        effects.put("duality:void_crystal",         0.10);
        effects.put("duality:duality_fragment",     0.12);
        effects.put("duality:celestial_core",       0.15);
        effects.put("duality:origin_fragment",      0.15);
        effects.put("duality:relic_of_sol",         0.15);
        effects.put("duality:relic_of_luna",        0.15);
        effects.put("duality:relic_of_aether",      0.15);
        effects.put("duality:relic_of_abyss",       0.15);
        effects.put("duality:relic_of_time",        0.12);
        effects.put("duality:relic_of_war",         0.12);
        effects.put("duality:relic_of_peace",       0.12);
        effects.put("duality:relic_of_storms",      0.12);
        effects.put("duality:relic_of_frost",       0.12);
        effects.put("duality:relic_of_flames",      0.12);
        effects.put("duality:relic_of_blood",       0.12);
        effects.put("duality:relic_of_lightning",   0.12);
        effects.put("duality:relic_of_shadows",     0.12);
        effects.put("duality:relic_of_harmony",     0.15);
        effects.put("duality:relic_of_void",        0.15);
        // Wrapped as unmodifiable, so the table cannot change after class initialisation.
        RELIC_EFFECTS = Collections.unmodifiableMap(effects);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops both cached entries only; modifiers already on the player entity are left alone.
        clearPlayer(event.getEntity().m_20148_());
    }

    /**
     * xpBonusCache is kept here; the next poll overwrites it.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The respawned player entity has none of the previous modifiers, so the next poll must
        // treat every equipped id as newly equipped.
        activeArtifacts.remove(event.getEntity().m_20148_());
    }

    /**
     * Public so callers outside the event handlers can reset a player's tracked state.
     */
    public static void clearPlayer(UUID pid) {
        activeArtifacts.remove(pid);
        xpBonusCache.remove(pid);
    }
}
