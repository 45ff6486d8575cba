// Stand-in for Forge's RegisterEvent: fired on the mod bus once per registry so deferred registers fill it.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event {
    private final MappedRegistry<?> registry;

    public RegisterEvent(MappedRegistry<?> registry) { this.registry = registry; }

    MappedRegistry<?> getRegistry() { return registry; }

    /** Launcher hook: fires one RegisterEvent per known registry, in creation order. */
    public static void fireAll(IEventBus modBus) {
        for (MappedRegistry<?> registry : java.util.List.copyOf(MappedRegistry.all())) {
            modBus.post(new RegisterEvent(registry));
        }
    }
}
