/*
 * Registers three bosses from a table and two dimensions as profiles in WorldContentRegistry,
 * keeps the boss profiles in a list so the provider can report them, and then offers itself to
 * IntegrationRegistry. registerContent fixes the order as bosses, then dimensions, then provider
 * registration. By the time IntegrationRegistry sees the provider, its boss list is already
 * filled, so getBossProviders includes it. The registry's isLoaded and duplicate checks run only
 * after the profiles are already in WorldContentRegistry.
 */
package com.rallavel.duality.integration.blueskies;

import com.rallavel.duality.Duality;
import com.rallavel.duality.integration.api.IntegrationProvider;
import com.rallavel.duality.integration.api.IntegrationRegistry;
import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentRegistry;
import com.rallavel.duality.world.WorldContentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

/**
 * Blue Skies integration — registers Summoner, Alchemist, and Arachnarch as boss profiles
 * and Everbright and Everdawn as dimension profiles.
 * The provider is disabled if blue_skies is not loaded.
 */
public final class BlueSkiesIntegration implements IntegrationProvider {

    private static final String MOD_ID = "blue_skies";
    /**
     * Only registerBosses fills this list, and each registerContent call appends another three.
     * getBossProfiles hands out this same list rather than a copy.
     */
    private final List<WorldContentProfile> bossProfiles = new ArrayList<>();

    @Override public String modId()     { return MOD_ID; }
    @Override public boolean isLoaded() { return ModList.get().isLoaded(MOD_ID); }
    @Override public Collection<WorldContentProfile> getBossProfiles() { return bossProfiles; }

    @Override
    public void registerContent() {
        registerBosses();
        registerDimensions();
        IntegrationRegistry.register(this);
    }

    private void registerBosses() {
        // Rows are { path, display name, difficulty, alignment }.
        String[][] bosses = {
            {"summoner",  "Summoner",  "HARD",    "DARK"},
            {"alchemist", "Alchemist", "HARD",    "BALANCED"},
            {"arachnarch","Arachnarch","EXTREME", "DARK"},
        };

        for (String[] b : bosses) {
            // Each boss gets the loot tag blue_skies plus IDs built from its path; for example,
            // summoner gives blue_skies:summoner, codex entry blue_skies_summoner and progression
            // key summoner_kills.
            WorldContentProfile p = WorldContentProfile.builder()
                .contentId(id(b[0]))
                .displayName(b[1])
                .originMod(MOD_ID)
                .type(WorldContentType.BOSS)
                .difficulty(b[2])
                .alignmentAffinity(b[3])
                .addLootTag("blue_skies")
                .codexEntryId("blue_skies_" + b[0])
                .progressionKey(b[0] + "_kills")
                .build();

            WorldContentRegistry.register(p);
            bossProfiles.add(p);
        }

        Duality.LOGGER.info("BlueSkiesIntegration: {} bosses registered", bosses.length);
    }

    private void registerDimensions() {
        // Both dimensions share the progression key dimensions_discovered but differ in alignment:
        // LIGHT for Everbright and DARK for Everdawn.
        WorldContentRegistry.register(WorldContentProfile.builder()
            .contentId(id("everbright"))
            .displayName("Everbright")
            .originMod(MOD_ID)
            .type(WorldContentType.DIMENSION)
            .alignmentAffinity("LIGHT")
            .codexEntryId("blue_skies_everbright")
            .progressionKey("dimensions_discovered")
            .build());

        WorldContentRegistry.register(WorldContentProfile.builder()
            .contentId(id("everdawn"))
            .displayName("Everdawn")
            .originMod(MOD_ID)
            .type(WorldContentType.DIMENSION)
            .alignmentAffinity("DARK")
            .codexEntryId("blue_skies_everdawn")
            .progressionKey("dimensions_discovered")
            .build());
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
