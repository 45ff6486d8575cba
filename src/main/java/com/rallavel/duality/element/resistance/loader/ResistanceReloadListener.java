/*
 * Adds a new ResistanceLoader to the data reload listeners whenever Forge fires
 * AddReloadListenerEvent, so resistance JSON is read again on each data reload.
 */
package com.rallavel.duality.element.resistance.loader;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the resistance JSON loader with Forge's data reload listeners.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResistanceReloadListener {

    private ResistanceReloadListener() {
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new ResistanceLoader());
    }
}
