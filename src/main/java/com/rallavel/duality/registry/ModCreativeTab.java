/*
 * Registers the mod's single creative-mode tab through a deferred register and defines what it
 * shows. The tab and its content lambda are only built once Forge fires registration for the
 * register that register(bus) hooks up. When the contents are generated, the lambda resolves each
 * ModItems entry with get(), so those items must already be registered at that point. Entries are
 * added in call order, which fixes their order in the tab: weapons, materials, equipment, element
 * charms, sigils and rituals, armor, and finally an optional guide book.
 */
package com.rallavel.duality.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The class holds only static state; nothing here needs an instance.
 */
public class ModCreativeTab {

    /**
     * A private register scoped to the duality namespace. The tab appears only after register(bus)
     * attaches this register to the mod event bus.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "duality");

    /**
     * The supplier passed to register runs at registration time, not at class load, so referring
     * to ModItems inside it does not require the items to exist when this class initializes. The
     * icon is a separate supplier and creates its The Call of God stack only when first asked.
     */
    public static final RegistryObject<CreativeModeTab> DUALITY_TAB =
            TABS.register("duality_tab", () ->
                    CreativeModeTab.builder()
                            .m_257941_(Component.m_237115_("itemGroup.duality"))
                            .m_257737_(() -> new ItemStack(ModItems.THE_CALL_OF_GOD.get()))
                            .m_257501_((params, output) -> {
                                // ── Weapons ────────────────────────────────────────────
                                output.m_246326_(ModItems.THE_CALL_OF_GOD.get());
                                // Each output call adds one entry, in the order written, so
                                // reordering these lines reorders the tab.
                                output.m_246326_(ModItems.ECLIPSE_BLADE.get());
                                output.m_246326_(ModItems.AETHERNOX_BOW.get());
                                // The smithing template and the light, dark and greater essence
                                // pieces sit inside the weapons group as written, ahead of the
                                // remaining blades.
                                output.m_246326_(ModItems.ECLIPSE_SMITHING_TEMPLATE.get());
                                output.m_246326_(ModItems.LIGHT_PIECE.get());
                                output.m_246326_(ModItems.DARK_PIECE.get());
                                output.m_246326_(ModItems.GREATER_ESSENCE.get());
                                output.m_246326_(ModItems.ASTRAL_FANG.get());
                                output.m_246326_(ModItems.STORMCHAIN.get());
                                output.m_246326_(ModItems.LEVIATHAN_FANG.get());
                                output.m_246326_(ModItems.THUNDERHEART.get());
                                output.m_246326_(ModItems.UMBRAL_EDGE.get());
                                output.m_246326_(ModItems.SOULREAPER.get());
                                output.m_246326_(ModItems.ABYSSAL_CLEAVER.get());
                                output.m_246326_(ModItems.GODSLAYERS_PRIDE.get());
                                output.m_246326_(ModItems.EVERGUARD.get());
                                output.m_246326_(ModItems.BLOODFIRE_REAVER.get());
                                output.m_246326_(ModItems.VOIDFORGED_AEGIS.get());

                                // ── Materials ──────────────────────────────────────────
                                output.m_246326_(ModItems.ARTIFACT_CORE.get());
                                // Calling get() on a RegistryObject whose item was never
                                // registered throws, so every name listed here needs a matching
                                // registration in ModItems.
                                output.m_246326_(ModItems.RELIC_FRAGMENT.get());
                                output.m_246326_(ModItems.ANCIENT_BOW_LIMB.get());
                                output.m_246326_(ModItems.CELESTIAL_STRING.get());
                                output.m_246326_(ModItems.DIVINE_CORE.get());
                                output.m_246326_(ModItems.CORRUPTED_CORE.get());
                                output.m_246326_(ModItems.RADIANT_CRYSTAL.get());
                                output.m_246326_(ModItems.SACRED_ALLOY.get());
                                output.m_246326_(ModItems.ANCIENT_MECHANISM.get());
                                output.m_246326_(ModItems.CORRUPTED_ESSENCE.get());
                                output.m_246326_(ModItems.BLESSED_ESSENCE.get());
                                output.m_246326_(ModItems.SOLAR_ESSENCE.get());
                                output.m_246326_(ModItems.LUNAR_DUST.get());
                                output.m_246326_(ModItems.VOID_SHARD.get());
                                output.m_246326_(ModItems.CELESTIAL_INGOT.get());
                                output.m_246326_(ModItems.ABYSSAL_FORGE_CORE.get());
                                output.m_246326_(ModItems.CHRONO_FRAGMENT.get());
                                output.m_246326_(ModItems.AETHERIC_WEAVE.get());
                                output.m_246326_(ModItems.TITANIUM_PLATE.get());
                                output.m_246326_(ModItems.SOUL_INFUSED_LEATHER.get());
                                output.m_246326_(ModItems.PRISMATIC_GEM.get());
                                output.m_246326_(ModItems.WITHERED_HEART.get());
                                output.m_246326_(ModItems.DRAGON_SOUL.get());
                                output.m_246326_(ModItems.ECHO_CORE.get());
                                output.m_246326_(ModItems.DAWN_EMBER.get());
                                output.m_246326_(ModItems.PILGRIMS_CHARM.get());
                                output.m_246326_(ModItems.RELIQUARY_CANDLE.get());
                                output.m_246326_(ModItems.ASHEN_CINDER.get());
                                output.m_246326_(ModItems.GRAVE_TOKEN.get());
                                output.m_246326_(ModItems.GRAVEWAKE_CENSER.get());
                                output.m_246326_(ModItems.TWIN_COIN.get());
                                output.m_246326_(ModItems.EQUINOX_COMPASS.get());
                                output.m_246326_(ModItems.CONCORD_SEAL.get());

                                // ── Equipment ──────────────────────────────────────────
                                output.m_246326_(ModItems.SHADOW_FRAGMENT.get());
                                // No entry from here through COLOSSUS depends on any condition, so
                                // each listed item is added every time the contents are built.
                                output.m_246326_(ModItems.HOLY_EMBLEM.get());
                                output.m_246326_(ModItems.WARDEN_HEART.get());
                                output.m_246326_(ModItems.ELEMENTAL_CORE.get());
                                output.m_246326_(ModItems.ANCIENT_MEMORY.get());
                                output.m_246326_(ModItems.GOLDEN_GOSPEL.get());
                                output.m_246326_(ModItems.THE_ISOLATION.get());
                                output.m_246326_(ModItems.DUALITY_CODEX.get());
                                output.m_246326_(ModItems.ECLIPSE_FRAGMENT.get());
                                output.m_246326_(ModItems.ABYSSAL_MEMORY.get());
                                output.m_246326_(ModItems.ABYSSAL_CROWN.get());
                                output.m_246326_(ModItems.SAINT_HALO.get());
                                output.m_246326_(ModItems.WARRIOR_OATH.get());
                                output.m_246326_(ModItems.SUNFIRE_EMBLEM.get());
                                output.m_246326_(ModItems.VOID_HEART.get());
                                output.m_246326_(ModItems.CELESTIAL_CHARM.get());
                                output.m_246326_(ModItems.ABYSSAL_TALISMAN.get());
                                output.m_246326_(ModItems.CHRONO_PENDANT.get());
                                output.m_246326_(ModItems.AETHER_RING.get());
                                output.m_246326_(ModItems.SHADOW_BAND.get());
                                output.m_246326_(ModItems.SOUL_GEM.get());
                                output.m_246326_(ModItems.HOLY_CREST.get());
                                output.m_246326_(ModItems.DARK_AMULET.get());
                                output.m_246326_(ModItems.EQUINOX_CROWN.get());
                                output.m_246326_(ModItems.TITAN_CORE.get());
                                output.m_246326_(ModItems.PHANTOM_MIRROR.get());
                                output.m_246326_(ModItems.LIGHTNING_ORB.get());
                                output.m_246326_(ModItems.FROST_CRYSTAL.get());
                                output.m_246326_(ModItems.DARKNESS_CORE.get());
                                output.m_246326_(ModItems.NETHER_SOUL.get());
                                output.m_246326_(ModItems.DRAGON_ESSENCE.get());
                                output.m_246326_(ModItems.VOID_CRYSTAL.get());
                                output.m_246326_(ModItems.DUALITY_FRAGMENT.get());
                                output.m_246326_(ModItems.CELESTIAL_CORE.get());
                                output.m_246326_(ModItems.ORIGIN_FRAGMENT.get());
                                output.m_246326_(ModItems.RELIC_OF_SOL.get());
                                output.m_246326_(ModItems.RELIC_OF_LUNA.get());
                                output.m_246326_(ModItems.RELIC_OF_AETHER.get());
                                output.m_246326_(ModItems.RELIC_OF_ABYSS.get());
                                output.m_246326_(ModItems.RELIC_OF_TIME.get());
                                output.m_246326_(ModItems.RELIC_OF_WAR.get());
                                output.m_246326_(ModItems.RELIC_OF_PEACE.get());
                                output.m_246326_(ModItems.RELIC_OF_STORMS.get());
                                output.m_246326_(ModItems.RELIC_OF_FROST.get());
                                output.m_246326_(ModItems.RELIC_OF_FLAMES.get());
                                output.m_246326_(ModItems.RELIC_OF_BLOOD.get());
                                output.m_246326_(ModItems.RELIC_OF_LIGHTNING.get());
                                output.m_246326_(ModItems.RELIC_OF_SHADOWS.get());
                                output.m_246326_(ModItems.RELIC_OF_HARMONY.get());
                                output.m_246326_(ModItems.RELIC_OF_VOID.get());
                                // COLOSSUS closes the equipment block; the charm variants that
                                // follow are added in the iteration order of the collection that
                                // allCharmVariants returns.
                                output.m_246326_(ModItems.COLOSSUS.get());
                                // ── Element charms ──────────────────────────────────────
                                ModItems.allCharmVariants().forEach(c -> output.m_246326_(c.get()));

                                // ── Sigils and rituals ────────────────────────────────
                                output.m_246326_(ModItems.INFERNAL_SIGIL.get());
                                // There are nine sigils here, followed by the nine rituals with
                                // the same name prefixes.
                                output.m_246326_(ModItems.TIDAL_SIGIL.get());
                                output.m_246326_(ModItems.VERDANT_SIGIL.get());
                                output.m_246326_(ModItems.STORM_SIGIL.get());
                                output.m_246326_(ModItems.FROST_SIGIL.get());
                                output.m_246326_(ModItems.SEISMIC_SIGIL.get());
                                output.m_246326_(ModItems.TEMPEST_SIGIL.get());
                                output.m_246326_(ModItems.SOLAR_SIGIL.get());
                                output.m_246326_(ModItems.ABYSSAL_SIGIL.get());
                                // The rituals follow the same prefix order as the sigils above, so
                                // adding a new pair means editing both lists.
                                output.m_246326_(ModItems.INFERNAL_RITUAL.get());
                                output.m_246326_(ModItems.TIDAL_RITUAL.get());
                                output.m_246326_(ModItems.VERDANT_RITUAL.get());
                                output.m_246326_(ModItems.STORM_RITUAL.get());
                                output.m_246326_(ModItems.FROST_RITUAL.get());
                                output.m_246326_(ModItems.SEISMIC_RITUAL.get());
                                output.m_246326_(ModItems.TEMPEST_RITUAL.get());
                                output.m_246326_(ModItems.SOLAR_RITUAL.get());
                                output.m_246326_(ModItems.ABYSSAL_RITUAL.get());

                                // ── Armor pieces ───────────────────────────────────────
                                ModItems.allArmorPieces().forEach(a -> output.m_246326_(a.get()));

                                // ── Patchouli guide book (only when Patchouli is present) ─
                                Item patchouliBook = BuiltInRegistries.f_257033_
                                        .m_7745_(new ResourceLocation("patchouli", "guide_book"));
                                // The lookup uses an id in the patchouli namespace. When that id
                                // is absent, the defaulted item registry returns its fallback
                                // item, which is what the comparison against this Items constant
                                // detects. The book is therefore added only when a different item
                                // came back.
                                if (patchouliBook != Items.f_41852_) {
                                    // A stack is built, rather than adding a bare item like the
                                    // entries above, because the book must carry a tag.
                                    ItemStack guide = new ItemStack(patchouliBook);
                                    // The entry patchouli:book, set to duality:duality_guide,
                                    // selects which book this shared guide item stands for.
                                    guide.m_41784_().m_128359_("patchouli:book", "duality:duality_guide");
                                    // The guide is added last, so it sits at the end of the tab.
                                    output.m_246342_(guide);
                                }
                            })
                            .m_257652_()
            );

    /**
     * Must be given the mod event bus during mod construction; otherwise the tab is never
     * registered and DUALITY_TAB.get() has no value to return.
     */
    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
