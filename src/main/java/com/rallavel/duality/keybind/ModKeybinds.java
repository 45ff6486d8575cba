/*
 * Declares three client-only key mappings that share one category and registers all of them with
 * the game during the mod-bus key-mapping registration event. The mappings are public static
 * fields, so other client code polls them directly. Registration here is what lets the game track
 * their state and show them for rebinding.
 */
package com.rallavel.duality.keybind;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeybinds {

    /**
     * Translation key for the category heading; all three mappings pass it, so they are grouped
     * together.
     */
    public static final String CATEGORY = "key.categories.duality";

    /**
     * Each constructor takes a translation key, an input type, a default key code and the
     * category; the player can rebind the key later.
     */
    public static final KeyMapping SWITCH_STATE =
            new KeyMapping("key.duality.switch_state", InputConstants.Type.KEYSYM,
                    InputConstants.KEY_V, CATEGORY);

    public static final KeyMapping EQUINOX_SLASH =
            new KeyMapping("key.duality.equinox_slash", InputConstants.Type.KEYSYM,
                    InputConstants.KEY_R, CATEGORY);

    public static final KeyMapping OPEN_CODEX =
            new KeyMapping("key.duality.open_codex", InputConstants.Type.KEYSYM,
                    InputConstants.KEY_K, CATEGORY);

    /**
     * Runs on the mod event bus, on the client only, once the registration event fires.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(SWITCH_STATE);
        event.register(EQUINOX_SLASH);
        event.register(OPEN_CODEX);
    }
}
