/*
 * Declares the mod's structure piece types in a deferred register under the "duality" namespace;
 * its single entry, "warden_depths_room", builds pieces through the WardenDepthsPiece constructor,
 * and register(bus) must run on the mod event bus for the entry to be created.
 */
package com.rallavel.duality.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registration of custom structure pieces for the Warden Depths.
 */
public class ModStructurePieces {

    private static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.f_256786_, "duality");

    public static final RegistryObject<StructurePieceType> WARDEN_DEPTHS_ROOM =
            STRUCTURE_PIECES.register("warden_depths_room",
                    () -> (StructurePieceType.ContextlessType) WardenDepthsPiece::new);

    public static void register(IEventBus bus) {
        STRUCTURE_PIECES.register(bus);
    }
}
