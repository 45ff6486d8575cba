package com.rallavel.duality.worldevent;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * <h2>World Event API</h2>
 *
 * <p>Public API for creating and managing world events.</p>
 *
 * <p>This API allows any mod or system to create world events
 * without needing to know about internal manager implementation.</p>
 *
 * <p><strong>Example Usage:</strong></p>
 * <pre>{@code
 * WorldEventContext ctx = WorldEventContext.builder()
 *     .eventType(new ResourceLocation("duality", "final_stand"))
 *     .encounterId(encounterId)
 *     .presenceId(presenceId)
 *     .dimension(level.dimension().location())
 *     .center(centerPos)
 *     .radius(64.0)
 *     .build();
 *
 * UUID eventId = WorldEventAPI.createEvent(ctx);
 * WorldEventAPI.startEvent(eventId);
 * }</pre>
 */
public final class WorldEventAPI {

    /**
     * Only static members; never instantiated.
     */
    private WorldEventAPI() {
        // API utility class
    }

    /**
     * Creates a new world event.
     *
     * @param ctx the event context
     * @return the event ID
     */
    public static UUID createEvent(WorldEventContext ctx) {
        // All methods delegate to or read WorldEventManager directly, so this class holds no state
        // of its own.
        return WorldEventManager.create(ctx);
    }

    /**
     * Starts a world event.
     *
     * @param eventId the event ID
     */
    public static void startEvent(UUID eventId) {
        WorldEventManager.start(eventId);
    }

    /**
     * Begins ending a world event.
     *
     * @param eventId the event ID
     */
    public static void beginEndingEvent(UUID eventId) {
        WorldEventManager.beginEnding(eventId);
    }

    /**
     * Finishes a world event.
     *
     * @param eventId the event ID
     */
    public static void finishEvent(UUID eventId) {
        WorldEventManager.finish(eventId);
    }

    /**
     * Aborts a world event.
     *
     * @param eventId the event ID
     * @param reason  the abort reason
     */
    public static void abortEvent(UUID eventId, String reason) {
        WorldEventManager.abort(eventId, reason);
    }

    /**
     * Checks if an event is active.
     *
     * @param eventId the event ID
     * @return true if the event exists and is not in a terminal state
     */
    public static boolean isEventActive(UUID eventId) {
        // A missing id and a terminal one both read as inactive.
        WorldEventManager.ActiveWorldEvent awe = WorldEventManager.events.get(eventId);
        return awe != null && !awe.state.isTerminal();
    }

    /**
     * Gets all active events (not in terminal states).
     *
     * @return list of active event contexts
     */
    public static List<WorldEventContext> getActiveEvents() {
        // The returned list comes from Stream.toList, so callers cannot modify it.
        return WorldEventManager.events.values().stream()
                .filter(awe -> !awe.state.isTerminal())
                .map(awe -> awe.context)
                .toList();
    }

    /**
     * Gets active events in a specific dimension.
     *
     * @param dimension the dimension location
     * @return list of active event contexts in that dimension
     */
    public static List<WorldEventContext> getActiveEventsIn(ResourceLocation dimension) {
        // Terminal events are dropped before the dimension match, so a finished event never
        // appears here even if its dimension matches.
        return WorldEventManager.events.values().stream()
                .filter(awe -> !awe.state.isTerminal())
                .map(awe -> awe.context)
                .filter(ctx -> ctx.getDimension().equals(dimension))
                .toList();
    }

    /**
     * Gets all events, including those in terminal states.
     *
     * @return list of all event contexts
     */
    public static List<WorldEventContext> getAllEvents() {
        // Unlike the other queries, this keeps terminal events, so it grows with every event that
        // stays in the map.
        return WorldEventManager.events.values().stream()
                .map(awe -> awe.context)
                .toList();
    }

    /**
     * Gets the context for a specific event.
     *
     * @param eventId the event ID
     * @return event context, or null if not found
     */
    public static WorldEventContext getEventContext(UUID eventId) {
        // Returns the stored context, whose own state field may differ from the manager's current
        // state for the event.
        WorldEventManager.ActiveWorldEvent awe = WorldEventManager.events.get(eventId);
        return awe != null ? awe.context : null;
    }

    /**
     * Gets the current state of an event.
     *
     * @param eventId the event ID
     * @return event state, or INACTIVE if not found
     */
    public static WorldEventState getEventState(UUID eventId) {
        // An unknown id reports INACTIVE, the same as a created but not yet started event, so
        // callers cannot tell them apart from this alone.
        WorldEventManager.ActiveWorldEvent awe = WorldEventManager.events.get(eventId);
        return awe != null ? awe.state : WorldEventState.INACTIVE;
    }

    /**
     * Checks if any event of the given type is active.
     *
     * @param eventType the event type ID
     * @return true if at least one active event of this type exists
     */
    public static boolean isEventTypeActive(ResourceLocation eventType) {
        // The type must equal exactly; a different namespace with the same path does not match.
        return WorldEventManager.events.values().stream()
                .filter(awe -> !awe.state.isTerminal())
                .anyMatch(awe -> awe.context.getEventType().equals(eventType));
    }
}
