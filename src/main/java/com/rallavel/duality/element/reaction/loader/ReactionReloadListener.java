package com.rallavel.duality.element.reaction.loader;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the data-driven reaction loader as a reload listener on the Forge event bus.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReactionReloadListener {

    private ReactionReloadListener() {
    }

    /**
     * A new loader is added on every reload-listener event, so each data reload re-reads the
     * reaction files.
     */
    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new ReactionLoader());
    }
}
