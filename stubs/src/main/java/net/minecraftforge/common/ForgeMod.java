// Stand-in for Forge's ForgeMod: Forge's own registry entries (the reach attributes), registered when the class loads.
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "forge");

    public static final RegistryObject<Attribute> BLOCK_REACH =
            ATTRIBUTES.register("block_reach", () -> new Attribute("forge.block_reach", 4.5, 0.0, 1024.0));
    public static final RegistryObject<Attribute> ENTITY_REACH =
            ATTRIBUTES.register("entity_reach", () -> new Attribute("forge.entity_reach", 3.0, 0.0, 1024.0));

    static {
        // Forge fills its own entries on its own bus, before any mod looks at them.
        EventBus forgeBus = new EventBus();
        ATTRIBUTES.register(forgeBus);
        RegisterEvent.fireAll(forgeBus);
    }
}
