// Stand-in for Forge's FMLCommonSetupEvent: mod-bus setup event fired by the launcher.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
