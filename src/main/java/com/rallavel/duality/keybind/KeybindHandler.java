package com.rallavel.duality.keybind;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.client.gui.CodexScreen;
import com.rallavel.duality.network.EquinoxSlashPacket;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.network.StateSwitchPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Polls key presses each client tick and dispatches the matching packets to the
 * server.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class KeybindHandler {

    /** Ticks the switch-state key has been held in the current press. */
    private static int switchHoldTicks = 0;
    /** True once the state switch has already been sent for this hold. */
    private static boolean switchFired = false;

    /**
     * Runs on the Forge event bus for client ticks only.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Each tick fires twice; acting on START alone keeps the hold counter at one increment per
        // tick.
        if (event.phase != TickEvent.Phase.START) return;

        Minecraft mc = Minecraft.m_91087_();
        // No player means no world is loaded, so there is nothing to send.
        if (mc.f_91074_ == null) return;

        // Only run inputs when no GUI is open.
        if (mc.f_91080_ != null) return;

        // Holding the switch-state key for 20 ticks sends one state switch per hold.
        boolean switchKeyDown = ModKeybinds.SWITCH_STATE.m_90857_();
        // Once fired, the counter stops and nothing more is sent until the key is released.
        if (switchKeyDown) {
            if (!switchFired) {
                switchHoldTicks++;
                // At 20 client ticks per second this is a one-second hold.
                if (switchHoldTicks >= 20) {
                    switchFired = true;
                    mc.f_91074_.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
                        // The relic check is client-side; without a relic the hold is still
                        // consumed and will not retry until release.
                        if (data.hasRelicEquipped()) {
                            ModNetwork.CHANNEL.sendToServer(new StateSwitchPacket());
                        }
                    });
                }
            }
        } else {
            // Releasing resets both fields so the next press starts a fresh one-second hold.
            switchHoldTicks = 0;
            switchFired = false;
        }

        // Draining every queued click sends one packet per press, even if several landed within
        // one tick.
        while (ModKeybinds.EQUINOX_SLASH.m_90859_()) {
            mc.f_91074_.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
                if (data.hasRelicEquipped()) {
                    ModNetwork.CHANNEL.sendToServer(new EquinoxSlashPacket());
                }
            });
        }

        // Draining the whole queue prevents a buffered click from reopening the codex later.
        while (ModKeybinds.OPEN_CODEX.m_90859_()) {
            mc.m_91152_(new CodexScreen());
        }
    }
}
