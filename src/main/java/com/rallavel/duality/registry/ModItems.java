/*
 * Declares every item of the "duality" namespace as a deferred registration, keeping a
 * RegistryObject handle for each in a static field. Charm tiers and armor pieces are registered in
 * loops and indexed by element and tier, and by armor tier and slot, so other code can find a
 * variant without a field per item. Static initialization runs in text order, so each map must be
 * created before the first initializer that writes to it. No item object exists until
 * register(eventBus) has attached ITEMS and the registry event has run the queued suppliers; the
 * lookups that call isPresent return null before that.
 */
package com.rallavel.duality.registry;

import com.rallavel.duality.armor.DualityArmorItem;
import com.rallavel.duality.armor.DualityArmorTier;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.item.AbyssalCleaverItem;
import com.rallavel.duality.item.AethernoxBowItem;
import com.rallavel.duality.item.ArtifactItem;
import com.rallavel.duality.item.AstralFangItem;
import com.rallavel.duality.item.BlessedEssenceItem;
import com.rallavel.duality.item.BloodfireReaverItem;
import com.rallavel.duality.item.CorruptedEssenceItem;
import com.rallavel.duality.item.DarkPieceItem;
import com.rallavel.duality.item.EclipseBladeItem;
import com.rallavel.duality.item.EclipseSmithingTemplateItem;
import com.rallavel.duality.item.ElementCharmItem;
import com.rallavel.duality.item.ElementCharmTier;
import com.rallavel.duality.item.ElementSigilItem;
import com.rallavel.duality.item.EverguardItem;
import com.rallavel.duality.item.GodslayersPrideItem;
import com.rallavel.duality.item.GreaterEssenceItem;
import com.rallavel.duality.item.LeviathanFangItem;
import com.rallavel.duality.item.LightPieceItem;
import com.rallavel.duality.item.RelicItem;
import com.rallavel.duality.item.SoulreaperItem;
import com.rallavel.duality.item.StormchainItem;
import com.rallavel.duality.item.TheCallOfGodItem;
import com.rallavel.duality.item.ThunderheartItem;
import com.rallavel.duality.item.UmbralEdgeItem;
import com.rallavel.duality.item.VoidforgedAegisItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state; loading the class queues every registration below, including the charm
 * and armor loops.
 */
public class ModItems {

    /**
     * Maps an element id to its five charm handles by tier. LinkedHashMap keeps the order of the
     * charm fields, so allCharmVariants lists fire first and darkness last. It must stay above the
     * charm fields: an initializer below them would leave it null when registerCharmVariants
     * writes to it during class loading.
     */
    private static final java.util.Map<ResourceLocation, EnumMap<ElementCharmTier, RegistryObject<Item>>> CHARM_VARIANTS = new java.util.LinkedHashMap<>();

    /**
     * Every register call on this object only stores a name and a supplier. The suppliers run
     * later, once register(eventBus) has attached this register to the bus and the item registry
     * event fires.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "duality");

    // ── ULTIMATE WEAPON ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> THE_CALL_OF_GOD = ITEMS.register("the_call_of_god",
            TheCallOfGodItem::new);

    /**
     * The constructor reference is the supplier, so a new EclipseBladeItem is built only when the
     * registry event runs.
     */
    public static final RegistryObject<Item> ECLIPSE_BLADE = ITEMS.register("eclipse_blade", EclipseBladeItem::new);
    public static final RegistryObject<Item> ECLIPSE_SMITHING_TEMPLATE = ITEMS.register("eclipse_smithing_template",
            EclipseSmithingTemplateItem::new);

    // ── ECLIPSE MATERIALS ────────────────────────────────────────────────────

    public static final RegistryObject<Item> LIGHT_PIECE = ITEMS.register("light_piece", LightPieceItem::new);
    public static final RegistryObject<Item> DARK_PIECE = ITEMS.register("dark_piece", DarkPieceItem::new);

    // ── GREATER ESSENCE ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> GREATER_ESSENCE = ITEMS.register("greater_essence",
            GreaterEssenceItem::new);

    // ── ARTIFACT CORE ─────────────────────────────────────────────────────────
    public static final RegistryObject<Item> ARTIFACT_CORE = ITEMS.register("artifact_core",
            () -> new Item(new Item.Properties()));

    // ── RELIC FRAGMENTS ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> RELIC_FRAGMENT = ITEMS.register("relic_fragment",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));

    // ── KEY ITEMS ─────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> SHADOW_FRAGMENT = ITEMS.register("shadow_fragment", ArtifactItem::new);
    /**
     * These key items all use ArtifactItem's no-argument constructor. Each registration builds its
     * own instance, and in this code they differ only by registry name.
     */
    public static final RegistryObject<Item> HOLY_EMBLEM = ITEMS.register("holy_emblem", ArtifactItem::new);
    public static final RegistryObject<Item> WARDEN_HEART = ITEMS.register("warden_heart", ArtifactItem::new);
    public static final RegistryObject<Item> ELEMENTAL_CORE = ITEMS.register("elemental_core", ArtifactItem::new);
    public static final RegistryObject<Item> ANCIENT_MEMORY = ITEMS.register("ancient_memory", ArtifactItem::new);
    /**
     * Registered as RelicItem, unlike the key items above it, and so built like the core items
     * that follow.
     */
    public static final RegistryObject<Item> DARKNESS_CORE = ITEMS.register("darkness_core", RelicItem::new);
    // ── CORE ITEMS ────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> NETHER_SOUL = ITEMS.register("nether_soul", RelicItem::new);
    /**
     * Core items share RelicItem's no-argument constructor and differ here only by registry name.
     */
    public static final RegistryObject<Item> DRAGON_ESSENCE = ITEMS.register("dragon_essence", RelicItem::new);
    public static final RegistryObject<Item> VOID_CRYSTAL = ITEMS.register("void_crystal", RelicItem::new);
    public static final RegistryObject<Item> DUALITY_FRAGMENT = ITEMS.register("duality_fragment", RelicItem::new);
    public static final RegistryObject<Item> CELESTIAL_CORE = ITEMS.register("celestial_core", RelicItem::new);

    /**
     * ORIGIN_FRAGMENT is also a plain RelicItem with no extra arguments.
     */
    public static final RegistryObject<Item> ORIGIN_FRAGMENT = ITEMS.register("origin_fragment", RelicItem::new);

    // ── ARTIFACTS ─────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> GOLDEN_GOSPEL = ITEMS.register("golden_gospel", ArtifactItem::new);
    /**
     * Same ArtifactItem constructor as the key items. Nothing in this file separates one artifact
     * from another apart from its registry name.
     */
    public static final RegistryObject<Item> THE_ISOLATION = ITEMS.register("the_isolation", ArtifactItem::new);
    public static final RegistryObject<Item> DUALITY_CODEX = ITEMS.register("duality_codex", ArtifactItem::new);
    public static final RegistryObject<Item> ECLIPSE_FRAGMENT = ITEMS.register("eclipse_fragment", ArtifactItem::new);
    public static final RegistryObject<Item> ABYSSAL_MEMORY = ITEMS.register("abyssal_memory", ArtifactItem::new);
    public static final RegistryObject<Item> ABYSSAL_CROWN = ITEMS.register("abyssal_crown", ArtifactItem::new);
    public static final RegistryObject<Item> SAINT_HALO = ITEMS.register("saint_halo", ArtifactItem::new);
    public static final RegistryObject<Item> WARRIOR_OATH = ITEMS.register("warrior_oath", ArtifactItem::new);

    // ── SPECIAL WEAPONS ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> AETHERNOX_BOW = ITEMS.register("aethernox_bow", AethernoxBowItem::new);
    /**
     * Each special weapon has its own class with a no-argument constructor, so all of its settings
     * live in that class, not here.
     */
    public static final RegistryObject<Item> ASTRAL_FANG = ITEMS.register("astral_fang", AstralFangItem::new);
    public static final RegistryObject<Item> STORMCHAIN = ITEMS.register("stormchain", StormchainItem::new);
    public static final RegistryObject<Item> LEVIATHAN_FANG = ITEMS.register("leviathan_fang", LeviathanFangItem::new);
    public static final RegistryObject<Item> THUNDERHEART = ITEMS.register("thunderheart", ThunderheartItem::new);
    public static final RegistryObject<Item> UMBRAL_EDGE = ITEMS.register("umbral_edge", UmbralEdgeItem::new);
    public static final RegistryObject<Item> SOULREAPER = ITEMS.register("soulreaper", SoulreaperItem::new);
    public static final RegistryObject<Item> ABYSSAL_CLEAVER = ITEMS.register("abyssal_cleaver", AbyssalCleaverItem::new);
    public static final RegistryObject<Item> GODSLAYERS_PRIDE = ITEMS.register("godslayers_pride", GodslayersPrideItem::new);
    public static final RegistryObject<Item> EVERGUARD = ITEMS.register("everguard", EverguardItem::new);
    public static final RegistryObject<Item> BLOODFIRE_REAVER = ITEMS.register("bloodfire_reaver", BloodfireReaverItem::new);
    public static final RegistryObject<Item> VOIDFORGED_AEGIS = ITEMS.register("voidforged_aegis", VoidforgedAegisItem::new);

    // ── BOW CRAFTING COMPONENTS ───────────────────────────────────────────────
    public static final RegistryObject<Item> ANCIENT_BOW_LIMB = ITEMS.register("ancient_bow_limb", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * Bow components are plain Item instances with no custom class. Their only setting is the
     * Rarity passed to m_41497_ on Item.Properties.
     */
    public static final RegistryObject<Item> CELESTIAL_STRING = ITEMS.register("celestial_string", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> DIVINE_CORE = ITEMS.register("divine_core", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));

    // ── CRAFTING MATERIALS ────────────────────────────────────────────────────

    // Weapon components
    public static final RegistryObject<Item> CORRUPTED_CORE = ITEMS.register("corrupted_core",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * The rarity differs between materials, RARE here and EPIC for the core above, but the item
     * class does not.
     */
    public static final RegistryObject<Item> RADIANT_CRYSTAL = ITEMS.register("radiant_crystal",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> SACRED_ALLOY = ITEMS.register("sacred_alloy",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    // Armor components
    public static final RegistryObject<Item> ANCIENT_MECHANISM = ITEMS.register("ancient_mechanism",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));

    // ── POLARITY ESSENCES ─────────────────────────────────────────────────────
    public static final RegistryObject<Item> CORRUPTED_ESSENCE = ITEMS.register("corrupted_essence",
            CorruptedEssenceItem::new);
    /**
     * Like CORRUPTED_ESSENCE, this has its own item class and takes no properties from this file.
     */
    public static final RegistryObject<Item> BLESSED_ESSENCE = ITEMS.register("blessed_essence",
            BlessedEssenceItem::new);

    // ── FIRE-RESISTANT CRAFTING MATERIALS ─────────────────────────────────────
    public static final RegistryObject<Item> WITHERED_HEART = ITEMS.register("withered_heart",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * Built like WITHERED_HEART, with EPIC passed to m_41497_ and m_41486_ called on the same
     * Item.Properties chain.
     */
    public static final RegistryObject<Item> DRAGON_SOUL = ITEMS.register("dragon_soul",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> ECHO_CORE = ITEMS.register("echo_core",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    // ── EQUIPPABLE ARTIFACTS ──────────────────────────────────────────────────
    public static final RegistryObject<Item> SUNFIRE_EMBLEM  = ITEMS.register("sunfire_emblem",  ArtifactItem::new);
    /**
     * Equippable artifacts reuse ArtifactItem's no-argument constructor. The column alignment is
     * cosmetic only.
     */
    public static final RegistryObject<Item> VOID_HEART      = ITEMS.register("void_heart",      ArtifactItem::new);
    public static final RegistryObject<Item> CELESTIAL_CHARM = ITEMS.register("celestial_charm", ArtifactItem::new);
    public static final RegistryObject<Item> ABYSSAL_TALISMAN = ITEMS.register("abyssal_talisman", ArtifactItem::new);
    public static final RegistryObject<Item> CHRONO_PENDANT   = ITEMS.register("chrono_pendant",  ArtifactItem::new);
    public static final RegistryObject<Item> AETHER_RING      = ITEMS.register("aether_ring",     ArtifactItem::new);
    public static final RegistryObject<Item> SHADOW_BAND      = ITEMS.register("shadow_band",     ArtifactItem::new);
    public static final RegistryObject<Item> SOUL_GEM         = ITEMS.register("soul_gem",        ArtifactItem::new);
    public static final RegistryObject<Item> HOLY_CREST       = ITEMS.register("holy_crest",      ArtifactItem::new);
    public static final RegistryObject<Item> DARK_AMULET      = ITEMS.register("dark_amulet",     ArtifactItem::new);
    public static final RegistryObject<Item> EQUINOX_CROWN    = ITEMS.register("equinox_crown",   ArtifactItem::new);

    // ── CHARACTER ENHANCERS ───────────────────────────────────────────────────
    public static final RegistryObject<Item> TITAN_CORE      = ITEMS.register("titan_core",      ArtifactItem::new);
    /**
     * Character enhancers are also ArtifactItem instances, distinguished only by name.
     */
    public static final RegistryObject<Item> PHANTOM_MIRROR  = ITEMS.register("phantom_mirror",  ArtifactItem::new);
    public static final RegistryObject<Item> LIGHTNING_ORB   = ITEMS.register("lightning_orb",   ArtifactItem::new);
    public static final RegistryObject<Item> FROST_CRYSTAL   = ITEMS.register("frost_crystal",   ArtifactItem::new);
    public static final RegistryObject<Item> DAWN_EMBER      = ITEMS.register("dawn_ember",      ArtifactItem::new);

    // ── SAINT SET ─────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> PILGRIMS_CHARM    = ITEMS.register("pilgrims_charm",    ArtifactItem::new);
    /**
     * Saint set items, like the Gravesinger and twin items below, use the same ArtifactItem
     * constructor.
     */
    public static final RegistryObject<Item> RELIQUARY_CANDLE  = ITEMS.register("reliquary_candle",  ArtifactItem::new);

    // ── GRAVESINGER SET ───────────────────────────────────────────────────────
    public static final RegistryObject<Item> ASHEN_CINDER      = ITEMS.register("ashen_cinder",       ArtifactItem::new);
    public static final RegistryObject<Item> GRAVE_TOKEN       = ITEMS.register("grave_token",        ArtifactItem::new);
    public static final RegistryObject<Item> GRAVEWAKE_CENSER  = ITEMS.register("gravewake_censer",   ArtifactItem::new);

    // ── TWIN ARTIFACTS ────────────────────────────────────────────────────────
    public static final RegistryObject<Item> TWIN_COIN          = ITEMS.register("twin_coin",           ArtifactItem::new);
    public static final RegistryObject<Item> EQUINOX_COMPASS    = ITEMS.register("equinox_compass",     ArtifactItem::new);
    public static final RegistryObject<Item> CONCORD_SEAL       = ITEMS.register("concord_seal",        ArtifactItem::new);

    // ── PANTHEON ──────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> RELIC_OF_SOL      = ITEMS.register("relic_of_sol",      RelicItem::new);
    /**
     * Pantheon relics all use RelicItem's no-argument constructor.
     */
    public static final RegistryObject<Item> RELIC_OF_LUNA     = ITEMS.register("relic_of_luna",     RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_AETHER   = ITEMS.register("relic_of_aether",   RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_ABYSS    = ITEMS.register("relic_of_abyss",    RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_TIME     = ITEMS.register("relic_of_time",     RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_WAR      = ITEMS.register("relic_of_war",      RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_PEACE    = ITEMS.register("relic_of_peace",    RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_STORMS   = ITEMS.register("relic_of_storms",   RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_FROST    = ITEMS.register("relic_of_frost",    RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_FLAMES   = ITEMS.register("relic_of_flames",   RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_BLOOD    = ITEMS.register("relic_of_blood",    RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_LIGHTNING = ITEMS.register("relic_of_lightning", RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_SHADOWS  = ITEMS.register("relic_of_shadows",  RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_HARMONY  = ITEMS.register("relic_of_harmony",  RelicItem::new);
    public static final RegistryObject<Item> RELIC_OF_VOID     = ITEMS.register("relic_of_void",     RelicItem::new);
    /**
     * COLOSSUS sits in the pantheon group and is a RelicItem, though its name lacks the relic_of_
     * prefix.
     */
    public static final RegistryObject<Item> COLOSSUS          = ITEMS.register("colossus",           RelicItem::new);

    /**
     * Pantheon materials are plain Item instances whose only property is the Rarity given to
     * m_41497_.
     */
    public static final RegistryObject<Item> SOLAR_ESSENCE = ITEMS.register("solar_essence",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> LUNAR_DUST = ITEMS.register("lunar_dust",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> VOID_SHARD = ITEMS.register("void_shard",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> CELESTIAL_INGOT = ITEMS.register("celestial_ingot",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> ABYSSAL_FORGE_CORE = ITEMS.register("abyssal_forge_core",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> CHRONO_FRAGMENT = ITEMS.register("chrono_fragment",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> AETHERIC_WEAVE = ITEMS.register("aetheric_weave",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> TITANIUM_PLATE = ITEMS.register("titanium_plate",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> SOUL_INFUSED_LEATHER = ITEMS.register("soul_infused_leather",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> PRISMATIC_GEM = ITEMS.register("prismatic_gem",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));

    // ── ELEMENTAL CHARMS — 5 tiers, each grants a different active skill ──────
    public static final RegistryObject<Item> FIRE_CHARM = registerCharmVariants(
            "fire_charm", ElementIds.FIRE, skill("fireball"), Rarity.RARE).get(ElementCharmTier.BASIC);

    /**
     * Each charm call registers five items, one per ElementCharmTier. The field keeps only the
     * BASIC handle; the other four are reached through CHARM_VARIANTS. For example, "water_charm"
     * also queues improved_water_charm, advanced_water_charm, superior_water_charm and
     * masterwork_water_charm, all with skill duality:water_blade.
     */
    public static final RegistryObject<Item> WATER_CHARM = registerCharmVariants(
            "water_charm", ElementIds.WATER, skill("water_blade"), Rarity.RARE).get(ElementCharmTier.BASIC);

    public static final RegistryObject<Item> EARTH_CHARM = registerCharmVariants(
            "earth_charm", ElementIds.EARTH, skill("rock_spike"), Rarity.RARE).get(ElementCharmTier.BASIC);

    public static final RegistryObject<Item> LIGHTNING_CHARM = registerCharmVariants(
            "lightning_charm", ElementIds.LIGHTNING, skill("lightning_strike"), Rarity.RARE).get(ElementCharmTier.BASIC);

    public static final RegistryObject<Item> NATURE_CHARM = registerCharmVariants(
            "nature_charm", ElementIds.NATURE, skill("thorn_whip"), Rarity.RARE).get(ElementCharmTier.BASIC);

    public static final RegistryObject<Item> ICE_CHARM = registerCharmVariants(
            "ice_charm", ElementIds.ICE, skill("ice_spear"), Rarity.RARE).get(ElementCharmTier.BASIC);

    public static final RegistryObject<Item> WIND_CHARM = registerCharmVariants(
            "wind_charm", ElementIds.WIND, skill("wind_blade"), Rarity.RARE).get(ElementCharmTier.BASIC);

    /**
     * Light and darkness pass EPIC as the base rarity, so rarityFor makes all five of their tiers
     * EPIC. The seven charms above pass RARE, so only their higher tiers become EPIC.
     */
    public static final RegistryObject<Item> LIGHT_CHARM = registerCharmVariants(
            "light_charm", ElementIds.LIGHT, skill("radiant_beam"), Rarity.EPIC).get(ElementCharmTier.BASIC);

    public static final RegistryObject<Item> DARKNESS_CHARM = registerCharmVariants(
            "darkness_charm", ElementIds.DARKNESS, skill("void_burst"), Rarity.EPIC).get(ElementCharmTier.BASIC);

    // ── ELEMENTAL SIGILS — each grants an active skill ────────────────────────
    public static final RegistryObject<Item> INFERNAL_SIGIL = registerSigil("infernal_sigil", ElementIds.FIRE,     skill("infernal_sigil"));
    public static final RegistryObject<Item> TIDAL_SIGIL   = registerSigil("tidal_sigil",   ElementIds.WATER,    skill("tidal_sigil"));
    public static final RegistryObject<Item> VERDANT_SIGIL = registerSigil("verdant_sigil", ElementIds.NATURE,   skill("verdant_sigil"));
    public static final RegistryObject<Item> STORM_SIGIL   = registerSigil("storm_sigil",   ElementIds.LIGHTNING,skill("storm_sigil"));
    public static final RegistryObject<Item> FROST_SIGIL   = registerSigil("frost_sigil",   ElementIds.ICE,      skill("frost_sigil"));
    public static final RegistryObject<Item> SEISMIC_SIGIL = registerSigil("seismic_sigil", ElementIds.EARTH,    skill("seismic_sigil"));
    public static final RegistryObject<Item> TEMPEST_SIGIL = registerSigil("tempest_sigil", ElementIds.WIND,     skill("tempest_sigil"));
    public static final RegistryObject<Item> SOLAR_SIGIL   = registerSigil("solar_sigil",   ElementIds.LIGHT,    skill("solar_sigil"));
    public static final RegistryObject<Item> ABYSSAL_SIGIL = registerSigil("abyssal_sigil", ElementIds.DARKNESS, skill("abyssal_sigil"));

    /**
     * Rituals go through registerSigil as well, so they are ElementSigilItem instances with EPIC
     * rarity, and each has a skill id and translation key matching its own name.
     */
    public static final RegistryObject<Item> INFERNAL_RITUAL = registerSigil("infernal_ritual", ElementIds.FIRE,     skill("infernal_ritual"));
    public static final RegistryObject<Item> TIDAL_RITUAL   = registerSigil("tidal_ritual",   ElementIds.WATER,    skill("tidal_ritual"));
    public static final RegistryObject<Item> VERDANT_RITUAL = registerSigil("verdant_ritual", ElementIds.NATURE,   skill("verdant_ritual"));
    public static final RegistryObject<Item> STORM_RITUAL   = registerSigil("storm_ritual",   ElementIds.LIGHTNING,skill("storm_ritual"));
    public static final RegistryObject<Item> FROST_RITUAL   = registerSigil("frost_ritual",   ElementIds.ICE,      skill("frost_ritual"));
    public static final RegistryObject<Item> SEISMIC_RITUAL = registerSigil("seismic_ritual", ElementIds.EARTH,    skill("seismic_ritual"));
    public static final RegistryObject<Item> TEMPEST_RITUAL = registerSigil("tempest_ritual", ElementIds.WIND,     skill("tempest_ritual"));
    public static final RegistryObject<Item> SOLAR_RITUAL   = registerSigil("solar_ritual",   ElementIds.LIGHT,    skill("solar_ritual"));
    public static final RegistryObject<Item> ABYSSAL_RITUAL = registerSigil("abyssal_ritual", ElementIds.DARKNESS, skill("abyssal_ritual"));

    /**
     * The lambda captures name, elementId and skillId, so the sigil is built with them when the
     * registry event runs. The translation key is built from the name, e.g. "tidal_ritual" gives
     * "item.duality.tidal_ritual".
     */
    private static RegistryObject<Item> registerSigil(String name, ResourceLocation elementId, ResourceLocation skillId) {
        return ITEMS.register(name, () -> new ElementSigilItem(elementId, skillId, Rarity.EPIC, "item.duality." + name));
    }

    /**
     * Queues one ElementCharmItem per tier, records the tier map under elementId, and returns the
     * map so a field initializer can pick out BASIC. Registry names come from charmItemName and
     * rarities from rarityFor.
     */
    private static EnumMap<ElementCharmTier, RegistryObject<Item>> registerCharmVariants(String baseName,
                                                                                        ResourceLocation elementId,
                                                                                        ResourceLocation skillId,
                                                                                        Rarity baseRarity) {
        EnumMap<ElementCharmTier, RegistryObject<Item>> variants = new EnumMap<>(ElementCharmTier.class);
        // The tiers are visited in declaration order, so the registrations are queued in that
        // order for each element.
        for (ElementCharmTier tier : ElementCharmTier.values()) {
            // The enhanced-for variable is a new effectively final variable on each pass. Each
            // supplier therefore captures its own tier, and the five items get five different
            // tiers.
            variants.put(tier, ITEMS.register(charmItemName(baseName, tier),
                    () -> new ElementCharmItem(elementId, skillId, rarityFor(tier, baseRarity), tier)));
        }
        // A second call with the same element id would replace the earlier map. Its items would
        // still be registered but could no longer be found by any lookup here, so each element id
        // must be used for only one charm family.
        CHARM_VARIANTS.put(elementId, variants);
        return variants;
    }

    /**
     * Prefixes the base name with the tier, e.g. ("ice_charm", SUPERIOR) gives
     * "superior_ice_charm", and BASIC keeps the bare name. The switch expression has no default,
     * so adding a tier constant without a case here stops the code compiling.
     */
    private static String charmItemName(String baseName, ElementCharmTier tier) {
        return switch (tier) {
            case BASIC -> baseName;
            case IMPROVED -> "improved_" + baseName;
            case ADVANCED -> "advanced_" + baseName;
            case SUPERIOR -> "superior_" + baseName;
            case MASTERWORK -> "masterwork_" + baseName;
        };
    }

    /**
     * An EPIC base makes every tier EPIC. Any other base is ignored: tiers declared at or after
     * SUPERIOR get EPIC and the others get RARE. For example, (SUPERIOR, RARE) gives EPIC because
     * SUPERIOR's ordinal equals itself, and COMMON as a base would still give RARE for the lower
     * tiers.
     */
    private static Rarity rarityFor(ElementCharmTier tier, Rarity baseRarity) {
        if (baseRarity == Rarity.EPIC) return Rarity.EPIC;
        return tier.ordinal() >= ElementCharmTier.SUPERIOR.ordinal() ? Rarity.EPIC : Rarity.RARE;
    }

    /**
     * Returns the item for the next tier of the same element, e.g. the item registered under
     * BASIC.next() when given the basic fire charm. It returns null if the item is not an
     * ElementCharmItem, if its tier's next() is null, or if its element id has no charm family.
     */
    public static net.minecraft.world.item.Item getNextCharmVariant(net.minecraft.world.item.Item current) {
        if (!(current instanceof ElementCharmItem charm) || charm.getTier().next() == null) return null;
        EnumMap<ElementCharmTier, RegistryObject<Item>> variants = CHARM_VARIANTS.get(charm.getElementId());
        if (variants == null) return null;
        RegistryObject<Item> self = variants.get(charm.getTier());
        // Identity check: the item passed in must be the very instance registered for its element
        // and reported tier. An ElementCharmItem whose reported tier or element does not match its
        // own registry entry gets null instead of an upgrade.
        if (self != null && self.isPresent() && self.get() == current) {
            RegistryObject<Item> next = variants.get(charm.getTier().next());
            return next == null ? null : next.get();
        }
        return null;
    }

    /**
     * Builds a new list of handles, not items, so it can be called before registration. Order is
     * element by field order, then tier by ordinal within each element, which gives 45 handles
     * when the nine element ids all differ.
     */
    public static List<RegistryObject<Item>> allCharmVariants() {
        List<RegistryObject<Item>> out = new ArrayList<>();
        for (EnumMap<ElementCharmTier, RegistryObject<Item>> variants : CHARM_VARIANTS.values()) {
            out.addAll(variants.values());
        }
        return out;
    }

    /**
     * Resolves one charm item by element and tier. It returns null for null arguments, for an
     * unknown element, and while the handle is not yet present, so a call before the registry
     * event does not fail.
     */
    public static Item getCharmVariant(ResourceLocation elementId, ElementCharmTier tier) {
        if (elementId == null || tier == null) return null;
        EnumMap<ElementCharmTier, RegistryObject<Item>> variants = CHARM_VARIANTS.get(elementId);
        if (variants == null) return null;
        RegistryObject<Item> variant = variants.get(tier);
        return variant == null || !variant.isPresent() ? null : variant.get();
    }

    /**
     * Puts a skill path into the duality namespace, e.g. skill("fireball") gives duality:fireball.
     * The field initializers above can call it because static methods do not depend on
     * initialization order.
     */
    private static ResourceLocation skill(String path) {
        return new ResourceLocation("duality", path);
    }

    /**
     * Maps each armor tier to its pieces by slot. It is declared before the static block because
     * that block writes to it during the same text-ordered class initialization. Since it comes
     * after the charm fields, armor registrations are queued after all charm and sigil
     * registrations.
     */
    private static final Map<DualityArmorTier, EnumMap<ArmorItem.Type, RegistryObject<Item>>> ARMOR_PIECES = new LinkedHashMap<>();

    static {
        // Registers one DualityArmorItem for every pair of armor tier and ArmorItem.Type value.
        // Each per-tier EnumMap keeps the slots in Type ordinal order.
        for (DualityArmorTier tier : DualityArmorTier.values()) {
            EnumMap<ArmorItem.Type, RegistryObject<Item>> pieces = new EnumMap<>(ArmorItem.Type.class);
            for (ArmorItem.Type type : ArmorItem.Type.values()) {
                // The tier and type loop variables are captured fresh on each pass, so each
                // supplier builds the item for its own slot. The registry name comes from
                // armorItemName.
                pieces.put(type, ITEMS.register(armorItemName(tier, type),
                        () -> new DualityArmorItem(tier, type)));
            }
            ARMOR_PIECES.put(tier, pieces);
        }
    }

    /**
     * Public so other code can rebuild the same registry path. It joins tier.id() and the type's
     * m_266355_() value with an underscore, and two tiers with the same id would produce clashing
     * names.
     */
    public static String armorItemName(DualityArmorTier tier, ArmorItem.Type type) {
        return tier.id() + "_" + type.m_266355_();
    }

    /**
     * Unlike getCharmVariant, this returns the handle rather than the item, so it works before
     * registration. It is null-safe for both arguments and returns null for a tier with no entry.
     */
    public static RegistryObject<Item> getArmorPiece(DualityArmorTier tier, ArmorItem.Type type) {
        if (tier == null || type == null) return null;
        EnumMap<ArmorItem.Type, RegistryObject<Item>> pieces = ARMOR_PIECES.get(tier);
        return pieces == null ? null : pieces.get(type);
    }

    /**
     * Returns a new list of every armor handle, ordered by armor tier declaration and then by slot
     * ordinal.
     */
    public static List<RegistryObject<Item>> allArmorPieces() {
        List<RegistryObject<Item>> out = new ArrayList<>();
        for (EnumMap<ArmorItem.Type, RegistryObject<Item>> pieces : ARMOR_PIECES.values()) {
            out.addAll(pieces.values());
        }
        return out;
    }

    /**
     * Reads the skill id from the built BASIC charm, so it returns null until the registry event
     * has filled that handle. For the element id passed with "fire_charm" it gives
     * duality:fireball afterwards, and null for an unknown element or a null id.
     */
    public static ResourceLocation getBasicCharmSkill(ResourceLocation elementId) {
        if (elementId == null) return null;
        EnumMap<ElementCharmTier, RegistryObject<Item>> variants = CHARM_VARIANTS.get(elementId);
        if (variants == null) return null;
        RegistryObject<Item> base = variants.get(ElementCharmTier.BASIC);
        if (base != null && base.isPresent()) {
            return base.get() instanceof ElementCharmItem charm ? charm.getSkillId() : null;
        }
        return null;
    }

    /**
     * Calling this method loads the class first, so every static field and the armor block queue
     * their registrations before ITEMS is attached. Call it on the mod event bus before the item
     * registry event fires, or the suppliers never run.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
