/*
 * Declares two key mappings in one category, registers them on the mod bus, and checks them at the
 * end of each client tick. A check that succeeds sends a C2SCastSkillPacket to the server over
 * ModNetwork.CHANNEL.
 */
package com.rallavel.duality.client.keybind;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.skill.network.C2SCastSkillPacket;
import com.rallavel.duality.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeybinds {

    public static final String CATEGORY = "key.categories.duality_skills";

    /**
     * Defaults to G. The default in the key mapping is only the initial binding.
     */
    public static final KeyMapping KEY_CHARM_1 = new KeyMapping(
            "key.duality.charm_slot_1",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            CATEGORY
    );

    /**
     * Defaults to H.
     */
    public static final KeyMapping KEY_CHARM_2 = new KeyMapping(
            "key.duality.charm_slot_2",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY
    );

    private ModKeybinds() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_CHARM_1);
        event.register(KEY_CHARM_2);
        Duality.LOGGER.info("Registered Duality Element Charm Keybindings (G, H).");
    }

    /**
     * A separate nested subscriber is needed because tick events are posted on the Forge bus,
     * while key registration uses the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientKeyHandler {

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Acting only in the END phase keeps the check to one pass per tick.
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();
            // No packet is sent while f_91074_ is null.
            if (mc.f_91074_ == null) return;

            try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.INPUT)) {
                // The else-if sends at most one packet per tick. On a tick where KEY_CHARM_1's
                // check succeeds, KEY_CHARM_2 is not queried at all.
                if (KEY_CHARM_1.m_90859_()) {
                    // Slot 1 sends 0x0A and slot 2 sends 0x0B; the other two arguments are fixed
                    // at false and 0.
                    ModNetwork.CHANNEL.sendToServer(new C2SCastSkillPacket(0x0A, false, 0));
                } else if (KEY_CHARM_2.m_90859_()) {
                    ModNetwork.CHANNEL.sendToServer(new C2SCastSkillPacket(0x0B, false, 0));
                }
            }
        }
    }
}
