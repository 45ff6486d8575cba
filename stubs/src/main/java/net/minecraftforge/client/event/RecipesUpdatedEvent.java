// Stand-in for Forge's net.minecraftforge.client.event.RecipesUpdatedEvent: the server's data reached the client.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no recipe manager, unlike Forge's, which gives it.
 */
public class RecipesUpdatedEvent extends Event {
}
