// Stand-in for Forge's FMLClientSetupEvent: mod-bus setup event fired by the launcher.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
