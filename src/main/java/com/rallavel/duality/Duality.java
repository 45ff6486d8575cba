/*
 * Entry point the mod loader constructs once. The constructor hands the mod event bus to each
 * registrar and registers networking and config. It also queues capability registration for a
 * later event. The static logger and mod id are shared by the rest of the mod.
 */
package com.rallavel.duality;

import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.element.ElementalMonsterCapability;
import com.rallavel.duality.loot.ModLootModifiers;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.registry.DualityConfig;
import com.rallavel.duality.registry.ModCreativeTab;
import com.rallavel.duality.registry.ModEntities;
import com.rallavel.duality.registry.ModItems;
import com.rallavel.duality.registry.ModMobEffects;
import com.rallavel.duality.registry.ModRecipeSerializers;
import com.rallavel.duality.registry.ModSounds;
import com.rallavel.duality.worldgen.ModStructurePieces;
import com.rallavel.duality.worldgen.ModStructures;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("duality")
public class Duality {
    public static final String MOD_ID = "duality";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Duality() {
        // The registrars below take this bus. ModNetwork and DualityConfig are registered without
        // it.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Core registration
        ModItems.register(modEventBus);
        ModMobEffects.register(modEventBus);
        ModRecipeSerializers.register(modEventBus);
        ModSounds.register(modEventBus);
        ModEntities.register(modEventBus);

        // World generation
        ModStructures.register(modEventBus);
        ModStructurePieces.register(modEventBus);
        ModLootModifiers.register(modEventBus);

        // Creative tab
        ModCreativeTab.register(modEventBus);

        // Network
        ModNetwork.register();

        // Config
        DualityConfig.register();

        // Capabilities
        modEventBus.addListener(this::registerCapabilities);

        LOGGER.info("================================");
        LOGGER.info("Duality has been loaded!");
        LOGGER.info("================================");
    }

    /**
     * Runs when Forge posts RegisterCapabilitiesEvent on the mod bus, which happens after this
     * constructor returns. It registers both capability types by class.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(PlayerDualityData.class);
        event.register(ElementalMonsterCapability.class);
    }
}
