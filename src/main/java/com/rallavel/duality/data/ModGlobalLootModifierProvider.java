/*
 * Generates the mod's global loot modifier data, tying vanilla loot table IDs to extra drops for
 * chest tables and for the warden, wither and ender dragon entity tables. Forge calls start()
 * during data generation, and every add call records one named modifier under the duality
 * namespace. Most entries are an AddItemModifier with a single LootTableIdCondition, one item and
 * a chance. One AddElementCharmsModifier carries no conditions, and a loop builds AddOneOfModifier
 * entries that each take the whole list returned by sigils().
 */
package com.rallavel.duality.data;

import com.rallavel.duality.loot.AddElementCharmsModifier;
import com.rallavel.duality.loot.AddItemModifier;
import com.rallavel.duality.loot.AddOneOfModifier;
import com.rallavel.duality.registry.ModItems;

import java.util.List;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.data.GlobalLootModifierProvider;
import net.minecraftforge.common.loot.LootTableIdCondition;

/**
 * Extends Forge's GlobalLootModifierProvider; the base class does the writing, so this class only
 * declares entries.
 */
public class ModGlobalLootModifierProvider extends GlobalLootModifierProvider {

    public ModGlobalLootModifierProvider(PackOutput output) {
        // The namespace string has to match the mod ID, because every generated modifier name is
        // placed under it.
        super(output, "duality");
    }

    /**
     * Each entry has the same shape: a condition array built from
     * LootTableIdCondition.builder(...).m_6409_(), an item fetched from ModItems, and a float
     * chance in the 0–1 form that the 7.5% note below writes as 0.075. The add names are the keys
     * of the generated modifiers, so each one pairs an item with a table and is kept distinct.
     */
    @Override
    protected void start() {
        // ===== The Call of God =====
        add("relic_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.THE_CALL_OF_GOD.get(), 0.05f));

        // This is the same item as the dungeon entry but a separate modifier for each table, which
        // lets every structure carry its own chance: 0.08f here against 0.05f in simple_dungeon.
        add("relic_bastion", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/bastion_treasure")).m_6409_()
        }, ModItems.THE_CALL_OF_GOD.get(), 0.08f));

        add("relic_end_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/end_city_treasure")).m_6409_()
        }, ModItems.THE_CALL_OF_GOD.get(), 0.08f));

        add("relic_ancient_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/ancient_city")).m_6409_()
        }, ModItems.THE_CALL_OF_GOD.get(), 0.08f));

        // ===== Light Piece =====
        add("light_piece_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.LIGHT_PIECE.get(), 0.12f));

        // Light and dark pieces use the same table-and-chance layout: 0.12f for dungeons and end
        // cities, 0.15f for bastions and ancient cities. Changing one block without the other
        // breaks that symmetry.
        add("light_piece_bastion", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/bastion_treasure")).m_6409_()
        }, ModItems.LIGHT_PIECE.get(), 0.15f));

        add("light_piece_end_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/end_city_treasure")).m_6409_()
        }, ModItems.LIGHT_PIECE.get(), 0.12f));

        add("light_piece_ancient_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/ancient_city")).m_6409_()
        }, ModItems.LIGHT_PIECE.get(), 0.15f));

        // ===== Dark Piece =====
        add("dark_piece_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.DARK_PIECE.get(), 0.12f));

        add("dark_piece_bastion", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/bastion_treasure")).m_6409_()
        }, ModItems.DARK_PIECE.get(), 0.15f));

        add("dark_piece_end_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/end_city_treasure")).m_6409_()
        }, ModItems.DARK_PIECE.get(), 0.12f));

        add("dark_piece_ancient_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/ancient_city")).m_6409_()
        }, ModItems.DARK_PIECE.get(), 0.15f));

        // ===== Artifact Core =====
        add("artifact_core_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.ARTIFACT_CORE.get(), 0.15f));

        // ===== Relic Fragment =====
        add("relic_fragment_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.RELIC_FRAGMENT.get(), 0.08f));

        add("relic_fragment_bastion", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/bastion_treasure")).m_6409_()
        }, ModItems.RELIC_FRAGMENT.get(), 0.10f));

        // ===== Smithing Template =====
        add("template_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.ECLIPSE_SMITHING_TEMPLATE.get(), 0.03f));

        add("template_ancient_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/ancient_city")).m_6409_()
        }, ModItems.ECLIPSE_SMITHING_TEMPLATE.get(), 0.03f));

        // ===== Materials =====
        add("ancient_memory_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.ANCIENT_MEMORY.get(), 0.05f));

        add("void_crystal_dungeon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/simple_dungeon")).m_6409_()
        }, ModItems.VOID_CRYSTAL.get(), 0.05f));

        add("abyssal_memory_bastion", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/bastion_treasure")).m_6409_()
        }, ModItems.ABYSSAL_MEMORY.get(), 0.08f));

        add("celestial_core_ancient_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/ancient_city")).m_6409_()
        }, ModItems.CELESTIAL_CORE.get(), 0.05f));

        add("abyssal_crown_ancient_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/ancient_city")).m_6409_()
        }, ModItems.ABYSSAL_CROWN.get(), 0.03f));

        add("origin_fragment_ancient_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/ancient_city")).m_6409_()
        }, ModItems.ORIGIN_FRAGMENT.get(), 0.03f));

        add("eclipse_fragment_end_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/end_city_treasure")).m_6409_()
        }, ModItems.ECLIPSE_FRAGMENT.get(), 0.02f));

        add("duality_fragment_end_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/end_city_treasure")).m_6409_()
        }, ModItems.DUALITY_FRAGMENT.get(), 0.03f));

        add("saint_halo_end_city", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/end_city_treasure")).m_6409_()
        }, ModItems.SAINT_HALO.get(), 0.03f));

        add("elemental_core_nether_fortress", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/nether_bridge")).m_6409_()
        }, ModItems.ELEMENTAL_CORE.get(), 0.10f));

        add("warrior_oath_nether_fortress", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("chests/nether_bridge")).m_6409_()
        }, ModItems.WARRIOR_OATH.get(), 0.03f));

        // Entity tables use the entities/ prefix instead of chests/, so these conditions match mob
        // death loot rather than containers. The warden table is targeted by two separate entries,
        // at 0.05f and 0.20f.
        add("warden_heart_warden", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("entities/warden")).m_6409_()
        }, ModItems.WARDEN_HEART.get(), 0.05f));

        add("darkness_core_warden", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("entities/warden")).m_6409_()
        }, ModItems.DARKNESS_CORE.get(), 0.20f));

        // 1.0f is the largest chance in the file and is used only for the wither and ender dragon
        // tables. The wither table also gets the darkness charm entry further down, and the dragon
        // table gets the light charm.
        add("nether_soul_wither", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("entities/wither")).m_6409_()
        }, ModItems.NETHER_SOUL.get(), 1.0f));

        add("dragon_essence_dragon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("entities/ender_dragon")).m_6409_()
        }, ModItems.DRAGON_ESSENCE.get(), 1.0f));

        // ===== Element Charms en cofres de estructuras =====
        // Chance 7.5%.
        add("element_charms_structure_chests", new AddElementCharmsModifier(
                new LootItemCondition[]{}, 0.075f));

        // ===== Charms de jefes finales =====
        add("light_charm_dragon", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("entities/ender_dragon")).m_6409_()
        }, ModItems.LIGHT_CHARM.get(), 1.0f));

        // This pairs with the light charm on the dragon table, so each of the two boss tables ends
        // up with one material and one charm, both at 1.0f.
        add("darkness_charm_wither", new AddItemModifier(new LootItemCondition[]{
                LootTableIdCondition.builder(new ResourceLocation("entities/wither")).m_6409_()
        }, ModItems.DARKNESS_CHARM.get(), 1.0f));

        // ===== Sigilos: drop raro en estructuras endgame =====
        // Solo se elige uno de la lista.
        String[] sigilTables = {
                "chests/end_city_treasure",
                "chests/ancient_city",
                "chests/bastion_treasure",
                "chests/woodland_mansion"
        };
        // There is one modifier per table at 0.002f, which is 0.2% on the same scale as the 7.5%
        // note, and each one passes the nine-sigil list. The woodland mansion table appears only
        // in this loop.
        for (String table : sigilTables) {
            // The name keeps only the text after the first slash. For "chests/end_city_treasure",
            // indexOf('/') is 6, so substring(7) gives "end_city_treasure" and the key becomes
            // "sigil_end_city_treasure". A table string without a slash gives -1 and substring(0),
            // so the whole string is used. Two tables with the same trailing part would produce
            // the same key.
            add("sigil_" + table.substring(table.indexOf('/') + 1), new AddOneOfModifier(new LootItemCondition[]{
                    LootTableIdCondition.builder(new ResourceLocation(table)).m_6409_()
            }, 0.002f, sigils()));
        }
    }

    /**
     * Builds a new immutable list on each call, so every sigil modifier receives its own list.
     * List.of throws NullPointerException if any get() returns null, and the order written here is
     * the order the modifier receives.
     */
    private static List<Item> sigils() {
        return List.of(
                ModItems.INFERNAL_SIGIL.get(), ModItems.TIDAL_SIGIL.get(),
                ModItems.VERDANT_SIGIL.get(), ModItems.STORM_SIGIL.get(),
                ModItems.FROST_SIGIL.get(), ModItems.SEISMIC_SIGIL.get(),
                ModItems.TEMPEST_SIGIL.get(), ModItems.SOLAR_SIGIL.get(),
                ModItems.ABYSSAL_SIGIL.get());
    }
}
