/*
 * Registers the Warden Depths structure type through a deferred register and exposes the
 * "duality:warden_depths" resource key that the boss controller and combat tracker use to find
 * Warden Depths structure starts; register(bus) must be called for the type to exist.
 */
package com.rallavel.duality.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registration of the Warden Depths structure type and its config key.
 */
public class ModStructures {

    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "duality");

    /**
     * The outer lambda is the registry supplier; the inner one implements StructureType by
     * returning WardenDepthsStructure.CODEC.
     */
    public static final RegistryObject<StructureType<WardenDepthsStructure>> WARDEN_DEPTHS =
            STRUCTURE_TYPES.register("warden_depths", () -> () -> WardenDepthsStructure.CODEC);

    public static final ResourceKey<Structure> WARDEN_DEPTHS_KEY =
            ResourceKey.m_135785_(Registries.f_256944_,
                    new ResourceLocation("duality", "warden_depths"));

    public static void register(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
    }
}
