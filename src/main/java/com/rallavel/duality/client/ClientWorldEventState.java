/*
 * Holds one nullable event ID in a static field on the client, with set, read, match and clear
 * operations; null means no event is active.
 */
package com.rallavel.duality.client;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side storage for the active world event ID.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientWorldEventState {

    @Nullable
    private static String activeEventId;

    private ClientWorldEventState() {
    }

    public static void setActiveEvent(@Nullable String eventId) {
        activeEventId = eventId;
    }

    @Nullable
    public static String getActiveEvent() {
        return activeEventId;
    }

    public static boolean isEventActive(String eventId) {
        // A null argument never matches, even when no event is set, since equals is called on the
        // argument.
        return eventId != null && eventId.equals(activeEventId);
    }

    public static void clear() {
        activeEventId = null;
    }
}
