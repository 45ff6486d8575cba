/*
 * Turns a fixed table of five cave biomes into BIOME profiles, hands each one to
 * WorldContentRegistry, and then offers itself to IntegrationRegistry. The profiles are registered
 * before IntegrationRegistry.register checks isLoaded, so that check decides only whether the
 * provider is recorded.
 */
package com.rallavel.duality.integration.alexscaves;

import com.rallavel.duality.Duality;
import com.rallavel.duality.integration.api.IntegrationProvider;
import com.rallavel.duality.integration.api.IntegrationRegistry;
import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentRegistry;
import com.rallavel.duality.world.WorldContentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

/**
 * Alex's Caves integration — registers cave biomes as WorldContentProfiles.
 * The provider is disabled if alexscaves is not loaded.
 */
public final class AlexsCavesIntegration implements IntegrationProvider {

    private static final String MOD_ID = "alexscaves";

    @Override public String modId()    { return MOD_ID; }
    @Override public boolean isLoaded() { return ModList.get().isLoaded(MOD_ID); }

    @Override
    public void registerContent() {
        registerBiomes();
        IntegrationRegistry.register(this);
    }

    private void registerBiomes() {
        // Each row is { path, display name, alignment }, and every alignment used is one that
        // IntegrationValidator accepts.
        String[][] biomes = {
            {"primordial_caves", "Primordial Caves", "BALANCED"},
            {"toxic_caves",      "Toxic Caves",      "DARK"},
            {"abyssal_chasm",    "Abyssal Chasm",    "DARK"},
            {"forlorn_hollows",  "Forlorn Hollows",  "DARK"},
            {"candy_cavity",     "Candy Cavity",     "LIGHT"},
        };

        for (String[] b : biomes) {
            // The codex ID joins the mod ID and the path, so toxic_caves gives
            // alexscaves_toxic_caves and each row gets its own entry, while all rows share one
            // progression key.
            WorldContentRegistry.register(WorldContentProfile.builder()
                .contentId(id(b[0]))
                .displayName(b[1])
                .originMod(MOD_ID)
                .type(WorldContentType.BIOME)
                .alignmentAffinity(b[2])
                .codexEntryId("alexscaves_" + b[0])
                .progressionKey("biomes_discovered")
                .build());
        }

        Duality.LOGGER.info("AlexsCavesIntegration: {} biomes registered", biomes.length);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
