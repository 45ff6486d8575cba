/*
 * Registers seven Cataclysm bosses as BOSS profiles in WorldContentRegistry, keeps them in a list
 * that getBossProfiles returns, then offers the provider to IntegrationRegistry and logs the
 * count. The profiles are registered before IntegrationRegistry.register checks isLoaded, so the
 * list is already full when the registry first sees the provider.
 */
package com.rallavel.duality.integration.cataclysm;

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
 * Cataclysm integration — registers Cataclysm bosses as WorldContentProfiles.
 * The provider is disabled if cataclysm is not loaded.
 */
public final class CataclysmIntegration implements IntegrationProvider {

    private static final String MOD_ID = "cataclysm";
    /**
     * This list grows by seven on each registerContent call. getBossProfiles returns it live, and
     * once it is non-empty IntegrationRegistry.getBossProviders counts this provider.
     */
    private final List<WorldContentProfile> bossProfiles = new ArrayList<>();

    @Override
    public String modId() { return MOD_ID; }

    @Override
    public boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    @Override
    public Collection<WorldContentProfile> getBossProfiles() {
        return bossProfiles;
    }

    @Override
    public void registerContent() {
        registerBosses();
        IntegrationRegistry.register(this);
        // The count comes from the list size, so it is logged whatever
        // IntegrationRegistry.register decided, and it reads 14 after a second call.
        Duality.LOGGER.info("CataclysmIntegration: {} bosses registered", bossProfiles.size());
    }

    private void registerBosses() {
        // { contentId, displayName, difficulty, alignmentAffinity, extra loot tag }
        String[][] bosses = {
            {"leviathan",           "Leviathan",           "EXTREME", "DARK",     "ocean"},
            {"ignis",               "Ignis",               "EXTREME", "DARK",     "nether"},
            {"harbinger",           "The Harbinger",       "EXTREME", "DARK",     "end"},
            {"ancient_remnant",     "Ancient Remnant",     "HARD",    "BALANCED", "ancient"},
            {"maledictus",          "Maledictus",          "EXTREME", "DARK",     "void"},
            {"ender_guardian",      "Ender Guardian",      "HARD",    "BALANCED", "end"},
            {"netherite_monstrosity","Netherite Monstrosity","EXTREME","DARK",     "nether"},
        };

        for (String[] b : bosses) {
            // Each boss gets two loot tags, the shared cataclysm tag and the fifth column of its
            // row; for example, ignis yields loot tags cataclysm and nether, artifact and codex
            // IDs cataclysm_ignis, and progression key ignis_kills.
            WorldContentProfile profile = WorldContentProfile.builder()
                .contentId(id(b[0]))
                .displayName(b[1])
                .originMod(MOD_ID)
                .type(WorldContentType.BOSS)
                .difficulty(b[2])
                .alignmentAffinity(b[3])
                .addLootTag("cataclysm")
                .addLootTag(b[4])
                .addArtifactTag("cataclysm_" + b[0])
                .codexEntryId("cataclysm_" + b[0])
                .progressionKey(b[0] + "_kills")
                .build();

            WorldContentRegistry.register(profile);
            bossProfiles.add(profile);
        }
    }

    private static ResourceLocation id(String path) {
        // ResourceLocation throws on path characters outside its allowed set, so table paths
        // should keep to lowercase letters, digits and underscores as they do now.
        return new ResourceLocation(MOD_ID, path);
    }
}
