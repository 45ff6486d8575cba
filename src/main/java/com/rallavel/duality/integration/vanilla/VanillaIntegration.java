/*
 * Builds the Duality world-content catalogue for vanilla Minecraft and hands it to the integration
 * system during mod setup. On the common setup event one provider instance is created. It fills
 * WorldContentRegistry with profiles for three bosses, six structures, five biomes and three
 * dimensions, then is registered, and a validation pass runs over all integrations. Every profile
 * is built the same way through WorldContentProfile.builder(): a content id from id(), a display
 * name, a type, an alignment affinity, a codex entry id and a progression key. Only the boss
 * profiles are also kept in this instance's own list, which getBossProfiles exposes.
 */
package com.rallavel.duality.integration.vanilla;

import com.rallavel.duality.Duality;
import com.rallavel.duality.integration.api.IntegrationProvider;
import com.rallavel.duality.integration.api.IntegrationRegistry;
import com.rallavel.duality.integration.api.IntegrationValidator;
import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentRegistry;
import com.rallavel.duality.world.WorldContentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Vanilla integration.
 *
 * <p>Always reports itself as loaded ({@link IntegrationProvider#isLoaded()} returns true).
 * It registers world content profiles for vanilla bosses, structures, biomes and
 * dimensions: content ids, display metadata and content tags.
 *
 * <p>Registered from common setup, after which all integrations are validated.
 */
@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VanillaIntegration implements IntegrationProvider {

    /**
     * Filled only by registerBosses, so it holds the warden, wither and ender dragon profiles in
     * that order. Structure, biome and dimension profiles go to WorldContentRegistry alone.
     */
    private final List<WorldContentProfile> bossProfiles = new ArrayList<>();

    /**
     * Private, so onCommonSetup is the only place an instance is made.
     */
    private VanillaIntegration() {
    }

    @Override
    public String modId() {
        // Matches the "minecraft:" prefix used on every content id this class registers.
        return "minecraft";
    }

    @Override
    public boolean isLoaded() {
        // Vanilla is always present.
        return true;
    }

    @Override
    public Collection<WorldContentProfile> getBossProfiles() {
        // Returns the field itself rather than a copy, so it is empty until registerContent has
        // run, and any change a caller makes lands in this provider's list.
        return bossProfiles;
    }

    /* ---------------------------------------------------------------------- */
    /* Lifecycle                                                              */
    /* ---------------------------------------------------------------------- */

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // registerContent runs before register, so bossProfiles is already filled when the
        // provider reaches IntegrationRegistry and validateAll.
        VanillaIntegration vi = new VanillaIntegration();
        vi.registerContent();
        IntegrationRegistry.register(vi);
        // Validation runs last so it covers this provider together with whatever
        // IntegrationRegistry already held.
        IntegrationValidator.validateAll();
    }

    @Override
    public void registerContent() {
        // Bosses are the only step that writes the instance field; the other three register
        // methods are static.
        registerBosses();
        registerStructures();
        registerBiomes();
        registerDimensions();
        // size() counts the whole WorldContentRegistry, not this provider. Seventeen register
        // calls are made here (3 + 6 + 5 + 3), but the logged figure also includes anything
        // registered elsewhere and depends on how the registry treats the repeated
        // minecraft:the_end id.
        Duality.LOGGER.info("VanillaIntegration: registered {} world content profiles",
                com.rallavel.duality.world.WorldContentRegistry.size());
    }

    /* ---------------------------------------------------------------------- */
    /* Bosses                                                                 */
    /* ---------------------------------------------------------------------- */

    private void registerBosses() {
        // The warden is the only boss given an artifact tag; each boss carries one loot tag, one
        // relic tag and its own progression key.
        WorldContentProfile warden = WorldContentProfile.builder()
                .contentId(id("minecraft:warden"))
                .displayName("The Warden")
                .type(WorldContentType.BOSS)
                .difficulty("HARD")
                .alignmentAffinity("DARK")
                .addLootTag("warden").addArtifactTag("warden_heart")
                .addRelicTag("darkness_core")
                .codexEntryId("warden_bestiary")
                .progressionKey("warden_kills")
                .build();
        // Each boss goes both to the global registry and to bossProfiles, so the same profile
        // object is reachable from both.
        com.rallavel.duality.world.WorldContentRegistry.register(warden);
        bossProfiles.add(warden);

        WorldContentProfile wither = WorldContentProfile.builder()
                .contentId(id("minecraft:wither"))
                .displayName("The Wither")
                .type(WorldContentType.BOSS)
                .difficulty("HARD")
                .alignmentAffinity("DARK")
                .addLootTag("wither")
                .addRelicTag("nether_soul")
                .codexEntryId("wither_bestiary")
                .progressionKey("wither_kills")
                .build();
        com.rallavel.duality.world.WorldContentRegistry.register(wither);
        bossProfiles.add(wither);

        WorldContentProfile dragon = WorldContentProfile.builder()
                .contentId(id("minecraft:ender_dragon"))
                .displayName("Ender Dragon")
                .type(WorldContentType.BOSS)
                .difficulty("EXTREME")
                .alignmentAffinity("BALANCED")
                .addLootTag("dragon")
                .addRelicTag("dragon_essence")
                .codexEntryId("ender_dragon_bestiary")
                .progressionKey("dragon_kills")
                .build();
        com.rallavel.duality.world.WorldContentRegistry.register(dragon);
        bossProfiles.add(dragon);
    }

    /* ---------------------------------------------------------------------- */
    /* Structures                                                             */
    /* ---------------------------------------------------------------------- */

    private static void registerStructures() {
        // structures and names are parallel arrays: entry i of one must describe entry i of the
        // other. names must be at least as long as structures, or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] structures = {
                "ancient_city", "stronghold", "bastion_remnant",
                "nether_fortress", "trial_chambers", "end_city"
        };
        String[] names = {
                "Ancient City", "Stronghold", "Bastion Remnant",
                "Nether Fortress", "Trial Chambers", "End City"
        };
        for (int i = 0; i < structures.length; i++) {
            // For i = 0 this builds id minecraft:ancient_city, name "Ancient City" and codex id
            // structure_ancient_city. Every structure gets affinity NONE, no difficulty, and the
            // shared key structures_discovered.
            com.rallavel.duality.world.WorldContentRegistry.register(
                    WorldContentProfile.builder()
                            .contentId(id("minecraft:" + structures[i]))
                            .displayName(names[i])
                            .type(WorldContentType.STRUCTURE)
                            .alignmentAffinity("NONE")
                            .codexEntryId("structure_" + structures[i])
                            .progressionKey("structures_discovered")
                            .build());
        }
    }

    /* ---------------------------------------------------------------------- */
    /* Biomes                                                                 */
    /* ---------------------------------------------------------------------- */

    private static void registerBiomes() {
        // Each entry: path, display name, alignment affinity.
        String[][] biomes = {
                {"deep_dark", "Deep Dark", "DARK"},
                {"the_end", "The End", "BALANCED"},
                {"soul_sand_valley", "Soul Sand Valley", "DARK"},
                {"cherry_grove", "Cherry Grove", "LIGHT"},
                {"ancient_grove", "Ancient Grove", "BALANCED"}
        };
        // Each row must have three entries. The cherry_grove row yields id minecraft:cherry_grove,
        // codex id biome_cherry_grove and affinity LIGHT, all under the shared key
        // biomes_discovered.
        for (String[] b : biomes) {
            com.rallavel.duality.world.WorldContentRegistry.register(
                    WorldContentProfile.builder()
                            .contentId(id("minecraft:" + b[0]))
                            .displayName(b[1])
                            .type(WorldContentType.BIOME)
                            .alignmentAffinity(b[2])
                            .codexEntryId("biome_" + b[0])
                            .progressionKey("biomes_discovered")
                            .build());
        }
    }

    /* ---------------------------------------------------------------------- */
    /* Dimensions                                                             */
    /* ---------------------------------------------------------------------- */

    private static void registerDimensions() {
        // Dimension codex ids are written out rather than derived from the path, so the nether and
        // end entries get dimension_nether and dimension_end.
        com.rallavel.duality.world.WorldContentRegistry.register(
                WorldContentProfile.builder()
                        .contentId(id("minecraft:overworld"))
                        .displayName("Overworld")
                        .type(WorldContentType.DIMENSION)
                        .alignmentAffinity("NONE")
                        .codexEntryId("dimension_overworld")
                        .progressionKey("dimensions_discovered")
                        .build());
        com.rallavel.duality.world.WorldContentRegistry.register(
                WorldContentProfile.builder()
                        .contentId(id("minecraft:the_nether"))
                        .displayName("The Nether")
                        .type(WorldContentType.DIMENSION)
                        .alignmentAffinity("DARK")
                        .codexEntryId("dimension_nether")
                        .progressionKey("dimensions_discovered")
                        .build());
        // minecraft:the_end is also registered above as a BIOME; which profile is kept for the
        // repeated id is up to WorldContentRegistry.register.
        com.rallavel.duality.world.WorldContentRegistry.register(
                WorldContentProfile.builder()
                        .contentId(id("minecraft:the_end"))
                        .displayName("The End")
                        .type(WorldContentType.DIMENSION)
                        .alignmentAffinity("BALANCED")
                        .codexEntryId("dimension_end")
                        .progressionKey("dimensions_discovered")
                        .build());
    }

    /**
     * Takes a full "namespace:path" string, not just a path: every caller passes the "minecraft:"
     * prefix, which the ResourceLocation constructor splits at the colon. A malformed string makes
     * the constructor throw.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation(path);
    }
}
