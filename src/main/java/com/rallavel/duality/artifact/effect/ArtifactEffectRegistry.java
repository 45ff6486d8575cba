/*
 * Builds the mod's catalogue of artifacts and relics in two stages. Class initialisation fills an
 * ordered id-to-ArtifactEffect map with fixed stat bonuses. When Forge posts the common-setup
 * event on the mod bus, onCommonSetup registers every artifact profile into ArtifactRegistry and
 * every relic profile into RelicRegistry. Artifacts name entries of that map by string id and also
 * carry EquipmentEffect objects; the relics here carry only EquipmentEffect objects plus display
 * text. The private helpers at the end assemble those objects from an effect-type id, a trigger,
 * named params, an optional condition and an optional cooldown, so one shape is reused by many
 * profiles.
 */
package com.rallavel.duality.artifact.effect;

import com.rallavel.duality.Duality;
import com.rallavel.duality.alignment.AlignmentWeight;
import com.rallavel.duality.artifact.ArtifactOrigin;
import com.rallavel.duality.artifact.ArtifactProfile;
import com.rallavel.duality.artifact.ArtifactRegistry;
import com.rallavel.duality.artifact.RelicProfile;
import com.rallavel.duality.artifact.RelicRegistry;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.equipment.effect.ConditionSpec;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;
import com.rallavel.duality.equipment.effect.builtin.ApplyElementEffectType;
import com.rallavel.duality.equipment.effect.builtin.BonusDamageEffectType;
import com.rallavel.duality.equipment.effect.builtin.ChanceCondition;
import com.rallavel.duality.equipment.effect.builtin.DamageScaleEffectType;
import com.rallavel.duality.equipment.effect.builtin.ElementDamageEffectType;
import com.rallavel.duality.equipment.effect.builtin.HealWearerEffectType;
import com.rallavel.duality.equipment.effect.builtin.HealthBelowCondition;
import com.rallavel.duality.equipment.effect.builtin.IgniteEffectType;
import com.rallavel.duality.equipment.effect.builtin.ManaRestoreEffectType;
import com.rallavel.duality.equipment.effect.builtin.MarkStateEffectType;
import com.rallavel.duality.equipment.effect.builtin.MobEffectApplyType;
import com.rallavel.duality.equipment.effect.builtin.MobTypeCondition;
import com.rallavel.duality.equipment.effect.builtin.StackingProcEffectType;
import com.rallavel.duality.equipment.effect.builtin.StateActiveCondition;
import com.rallavel.duality.equipment.effect.builtin.TargetHealthCondition;
import com.rallavel.duality.equipment.effect.builtin.ThresholdWardEffectType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Registers all built-in {@link ArtifactEffect} definitions, {@link ArtifactProfile}s,
 * and {@link RelicProfile}s. Simple effects are {@link ArtifactEffect}
 * data registered into {@link #byId}; complex effects are composable
 * {@link com.rallavel.duality.equipment.effect.EquipmentEffect} lists attached to the
 * profile/relic builders. Use {@link #get(String)} to look up a simple effect by id.
 */
@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArtifactEffectRegistry {

    /**
     * Insertion-ordered store of the simple effects, keyed by the id strings that artifact
     * builders pass to addEffect. The static block fills it during class initialisation, which the
     * JVM finishes before any static method of this class can run, so every id listed below
     * already exists when onCommonSetup executes. LinkedHashMap keeps first-insertion order, so
     * iteration follows the order of the register calls, and re-registering an id replaces its
     * value without moving it.
     */
    private static final Map<String, ArtifactEffect> byId = new LinkedHashMap<>();

    static {
        // ----- Built-in effect types -----
        register("darkness_damage", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.1, "darkness"));
        // Base light tier, 0.1, the same value darkness_damage has on the line above; read as a
        // fraction it is 10%. Eight artifacts list it: Holy Emblem, Golden Gospel, Duality Codex,
        // Eclipse Fragment, Sunfire Emblem, Celestial Charm, Aether Ring and Reliquary Candle.
        // Duality Codex and Eclipse Fragment list it together with darkness_damage, so those two
        // carry both elements at the base tier.
        register("light_damage", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.1, "light"));
        // Darkness values form a ladder of 0.03 (common), 0.06 (uncommon), 0.1 (base) and 0.12
        // (this epic entry), so the epic step is only 0.02 above base. Five artifacts list this
        // id: Warden Heart, The Isolation, Abyssal Crown, Void Heart and Dark Amulet. Changing
        // 0.12 here changes all five at once, because they share this one map entry.
        register("darkness_damage_epic", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.12, "darkness"));
        // Epic light tier at 0.12, matching the darkness epic entry above so the two elements stay
        // level at each tier. Only Saint's Broken Halo and Holy Crest list it, both alongside
        // defense_bonus_strong.
        register("light_damage_epic", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.12, "light"));
        // Top balanced tier; the balanced ladder runs 0.02, 0.04, 0.08 and sits below the light
        // and darkness values at each step. No epic balanced entry exists, so Equinox Crown, whose
        // rarity string is EPIC, lists this one, as do Elemental Core, Lightning Orb and Concord
        // Seal.
        register("balanced_damage", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.08, "balanced"));
        // Lowest light tier, 0.03, under a third of the base 0.1. Only Dawn Ember lists it, and
        // that artifact has no other simple effect and no EquipmentEffect.
        register("light_damage_common", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.03, "light"));
        // Uncommon light tier, 0.06, halfway between the common 0.03 and the base 0.1. Only
        // Pilgrim's Charm lists it; that artifact adds a heal on DAMAGE_TAKEN with a 200-tick
        // cooldown.
        register("light_damage_uncommon", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.06, "light"));
        // Lowest darkness tier, listed only by Ashen Cinder. The base darkness_damage entry, by
        // contrast, is listed by Shadow Fragment, Duality Codex, Eclipse Fragment, Abyssal Memory,
        // Abyssal Talisman, Shadow Band, Phantom Mirror and Gravewake Censer.
        register("darkness_damage_common", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.03, "darkness"));
        // Uncommon darkness tier, 0.06, listed only by Grave Token, which also heals on KILL with
        // a 60-tick cooldown.
        register("darkness_damage_uncommon", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.06, "darkness"));
        // Lowest balanced tier, 0.02, listed only by Twin Coin, whose AlignmentWeight.balanced(1,
        // 3) is also the smallest balanced weight in this method.
        register("balanced_damage_common", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.02, "balanced"));
        // Uncommon balanced tier, 0.04, listed only by Equinox Compass, which pairs it with
        // knockback_resist_uncommon rather than any EquipmentEffect.
        register("balanced_damage_uncommon", new ArtifactEffect(ArtifactEffectType.DAMAGE_BONUS, 0.04, "balanced"));
        // First non-damage entry; this and every entry after it pass "neutral" as the third
        // argument instead of an element name. Six artifacts list it: Holy Emblem, Elemental Core,
        // Golden Gospel, Duality Codex, Sunfire Emblem and Frost Crystal.
        register("defense_bonus", new ArtifactEffect(ArtifactEffectType.DEFENSE_BONUS, 0.1, "neutral"));
        // Stronger defence tier, 0.15 against 0.1 for defense_bonus. Saint's Broken Halo,
        // Warrior's Last Oath, Holy Crest and Titan Core list it; none of them also lists
        // defense_bonus, so the two tiers are not stacked on one artifact here.
        register("defense_bonus_strong", new ArtifactEffect(ArtifactEffectType.DEFENSE_BONUS, 0.15, "neutral"));
        // Experience bonus of 0.15, listed by Ancient Memory, Chrono Pendant and Soul Gem. The
        // ArtifactEffectType decides how the value is applied; the map only stores it.
        register("experience_bonus", new ArtifactEffect(ArtifactEffectType.EXPERIENCE_BONUS, 0.15, "neutral"));
        // Movement value 0.08, the most widely shared entry together with light_damage and
        // knockback_resist: Shadow Fragment, Golden Gospel, Saint's Broken Halo, Celestial Charm,
        // Chrono Pendant, Shadow Band, Phantom Mirror and Lightning Orb list it.
        register("movement_speed", new ArtifactEffect(ArtifactEffectType.MOVEMENT_SPEED, 0.08, "neutral"));
        // Unlike the fractional entries above, this value is 4.0 and armor_toughness uses 2.0, so
        // the unit of each value depends on its ArtifactEffectType and not on a convention shared
        // across this map. Listed by Warden Heart, Abyssal Crown, Warrior's Last Oath, Void Heart,
        // Soul Gem, Equinox Crown and Titan Core.
        register("max_health", new ArtifactEffect(ArtifactEffectType.MAX_HEALTH, 4.0, "neutral"));
        // Standard knockback tier at 0.35, more than three times the uncommon 0.1. Listed by
        // Elemental Core, The Isolation, Abyssal Memory, Warrior's Last Oath, Abyssal Talisman,
        // Dark Amulet, Titan Core and Frost Crystal.
        register("knockback_resist", new ArtifactEffect(ArtifactEffectType.KNOCKBACK_RESIST, 0.35, "neutral"));
        // Weaker knockback tier, listed only by Equinox Compass.
        register("knockback_resist_uncommon", new ArtifactEffect(ArtifactEffectType.KNOCKBACK_RESIST, 0.1, "neutral"));
        // Flat toughness amount of 2.0, listed by Abyssal Crown, Aether Ring and Equinox Crown. It
        // is the last static registration, so the map holds 19 entries after class initialisation
        // unless other code calls register.
        register("armor_toughness", new ArtifactEffect(ArtifactEffectType.ARMOR_TOUGHNESS, 2.0, "neutral"));
    }

    /**
     * Private, so the class is never instantiated; all state lives in the static map and is
     * reached through the static methods.
     */
    private ArtifactEffectRegistry() {
    }

    /** Registers an effect under a unique effect id. */
    public static void register(String effectId, ArtifactEffect effect) {
        // Follows Map.put: a second call with an existing id replaces the earlier effect without
        // any warning, and LinkedHashMap keeps the id at its first position. Because it is public,
        // other code can add entries after the static block; entries added after onCommonSetup has
        // logged are not reflected in that log's count.
        byId.put(effectId, effect);
    }

    /** Returns the effect with the given id, or {@code null}. */
    public static ArtifactEffect get(String effectId) {
        // Returns null both for an unknown id and for an id registered with a null effect, since
        // LinkedHashMap accepts null values, so whoever resolves the addEffect ids must handle
        // null. Matching is exact and case-sensitive: "Light_damage" would not find
        // "light_damage".
        return byId.get(effectId);
    }

    /**
     * Forge calls this when it posts FMLCommonSetupEvent on the mod bus, which the class
     * annotation selects. It registers 37 artifacts, then 23 relics, in source order, and ends
     * with a debug log. Each artifact chain sets id, text, rarity string, AlignmentWeight, simple
     * effect ids through addEffect, an origin, optional source and curse strings, and
     * EquipmentEffect entries built inline or by the helpers below. This method does not check
     * addEffect ids against byId, so a misspelt id reaches ArtifactRegistry unchanged. Curse and
     * passive strings are plain text; no value in the effects is derived from them.
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // ----- Artifacts -----

        // 1. Shadow Fragment — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("shadow_fragment"))
                .displayName("Shadow Fragment")
                .rarity("RARE")
                .elementAffinity("darkness")
                .description("A shard of pure shadow essence.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage")
                .addEffect("movement_speed")
                .origin(ArtifactOrigin.CRAFTED)
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.KILL,
                        "minecraft:speed", 60, 1, 60))
                .curse("-10% Light Resistance")
                .build());

        // 2. Holy Emblem — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("holy_emblem"))
                .displayName("Holy Emblem")
                .rarity("RARE")
                .elementAffinity("light")
                .description("An emblem blessed with sacred light.")
                .alignmentWeight(AlignmentWeight.light(8))
                .addEffect("light_damage")
                .addEffect("defense_bonus")
                .origin(ArtifactOrigin.CRAFTED)
                .addEquipmentEffect(healOn(EquipmentTrigger.DAMAGE_TAKEN, 1.5F, 100))
                .curse("-10% Dark Resistance")
                .build());

        // 3. Warden Heart — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("warden_heart"))
                .displayName("Warden Heart")
                .rarity("EPIC")
                .elementAffinity("darkness")
                .description("The still-beating heart of an ancient guardian.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage_epic")
                .addEffect("max_health")
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.DAMAGE_TAKEN)
                        .param("factor", 0.85F)
                        .condition(ConditionSpec.of(HealthBelowCondition.ID, "fraction", 0.4))
                        .build())
                .origin(ArtifactOrigin.BOSS)
                .source("Boss: Warden")
                .build());

        // 4. Elemental Core — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("elemental_core"))
                .displayName("Elemental Core")
                .rarity("RARE")
                .elementAffinity("neutral")
                .description("A core humming with balanced energy.")
                .alignmentWeight(AlignmentWeight.of(0, 0, 8))
                .addEffect("balanced_damage")
                .addEffect("defense_bonus")
                .addEffect("knockback_resist")
                .addEquipmentEffect(manaOn(EquipmentTrigger.SKILL_CAST, 4.0, 0.0,
                        60, "enchant", "chime"))
                .origin(ArtifactOrigin.CRAFTED)
                .curse("-5% Light Res, -5% Dark Res")
                .build());

        // 5. Ancient Memory — UNCOMMON
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("ancient_memory"))
                .displayName("Ancient Memory")
                .rarity("UNCOMMON")
                .elementAffinity("neutral")
                .description("Fragment of knowledge from a bygone era.")
                .alignmentWeight(AlignmentWeight.of(0, 0, 5))
                .addEffect("experience_bonus")
                .addEquipmentEffect(manaOn(EquipmentTrigger.KILL, 4.0, 0.0,
                        40, "enchant", "chime"))
                .origin(ArtifactOrigin.DUNGEON)
                .build());

        // 6. The Golden Gospel — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("golden_gospel"))
                .displayName("The Golden Gospel")
                .rarity("RARE")
                .elementAffinity("light")
                .description("A holy book radiating divine light.")
                .alignmentWeight(AlignmentWeight.light(8))
                .addEffect("light_damage")
                .addEffect("defense_bonus")
                .addEffect("movement_speed")
                .addEquipmentEffect(onHitBonusVs("undead", 1.2F))
                .origin(ArtifactOrigin.CRAFTED)
                .curse("-15% Dark Resistance")
                .build());

        // 7. The Isolation — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("the_isolation"))
                .displayName("The Isolation")
                .rarity("RARE")
                .elementAffinity("darkness")
                .description("A forbidden grimoire bound in shadow.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage_epic")
                .addEffect("knockback_resist")
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("factor", 1.2F)
                        .condition(new ConditionSpec(TargetHealthCondition.ID,
                                EffectParams.builder().put("fraction", 0.85)
                                        .put("above", true).build()))
                        .build())
                .origin(ArtifactOrigin.CRAFTED)
                .curse("-15% Light Resistance")
                .build());

        // 8. Duality Codex — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("duality_codex"))
                .displayName("Duality Codex")
                .rarity("EPIC")
                .elementAffinity("balanced")
                .description("Light and darkness bound as one.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("light_damage")
                .addEffect("darkness_damage")
                .addEffect("defense_bonus")
                .addEquipmentEffect(healOn(EquipmentTrigger.SKILL_CAST, 1.5F, 60))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 9. Eclipse Fragment — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("eclipse_fragment"))
                .displayName("Eclipse Fragment")
                .rarity("EPIC")
                .elementAffinity("balanced")
                .description("Half sun, half moon — eternal twilight.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("light_damage")
                .addEffect("darkness_damage")
                .addEquipmentEffect(onHitChanceDamage(0.2F, 3.0F, "magic"))
                .origin(ArtifactOrigin.DUNGEON)
                .source("End City")
                .build());

        // 10. Abyssal Memory — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("abyssal_memory"))
                .displayName("Abyssal Memory")
                .rarity("RARE")
                .elementAffinity("darkness")
                .description("Ancient crystal humming with void energy.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage")
                .addEffect("knockback_resist")
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.KILL,
                        "minecraft:speed", 80, 0, 40))
                .origin(ArtifactOrigin.DUNGEON)
                .source("Bastion")
                .build());

        // 11. Abyssal Crown — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("abyssal_crown"))
                .displayName("Abyssal Crown")
                .rarity("EPIC")
                .elementAffinity("darkness")
                .description("A crown worn by forgotten kings of the deep.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage_epic")
                .addEffect("max_health")
                .addEffect("armor_toughness")
                .addEquipmentEffect(EquipmentEffect.builder(BonusDamageEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("amount", 6.0)
                        .param("source", "magic")
                        .condition(ConditionSpec.of(TargetHealthCondition.ID,
                                "fraction", 0.3))
                        .cooldownTicks(60)
                        .build())
                .origin(ArtifactOrigin.DUNGEON)
                .source("Dungeon Boss")
                .curse("-10% Healing received")
                .build());

        // 12. Saint's Broken Halo — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("saint_halo"))
                .displayName("Saint's Broken Halo")
                .rarity("EPIC")
                .elementAffinity("light")
                .description("A shattered halo that still holds divine power.")
                .alignmentWeight(AlignmentWeight.light(8))
                .addEffect("light_damage_epic")
                .addEffect("defense_bonus_strong")
                .addEffect("movement_speed")
                .addEquipmentEffect(EquipmentEffect.builder(MarkStateEffectType.ID)
                        .trigger(EquipmentTrigger.DAMAGE_TAKEN)
                        .param("key", "light_suppressed")
                        .param("duration", 100)
                        .silent()
                        .build())
                .addEquipmentEffect(EquipmentEffect.builder(ElementDamageEffectType.ID)
                        .trigger(EquipmentTrigger.SKILL_DAMAGE)
                        .param("element", "light")
                        .param("value", -0.15)
                        .condition(ConditionSpec.of(StateActiveCondition.ID,
                                "key", "light_suppressed"))
                        .silent()
                        .build())
                .origin(ArtifactOrigin.DUNGEON)
                .source("Dungeon Boss")
                .curse("Taking damage reduces Light power")
                .build());

        // 13. Warrior's Last Oath — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("warrior_oath"))
                .displayName("Warrior's Last Oath")
                .rarity("EPIC")
                .elementAffinity("neutral")
                .description("The final vow of a warrior who refused to fall.")
                .alignmentWeight(AlignmentWeight.of(4, 0, 8))
                .addEffect("defense_bonus_strong")
                .addEffect("max_health")
                .addEffect("knockback_resist")
                .addEquipmentEffect(EquipmentEffect.builder(MobEffectApplyType.ID)
                        .trigger(EquipmentTrigger.TICK)
                        .param("effect", "slowness")
                        .param("amplifier", 4)
                        .param("duration", 60)
                        .param("self", true)
                        .condition(ConditionSpec.of(HealthBelowCondition.ID,
                                "fraction", 0.3))
                        .silent()
                        .build())
                .origin(ArtifactOrigin.DUNGEON)
                .source("Dungeon Boss")
                .curse("Cannot retreat below 30% HP")
                .build());

        // 14. Sunfire Emblem — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("sunfire_emblem"))
                .displayName("Sunfire Emblem")
                .rarity("RARE")
                .elementAffinity("light")
                .description("An emblem forged in solar flame.")
                .alignmentWeight(AlignmentWeight.light(8))
                .addEffect("light_damage")
                .addEffect("defense_bonus")
                .addEquipmentEffect(onHitBonusVs("undead", 1.25F))
                .origin(ArtifactOrigin.CRAFTED)
                .curse("-10% Dark Resistance")
                .build());

        // 15. Void Heart — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("void_heart"))
                .displayName("Void Heart")
                .rarity("EPIC")
                .elementAffinity("darkness")
                .description("A heart consumed by the abyss.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage_epic")
                .addEffect("max_health")
                .addEquipmentEffect(onHitHeal(1.5F))
                .origin(ArtifactOrigin.BOSS)
                .build());

        // 16. Celestial Charm — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("celestial_charm"))
                .displayName("Celestial Charm")
                .rarity("RARE")
                .elementAffinity("light")
                .description("A charm blessed by the stars.")
                .alignmentWeight(AlignmentWeight.light(8))
                .addEffect("light_damage")
                .addEffect("movement_speed")
                .addEquipmentEffect(manaOn(EquipmentTrigger.SKILL_CAST, 5.0, 0.0,
                        80, "enchant", "chime"))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 17. Abyssal Talisman — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("abyssal_talisman"))
                .displayName("Abyssal Talisman")
                .rarity("RARE")
                .elementAffinity("darkness")
                .description("A talisman pulsing with deep-sea dread.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage")
                .addEffect("knockback_resist")
                .addEquipmentEffect(onHitMobEffect("minecraft:slowness", 60, 0))
                .origin(ArtifactOrigin.DUNGEON)
                .build());

        // 18. Chrono Pendant — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("chrono_pendant"))
                .displayName("Chrono Pendant")
                .rarity("RARE")
                .elementAffinity("neutral")
                .description("A pendant that bends the flow of time.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("movement_speed")
                .addEffect("experience_bonus")
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.DAMAGE_TAKEN,
                        "minecraft:speed", 60, 1, 120))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 19. Aether Ring — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("aether_ring"))
                .displayName("Aether Ring")
                .rarity("RARE")
                .elementAffinity("light")
                .description("A ring woven from condensed aether.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("light_damage")
                .addEffect("armor_toughness")
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.DAMAGE_TAKEN,
                        "minecraft:resistance", 60, 0, 140))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 20. Shadow Band — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("shadow_band"))
                .displayName("Shadow Band")
                .rarity("RARE")
                .elementAffinity("darkness")
                .description("A band that drinks the surrounding light.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage")
                .addEffect("movement_speed")
                .addEquipmentEffect(onHitMobEffect("minecraft:blindness", 60, 0))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 21. Soul Gem — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("soul_gem"))
                .displayName("Soul Gem")
                .rarity("RARE")
                .elementAffinity("neutral")
                .description("A crystallized soul fragment humming with life.")
                .alignmentWeight(AlignmentWeight.NONE)
                .addEffect("max_health")
                .addEffect("experience_bonus")
                .addEquipmentEffect(healOn(EquipmentTrigger.KILL, 2.0F, 40))
                .origin(ArtifactOrigin.DUNGEON)
                .build());

        // 22. Holy Crest — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("holy_crest"))
                .displayName("Holy Crest")
                .rarity("EPIC")
                .elementAffinity("light")
                .description("A crest carried by an order of holy knights.")
                .alignmentWeight(AlignmentWeight.light(8))
                .addEffect("light_damage_epic")
                .addEffect("defense_bonus_strong")
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.DAMAGE_TAKEN)
                        .param("factor", 0.8F)
                        .condition(ConditionSpec.of(HealthBelowCondition.ID,
                                "fraction", 0.35))
                        .build())
                .origin(ArtifactOrigin.DUNGEON)
                .curse("-10% Dark Resistance")
                .build());

        // 23. Dark Amulet — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("dark_amulet"))
                .displayName("Dark Amulet")
                .rarity("EPIC")
                .elementAffinity("darkness")
                .description("An amulet steeped in malevolent intent.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage_epic")
                .addEffect("knockback_resist")
                .addEquipmentEffect(onHitMobEffect("minecraft:weakness", 80, 0))
                .origin(ArtifactOrigin.DUNGEON)
                .curse("-10% Light Resistance")
                .build());

        // 24. Equinox Crown — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("equinox_crown"))
                .displayName("Equinox Crown")
                .rarity("EPIC")
                .elementAffinity("balanced")
                .description("A crown forged at the moment between day and night.")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEffect("balanced_damage")
                .addEffect("max_health")
                .addEffect("armor_toughness")
                .addEquipmentEffect(healOn(EquipmentTrigger.SKILL_CAST, 1.5F, 60))
                .addEquipmentEffect(manaOn(EquipmentTrigger.SKILL_CAST, 4.0, 0.0,
                        60, "enchant", "chime"))
                .origin(ArtifactOrigin.BOSS)
                .build());

        // 25. Titan Core — EPIC
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("titan_core"))
                .displayName("Titan Core")
                .rarity("EPIC")
                .elementAffinity("neutral")
                .description("The power source of an ancient colossus.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("defense_bonus_strong")
                .addEffect("max_health")
                .addEffect("knockback_resist")
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.DAMAGE_TAKEN,
                        "minecraft:resistance", 60, 1, 160))
                .origin(ArtifactOrigin.BOSS)
                .build());

        // 26. Phantom Mirror — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("phantom_mirror"))
                .displayName("Phantom Mirror")
                .rarity("RARE")
                .elementAffinity("darkness")
                .description("A mirror reflecting what was and what will be.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("darkness_damage")
                .addEffect("movement_speed")
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.DAMAGE_TAKEN,
                        "minecraft:speed", 60, 0, 80))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 27. Lightning Orb — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("lightning_orb"))
                .displayName("Lightning Orb")
                .rarity("RARE")
                .elementAffinity("neutral")
                .description("A sphere crackling with captured storm energy.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("balanced_damage")
                .addEffect("movement_speed")
                .addEquipmentEffect(onHitChanceDamage(0.2F, 4.0F, "lightning"))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 28. Frost Crystal — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("frost_crystal"))
                .displayName("Frost Crystal")
                .rarity("RARE")
                .elementAffinity("neutral")
                .description("An ever-frozen crystal radiating cold authority.")
                .alignmentWeight(AlignmentWeight.balanced(4, 8))
                .addEffect("defense_bonus")
                .addEffect("knockback_resist")
                .addEquipmentEffect(onHitMobEffect("minecraft:slowness", 60, 1))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 29. Dawn Ember — COMMON
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("dawn_ember"))
                .displayName("Dawn Ember")
                .rarity("COMMON")
                .elementAffinity("light")
                .description("The first warmth of a sunrise, kept in a clay bead.")
                .alignmentWeight(AlignmentWeight.light(3))
                .addEffect("light_damage_common")
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 30. Pilgrim's Charm — UNCOMMON
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("pilgrims_charm"))
                .displayName("Pilgrim's Charm")
                .rarity("UNCOMMON")
                .elementAffinity("light")
                .description("Worn smooth by a hand that never stopped walking.")
                .alignmentWeight(AlignmentWeight.light(5))
                .addEffect("light_damage_uncommon")
                .addEquipmentEffect(healOn(EquipmentTrigger.DAMAGE_TAKEN, 1.0F, 200))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 31. Reliquary Candle — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("reliquary_candle"))
                .displayName("Reliquary Candle")
                .rarity("RARE")
                .elementAffinity("light")
                .description("It has burned in the same reliquary for four hundred "
                        + "years, and has not shortened.")
                .alignmentWeight(AlignmentWeight.light(8))
                .addEffect("light_damage")
                .addEquipmentEffect(applyElementOnHit(ElementIds.LIGHT, 100, 1,
                        40, "light", "chime"))
                .addEquipmentEffect(healOn(EquipmentTrigger.KILL, 1.5F, 80))
                .origin(ArtifactOrigin.CRAFTED)
                .curse("-5% Dark Resistance")
                .build());

        // 32. Ashen Cinder — COMMON
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("ashen_cinder"))
                .displayName("Ashen Cinder")
                .rarity("COMMON")
                .elementAffinity("darkness")
                .description("What is left when a torch is drowned.")
                .alignmentWeight(AlignmentWeight.dark(3))
                .addEffect("darkness_damage_common")
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 33. Grave Token — UNCOMMON
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("grave_token"))
                .displayName("Grave Token")
                .rarity("UNCOMMON")
                .elementAffinity("darkness")
                .description("A coin left on a grave. Someone always collects.")
                .alignmentWeight(AlignmentWeight.dark(5))
                .addEffect("darkness_damage_uncommon")
                .addEquipmentEffect(healOn(EquipmentTrigger.KILL, 1.0F, 60))
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 34. Gravewake Censer — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("gravewake_censer"))
                .displayName("Gravewake Censer")
                .rarity("RARE")
                .elementAffinity("darkness")
                .description("Swung over the dead until the smoke forgets which of you "
                        + "it was for.")
                .alignmentWeight(AlignmentWeight.dark(8))
                .addEffect("darkness_damage")
                .addEquipmentEffect(applyElementOnHit(ElementIds.DARKNESS, 100, 1,
                        40, "soul", "bell"))
                .addEquipmentEffect(onHitMobEffect("minecraft:weakness", 60, 0))
                .origin(ArtifactOrigin.CRAFTED)
                .curse("-5% Light Resistance")
                .build());

        // 35. Twin Coin — COMMON
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("twin_coin"))
                .displayName("Twin Coin")
                .rarity("COMMON")
                .elementAffinity("balanced")
                .description("One face bright, one face dark. It always lands on its edge.")
                .alignmentWeight(AlignmentWeight.balanced(1, 3))
                .addEffect("balanced_damage_common")
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 36. Equinox Compass — UNCOMMON
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("equinox_compass"))
                .displayName("Equinox Compass")
                .rarity("UNCOMMON")
                .elementAffinity("balanced")
                .description("Its needle rests level, pointing at neither pole.")
                .alignmentWeight(AlignmentWeight.balanced(2, 5))
                .addEffect("balanced_damage_uncommon")
                .addEffect("knockback_resist_uncommon")
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // 37. Concord Seal — RARE
        ArtifactRegistry.register(ArtifactProfile.builder()
                .artifactId(id("concord_seal"))
                .displayName("Concord Seal")
                .rarity("RARE")
                .elementAffinity("balanced")
                .description("A treaty pressed in wax between two powers that hate each other.")
                .alignmentWeight(AlignmentWeight.balanced(3, 8))
                .addEffect("balanced_damage")
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.DAMAGE_TAKEN)
                        .param("factor", 0.9F)
                        .condition(ConditionSpec.of(HealthBelowCondition.ID, "fraction", 0.4))
                        .build())
                .origin(ArtifactOrigin.CRAFTED)
                .build());

        // ----- Relics -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("darkness_core"))
                .name("Darkness Core")
                .rarity("LEGENDARY")
                .source("Depths")
                .passiveEffect("+15% Darkness Damage")
                .alignmentWeight(AlignmentWeight.dark(12))
                .addEquipmentEffect(relicDamage("darkness", 0.15))
                .addEquipmentEffect(EquipmentEffect.builder(StackingProcEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("key", "shadow_mark")
                        .param("max", 8)
                        .param("window", 120)
                        .param("radius", 4.0)
                        .param("damage", 6.0)
                        .param("health_scale", 0.08)
                        .param("element", ElementIds.DARKNESS)
                        .param("element_duration", 120)
                        .param("particle", "shadow")
                        .param("sound", "detonate")
                        .cooldownTicks(160)
                        .build())
                .build());

        // Relic chains follow one pattern: an id, name, rarity and source string, passive text, an
        // AlignmentWeight, then a relicDamage entry whose value matches the percentage in the
        // passive text (0.12 here against "+12% Darkness Damage"). Relic weights use 12 where most
        // artifacts use 8. Besides that, this relic restores 14.0 flat mana on KILL with no
        // fraction, over three times the 4.0 flat the artifact mana effects use, with a 60-tick
        // cooldown and its own "soul_flame" particle and "resonate" sound.
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("nether_soul"))
                .name("Nether Soul")
                .rarity("EPIC")
                .source("Nether")
                .passiveEffect("+12% Darkness Damage")
                .alignmentWeight(AlignmentWeight.dark(12))
                .addEquipmentEffect(relicDamage("darkness", 0.12))
                .addEquipmentEffect(manaOn(EquipmentTrigger.KILL, 14.0, 0.0,
                        60, "soul_flame", "resonate"))
                .build());

        // Pairs a MarkStateEffectType that stores the key "dragon_ascendant" for 100 on KILL with
        // an ElementDamageEffectType on SKILL_DAMAGE gated by StateActiveCondition on the same
        // key. The two key strings must stay identical or the gate never matches. The label "for
        // 5s after a kill" ties 100 to five seconds, which is 100 ticks at Minecraft's 20 ticks
        // per second. Saint's Broken Halo and Relic of Harmony use the same mark-then-condition
        // pairing; this one passes a label through EffectParams instead of ConditionSpec.of, and
        // leaves the bonus effect not silent.
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("dragon_essence"))
                .name("Dragon Essence")
                .rarity("MYTHIC")
                .source("Ender Dragon")
                .passiveEffect("+18% Universal Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("universal", 0.18))
                .addEquipmentEffect(EquipmentEffect.builder(MarkStateEffectType.ID)
                        .trigger(EquipmentTrigger.KILL)
                        .param("key", "dragon_ascendant")
                        .param("duration", 100)
                        .silent()
                        .build())
                .addEquipmentEffect(EquipmentEffect.builder(ElementDamageEffectType.ID)
                        .trigger(EquipmentTrigger.SKILL_DAMAGE)
                        .param("element", "universal")
                        .param("value", 0.12)
                        .condition(new ConditionSpec(StateActiveCondition.ID,
                                EffectParams.builder().put("key", "dragon_ascendant")
                                        .put("label", "for 5s after a kill").build()))
                        .build())
                .build());

        // Carries a ThresholdWardEffectType on DAMAGE_TAKEN with params fraction 0.30, absorb 0.5,
        // absorption 6.0, duration 100 and resistance 1, plus "portal" for both particle and
        // sound. Its 900-tick cooldown is 45 seconds at 20 ticks per second, by far the longest in
        // this method; the next longest is 200 on Pilgrim's Charm. Its AlignmentWeight.of(0, 6, 6)
        // is the only relic weight built with of(...) here.
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("void_crystal"))
                .name("Void Crystal")
                .rarity("EPIC")
                .source("The End")
                .passiveEffect("+10% Universal Damage")
                .alignmentWeight(AlignmentWeight.of(0, 6, 6))
                .addEquipmentEffect(relicDamage("universal", 0.10))
                .addEquipmentEffect(EquipmentEffect.builder(ThresholdWardEffectType.ID)
                        .trigger(EquipmentTrigger.DAMAGE_TAKEN)
                        .param("fraction", 0.30)
                        .param("absorb", 0.5)
                        .param("absorption", 6.0)
                        .param("duration", 100)
                        .param("resistance", 1)
                        .param("particle", "portal")
                        .param("sound", "portal")
                        .cooldownTicks(900)
                        .build())
                .build());

        // Heals on SKILL_CAST with amount 2.0 and a 40-tick cooldown. Duality Codex and Equinox
        // Crown use the same helper on the same trigger with 1.5 and 60, so this relic gives more
        // per cast and can trigger every two seconds instead of every three.
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("duality_fragment"))
                .name("Duality Fragment")
                .rarity("LEGENDARY")
                .source("Balance Trial")
                .passiveEffect("+12% Balanced Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 8))
                .addEquipmentEffect(relicDamage("balanced", 0.12))
                .addEquipmentEffect(healOn(EquipmentTrigger.SKILL_CAST, 2.0F, 40))
                .build());

        // Adds a light element application on ATTACK with duration 120 and a 30-tick cooldown.
        // Reliquary Candle applies the same element through the same helper with 100 and 40, so
        // this relic lasts longer and can repeat sooner; both use intensity 1 and the "light"
        // particle with the "chime" sound.
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("celestial_core"))
                .name("Celestial Core")
                .rarity("LEGENDARY")
                .source("Celestial Realm")
                .passiveEffect("+15% Light Damage")
                .alignmentWeight(AlignmentWeight.light(12))
                .addEquipmentEffect(relicDamage("light", 0.15))
                .addEquipmentEffect(applyElementOnHit(ElementIds.LIGHT, 120, 1,
                        30, "light", "chime"))
                .build());

        // ----- Universal Lineage relics -----

        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("origin_fragment"))
                .name("Origin Fragment")
                .rarity("MYTHIC")
                .source("Origin")
                .passiveEffect("+15% Universal Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("universal", 0.15))
                .addEquipmentEffect(EquipmentEffect.builder(BonusDamageEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("amount", 10.0)
                        .param("source", "magic")
                        .condition(ConditionSpec.of(TargetHealthCondition.ID,
                                "fraction", 0.3))
                        .cooldownTicks(60)
                        .build())
                .build());

        // ----- Solar lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_sol"))
                .name("Relic of Sol")
                .rarity("LEGENDARY")
                .source("Solar Temple")
                .passiveEffect("+15% Light Damage")
                .alignmentWeight(AlignmentWeight.light(12))
                .addEquipmentEffect(relicDamage("light", 0.15))
                .addEquipmentEffect(onHitBonusVs("undead", 1.25F))
                .build());

        // ----- Lunar lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_luna"))
                .name("Relic of Luna")
                .rarity("LEGENDARY")
                .source("Lunar Sanctum")
                .passiveEffect("+15% Dark Damage")
                .alignmentWeight(AlignmentWeight.dark(12))
                .addEquipmentEffect(relicDamage("dark", 0.15))
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("factor", 1.3F)
                        .condition(new ConditionSpec(TargetHealthCondition.ID,
                                EffectParams.builder().put("fraction", 0.85)
                                        .put("above", true).build()))
                        .build())
                .build());

        // ----- Aether lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_aether"))
                .name("Relic of Aether")
                .rarity("LEGENDARY")
                .source("Sky Citadel")
                .passiveEffect("+15% Light Damage")
                .alignmentWeight(AlignmentWeight.light(12))
                .addEquipmentEffect(relicDamage("light", 0.15))
                .addEquipmentEffect(manaOn(EquipmentTrigger.SKILL_CAST, 0.0, 0.05,
                        100, "enchant", "chime"))
                .build());

        // ----- Abyss lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_abyss"))
                .name("Relic of Abyss")
                .rarity("LEGENDARY")
                .source("Abyssal Trench")
                .passiveEffect("+15% Dark Damage")
                .alignmentWeight(AlignmentWeight.dark(12))
                .addEquipmentEffect(relicDamage("dark", 0.15))
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("factor", 1.25F)
                        .condition(ConditionSpec.of(HealthBelowCondition.ID,
                                "fraction", 0.35))
                        .build())
                .build());

        // ----- Chrono lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_time"))
                .name("Relic of Time")
                .rarity("EPIC")
                .source("Chrono Vault")
                .passiveEffect("+12% Balanced Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("balanced", 0.12))
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.KILL,
                        "minecraft:speed", 100, 1, 20))
                .build());

        // ----- War lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_war"))
                .name("Relic of War")
                .rarity("EPIC")
                .source("Battlefield Ruins")
                .passiveEffect("+12% Universal Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("universal", 0.12))
                .addEquipmentEffect(selfEffectOn(EquipmentTrigger.DAMAGE_TAKEN,
                        "minecraft:strength", 120, 0, 120))
                .build());

        // ----- Peace lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_peace"))
                .name("Relic of Peace")
                .rarity("EPIC")
                .source("Sanctuary")
                .passiveEffect("+12% Light Damage")
                .alignmentWeight(AlignmentWeight.light(12))
                .addEquipmentEffect(relicDamage("light", 0.12))
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.DAMAGE_TAKEN)
                        .param("factor", 0.8F)
                        .condition(ConditionSpec.of(HealthBelowCondition.ID,
                                "fraction", 0.4))
                        .build())
                .build());

        // ----- Storm lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_storms"))
                .name("Relic of Storms")
                .rarity("EPIC")
                .source("Storm Peak")
                .passiveEffect("+12% Universal Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("universal", 0.12))
                .addEquipmentEffect(applyElementOnHit(ElementIds.WIND, 100, 1,
                        30, "spark", "thunder"))
                .build());

        // ----- Frost lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_frost"))
                .name("Relic of Frost")
                .rarity("EPIC")
                .source("Frozen Depths")
                .passiveEffect("+12% Universal Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("universal", 0.12))
                .addEquipmentEffect(onHitMobEffect("minecraft:slowness", 60, 1))
                .addEquipmentEffect(applyElementOnHit(ElementIds.ICE, 100, 1,
                        30, "snowflake", "shatter"))
                .build());

        // ----- Flame lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_flames"))
                .name("Relic of Flames")
                .rarity("EPIC")
                .source("Infernal Core")
                .passiveEffect("+12% Universal Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("universal", 0.12))
                .addEquipmentEffect(onHitIgnite(4))
                .addEquipmentEffect(applyElementOnHit(ElementIds.FIRE, 100, 1,
                        30, "flame", "blast"))
                .build());

        // ----- Blood lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_blood"))
                .name("Relic of Blood")
                .rarity("EPIC")
                .source("Crimson Altar")
                .passiveEffect("+12% Dark Damage")
                .alignmentWeight(AlignmentWeight.dark(12))
                .addEquipmentEffect(relicDamage("dark", 0.12))
                .addEquipmentEffect(onHitHeal(1.5F))
                .build());

        // ----- Lightning lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_lightning"))
                .name("Relic of Lightning")
                .rarity("EPIC")
                .source("Thunder Spire")
                .passiveEffect("+12% Universal Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("universal", 0.12))
                .addEquipmentEffect(onHitChanceDamage(0.2F, 4.0F, "lightning"))
                .addEquipmentEffect(applyElementOnHit(ElementIds.LIGHTNING, 80, 1,
                        30, "spark", "thunder"))
                .build());

        // ----- Shadow Realm lineage -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_shadows"))
                .name("Relic of Shadows")
                .rarity("EPIC")
                .source("Shadow Realm")
                .passiveEffect("+12% Dark Damage")
                .alignmentWeight(AlignmentWeight.dark(12))
                .addEquipmentEffect(relicDamage("dark", 0.12))
                .addEquipmentEffect(onHitMobEffect("minecraft:weakness", 100, 0))
                .build());

        // ----- The Harmony — MYTHIC -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_harmony"))
                .name("Relic of Harmony")
                .rarity("MYTHIC")
                .source("Unknown")
                .passiveEffect("+15% Balanced Damage")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(relicDamage("balanced", 0.15))
                .addEquipmentEffect(EquipmentEffect.builder(MarkStateEffectType.ID)
                        .trigger(EquipmentTrigger.SKILL_CAST)
                        .param("key", "harmony")
                        .param("duration", 60)
                        .silent()
                        .build())
                .addEquipmentEffect(EquipmentEffect.builder(DamageScaleEffectType.ID)
                        .trigger(EquipmentTrigger.DAMAGE_TAKEN)
                        .param("factor", 0.85F)
                        .condition(new ConditionSpec(StateActiveCondition.ID,
                                EffectParams.builder().put("key", "harmony")
                                        .put("label", "for 3s after casting").build()))
                        .build())
                .build());

        // ----- The Void — MYTHIC -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("relic_of_void"))
                .name("Relic of Void")
                .rarity("MYTHIC")
                .source("The Void")
                .passiveEffect("+15% Universal Damage")
                .alignmentWeight(AlignmentWeight.dark(12))
                .addEquipmentEffect(relicDamage("universal", 0.15))
                .addEquipmentEffect(EquipmentEffect.builder(BonusDamageEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("amount", 8.0)
                        .param("source", "magic")
                        .condition(ConditionSpec.of(HealthBelowCondition.ID,
                                "fraction", 0.5))
                        .cooldownTicks(80)
                        .build())
                .addEquipmentEffect(EquipmentEffect.builder(MobEffectApplyType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("effect", "minecraft:darkness")
                        .param("duration", 80)
                        .param("amplifier", 0)
                        .condition(ConditionSpec.of(HealthBelowCondition.ID,
                                "fraction", 0.5))
                        .cooldownTicks(80)
                        .build())
                .build());

        // ----- Colossus — MYTHIC -----
        RelicRegistry.register(RelicProfile.builder()
                .relicId(id("colossus"))
                .name("Colossus")
                .rarity("MYTHIC")
                .source("Ancient Sanctum")
                .passiveEffect("Colossus Impact: 10 consecutive strikes on a target "
                        + "detonates a crushing shockwave scaling with maximum health.")
                .alignmentWeight(AlignmentWeight.balanced(6, 12))
                .addEquipmentEffect(EquipmentEffect.builder(StackingProcEffectType.ID)
                        .trigger(EquipmentTrigger.ATTACK)
                        .param("key", "colossus_resonance")
                        .param("max", 10)
                        .param("window", 120)
                        .param("bind_target", true)
                        .param("radius", 4.5)
                        .param("damage", 10.0)
                        .param("health_scale", 0.15)
                        .param("particle", "totem")
                        .param("sound", "detonate")
                        .cooldownTicks(160)
                        .build())
                .build());

        // Runs after every registration so the three counts include everything this method added.
        // byId.size() counts simple effects, 19 from the static block plus any added by other
        // register calls, while the registry sizes count whatever ArtifactRegistry and
        // RelicRegistry hold at that moment, including entries registered elsewhere.
        Duality.LOGGER.debug("ArtifactEffectRegistry: registered {} effects, {} artifacts, {} relics",
                byId.size(), ArtifactRegistry.size(), RelicRegistry.size());
    }

    // ==================== HELPERS ====================

    private static ResourceLocation id(String path) {
        // Every artifact and relic id uses the "duality" namespace, the same string as the modid
        // in the class annotation. The ResourceLocation constructor rejects invalid path
        // characters; the lowercase, underscore-separated paths passed here are valid.
        return new ResourceLocation("duality", path);
    }

    /** Passive relic damage boost. */
    private static EquipmentEffect relicDamage(String element, double value) {
        // Each of the 23 relics adds one of these first. It uses no condition and no cooldown, so
        // its only gate is the SKILL_DAMAGE trigger. Element strings passed in this method are
        // "darkness", "light", "balanced", "universal" and "dark", and each string is passed as
        // given. Saint's Broken Halo and Dragon Essence build the same effect type inline, adding
        // a StateActiveCondition, and the halo passes a negative value (-0.15), so values here are
        // not limited to positive numbers.
        return EquipmentEffect.builder(ElementDamageEffectType.ID)
                .trigger(EquipmentTrigger.SKILL_DAMAGE)
                .param("element", element)
                .param("value", value)
                .build();
    }

    /** Sets the struck target on fire for the given number of seconds. */
    private static EquipmentEffect onHitIgnite(int seconds) {
        // Only Relic of Flames uses this, passing 4. The param is named "seconds", while the other
        // duration params in this class are named "duration" and sit on the tick scale, so a value
        // moved between them needs converting: four seconds would be 80 ticks at 20 ticks per
        // second. No cooldown is set, so the ATTACK trigger is the only gate.
        return EquipmentEffect.builder(IgniteEffectType.ID)
                .trigger(EquipmentTrigger.ATTACK)
                .param("seconds", seconds)
                .build();
    }

    /** A mob effect applied to the struck target on hit. */
    private static EquipmentEffect onHitMobEffect(String effectId, int duration, int amplifier) {
        // Sets no "self" param and no cooldown, which is how it differs from selfEffectOn; the
        // ATTACK trigger is its only gate. Callers pass namespaced ids such as
        // "minecraft:slowness", "minecraft:blindness" and "minecraft:weakness", and the last two
        // int arguments go in as duration then amplifier. Frost Crystal and Relic of Frost pass
        // amplifier 1 for slowness, while Abyssal Talisman passes 0.
        return EquipmentEffect.builder(MobEffectApplyType.ID)
                .trigger(EquipmentTrigger.ATTACK)
                .param("effect", effectId)
                .param("duration", duration)
                .param("amplifier", amplifier)
                .build();
    }

    /** Chance-gated bonus damage on hit. */
    private static EquipmentEffect onHitChanceDamage(float chance, float amount, String source) {
        // The chance goes into a ChanceCondition as its only condition, with no cooldown. Every
        // caller passes 0.2: Eclipse Fragment with 3.0 "magic", Lightning Orb and Relic of
        // Lightning with 4.0 "lightning". Abyssal Crown, Origin Fragment and Relic of Void build
        // the same BonusDamageEffectType inline with a health condition and a cooldown of 60 or 80
        // ticks instead of a chance.
        return EquipmentEffect.builder(BonusDamageEffectType.ID)
                .trigger(EquipmentTrigger.ATTACK)
                .param("amount", amount)
                .param("source", source)
                .condition(ConditionSpec.of(ChanceCondition.ID, "chance", chance))
                .build();
    }

    /** Flat on-hit lifesteal. */
    private static EquipmentEffect onHitHeal(float amount) {
        // Uses the same HealWearerEffectType as healOn but fixes the trigger to ATTACK and sets no
        // cooldown, so it can apply on every attack event. Void Heart and Relic of Blood are its
        // callers, both with 1.5.
        return EquipmentEffect.builder(HealWearerEffectType.ID)
                .trigger(EquipmentTrigger.ATTACK)
                .param("amount", amount)
                .build();
    }

    /** On-hit damage bonus against a mob type (e.g. {@code "undead"}). */
    private static EquipmentEffect onHitBonusVs(String mobType, float factor) {
        // The factor and the MobTypeCondition "type" are the only params. Golden Gospel passes
        // 1.2, while Sunfire Emblem and Relic of Sol pass 1.25, all against "undead". The same
        // DamageScaleEffectType is built inline elsewhere with factors below 1 on DAMAGE_TAKEN
        // under HealthBelowCondition (0.85 at 0.4 on Warden Heart, 0.8 at 0.35 on Holy Crest) and
        // above 1 on ATTACK under TargetHealthCondition with "above" true (1.2 on The Isolation,
        // 1.3 on Relic of Luna).
        return EquipmentEffect.builder(DamageScaleEffectType.ID)
                .trigger(EquipmentTrigger.ATTACK)
                .param("factor", factor)
                .condition(ConditionSpec.of(MobTypeCondition.ID, "type", mobType))
                .build();
    }

    /** Mana restore on a trigger, with particles, a sound and an icd. */
    private static EquipmentEffect manaOn(EquipmentTrigger trigger, double flat,
                                          double fraction, int cooldown, String particle,
                                          String sound) {
        // Always writes both "amount" and "fraction", so the effect type receives both even when
        // one is zero. The artifacts pass a flat 4.0 or 5.0 with fraction 0.0, Nether Soul passes
        // 14.0 flat, and Relic of Aether is the one caller that passes 0.0 flat with fraction
        // 0.05. The cooldown argument goes straight into cooldownTicks, so 60 means three seconds
        // at 20 ticks per second.
        return EquipmentEffect.builder(ManaRestoreEffectType.ID)
                .trigger(trigger)
                .param("amount", flat)
                .param("fraction", fraction)
                .param("particle", particle)
                .param("sound", sound)
                .cooldownTicks(cooldown)
                .build();
    }

    /** Heal the wearer on a trigger with an icd. */
    private static EquipmentEffect healOn(EquipmentTrigger trigger, float amount, int cooldown) {
        // The trigger is the caller's choice, unlike onHitHeal. Callers pair amount and cooldown
        // as follows: DAMAGE_TAKEN 1.5/100 on Holy Emblem and 1.0/200 on Pilgrim's Charm;
        // SKILL_CAST 1.5/60 on Duality Codex and Equinox Crown, 2.0/40 on Duality Fragment; KILL
        // 2.0/40 on Soul Gem, 1.5/80 on Reliquary Candle, 1.0/60 on Grave Token. The longer
        // cooldowns sit on the DAMAGE_TAKEN callers.
        return EquipmentEffect.builder(HealWearerEffectType.ID)
                .trigger(trigger)
                .param("amount", amount)
                .cooldownTicks(cooldown)
                .build();
    }

    /** Apply an element on hit, with FX and an icd. */
    private static EquipmentEffect applyElementOnHit(ResourceLocation element, int duration,
                                                     int intensity, int cooldown, String particle,
                                                     String sound) {
        // The element arrives as a ResourceLocation from ElementIds, unlike relicDamage, which
        // takes a plain string. Callers pass intensity 1; their durations are 100 (Reliquary
        // Candle, Gravewake Censer, Storms, Frost, Flames), 120 (Celestial Core) or 80
        // (Lightning), with cooldowns of 40 on the two artifacts and 30 on the relics. Each caller
        // pairs its own particle and sound, such as "snowflake" with "shatter" for ICE.
        return EquipmentEffect.builder(ApplyElementEffectType.ID)
                .trigger(EquipmentTrigger.ATTACK)
                .param("element", element)
                .param("duration", duration)
                .param("intensity", intensity)
                .param("particle", particle)
                .param("sound", sound)
                .cooldownTicks(cooldown)
                .build();
    }

    /** Self-applied mob effect on a trigger with an icd. */
    private static EquipmentEffect selfEffectOn(EquipmentTrigger trigger, String effectId,
                                                int duration, int amplifier, int cooldown) {
        // The three trailing ints are duration, amplifier, then cooldown; all are int, so swapping
        // two of them still compiles. For example, Shadow Fragment's (60, 1, 60) and Abyssal
        // Memory's (80, 0, 40) differ in all three positions. Callers use KILL or DAMAGE_TAKEN
        // with "minecraft:speed", "minecraft:resistance" or "minecraft:strength". Warrior's Last
        // Oath builds the same self shape inline on TICK, with no cooldown and marked silent, so
        // it is not expressed through this helper.
        return EquipmentEffect.builder(MobEffectApplyType.ID)
                .trigger(trigger)
                .param("effect", effectId)
                .param("duration", duration)
                .param("amplifier", amplifier)
                .param("self", true)
                .cooldownTicks(cooldown)
                .build();
    }
}
