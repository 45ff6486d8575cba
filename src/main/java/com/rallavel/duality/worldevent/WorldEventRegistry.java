/*
 * Keeps two static concurrent lookup tables: world event profiles keyed by ResourceLocation, and
 * runtime DualityWorldEvent objects keyed by their string id. The static initializer fills the
 * runtime table with four built-in events as soon as the class loads. Callers start an event with
 * triggerEvent, advance running ones by calling tickActiveEvents for a level, and reset them with
 * resetRuntimeEvents; clear() empties only the profile table.
 */
package com.rallavel.duality.worldevent;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Registry for world events.
 * Stores world event profiles and runtime DualityWorldEvent instances.
 */
public final class WorldEventRegistry {

    private static final Map<ResourceLocation, WorldEventProfile> PROFILES = new ConcurrentHashMap<>();
    private static final Map<String, DualityWorldEvent> RUNTIME_EVENTS = new ConcurrentHashMap<>();

    static {
        // Register built-in world events
        registerEvent(new BloodMoonEvent());
        registerEvent(new EclipseEvent());
        registerEvent(new HolyRainEvent());
        registerEvent(new CorruptionStormEvent());
    }

    private WorldEventRegistry() {
    }

    // === Profile Storage ===

    public static void register(WorldEventProfile profile) {
        // A profile whose id is already registered replaces the old one.
        PROFILES.put(profile.getEventId(), profile);
    }

    public static void clear() {
        PROFILES.clear();
    }

    public static WorldEventProfile get(ResourceLocation id) {
        return PROFILES.get(id);
    }

    /**
     * Case-insensitive scan that returns the first profile with a matching type; when several
     * share a type, which one wins follows the map's iteration order, which ConcurrentHashMap does
     * not fix.
     */
    public static WorldEventProfile getByEventType(String eventType) {
        for (WorldEventProfile profile : PROFILES.values()) {
            if (profile.getEventType().equalsIgnoreCase(eventType)) {
                return profile;
            }
        }
        return null;
    }

    public static Collection<WorldEventProfile> getAll() {
        // The wrapper is a read-only live view, so later registrations show up in it.
        return Collections.unmodifiableCollection(PROFILES.values());
    }

    // === Runtime Event Management ===

    public static void registerEvent(DualityWorldEvent event) {
        RUNTIME_EVENTS.put(event.getEventId(), event);
    }

    /**
     * Starts the event only when it exists and is not already active; an unknown id or a running
     * event returns false, so repeated triggers do not restart it.
     */
    public static boolean triggerEvent(String eventId, ServerLevel level) {
        DualityWorldEvent event = RUNTIME_EVENTS.get(eventId);
        if (event != null && !event.isActive()) {
            event.start(level);
            return true;
        }
        return false;
    }

    public static void tickActiveEvents(ServerLevel level) {
        for (DualityWorldEvent event : RUNTIME_EVENTS.values()) {
            if (event.isActive()) {
                event.tick(level);
            }
        }
    }

    public static DualityWorldEvent getRuntimeEvent(String eventId) {
        return RUNTIME_EVENTS.get(eventId);
    }

    public static void resetRuntimeEvents() {
        for (DualityWorldEvent event : RUNTIME_EVENTS.values()) {
            event.reset();
        }
    }
}
