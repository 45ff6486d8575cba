/*
 * On the mod bus during common setup, constructs three mod integrations in a fixed order and calls
 * registerContent on each. It then logs how many providers IntegrationRegistry reports as loaded
 * and how many mods it reports as failed.
 */
package com.rallavel.duality.integration;

import com.rallavel.duality.Duality;
import com.rallavel.duality.integration.alexscaves.AlexsCavesIntegration;
import com.rallavel.duality.integration.api.IntegrationRegistry;
import com.rallavel.duality.integration.blueskies.BlueSkiesIntegration;
import com.rallavel.duality.integration.cataclysm.CataclysmIntegration;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class IntegrationBootstrap {
    private IntegrationBootstrap() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        new CataclysmIntegration().registerContent();
        new AlexsCavesIntegration().registerContent();
        new BlueSkiesIntegration().registerContent();

        // The counts are read after all three registerContent calls, so they reflect whatever
        // those calls recorded in the registry.
        Duality.LOGGER.info("IntegrationBootstrap: {} providers loaded, {} failed",
                IntegrationRegistry.getLoadedProviders().size(),
                IntegrationRegistry.getFailedMods().size());
    }
}
