package com.rallavel.duality.element.client.debug;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Text formatting helpers for the HUD renderer, caching strings for small integers and UUIDs.
 */
public final class ElementOverlayFormatter {

    // Predefined ARGB color values
    public static final int COLOR_HEADER = 0xFF55FFFF;   // Aqua
    public static final int COLOR_GREEN = 0xFF55FF55;
    public static final int COLOR_YELLOW = 0xFFFFFF55;
    public static final int COLOR_RED = 0xFFFF5555;
    public static final int COLOR_GRAY = 0xFFAAAAAA;
    public static final int COLOR_WHITE = 0xFFFFFFFF;

    /**
     * Shared across threads; ConcurrentHashMap makes computeIfAbsent atomic per key.
     */
    private static final Map<Integer, String> INT_CACHE = new ConcurrentHashMap<>();
    private static final Map<UUID, String> UUID_CACHE = new ConcurrentHashMap<>();

    private ElementOverlayFormatter() {
        // Prevent instantiation
    }

    /**
     * Formats an integer value to string utilizing a cache for small values to prevent string allocations.
     *
     * @param val Integer value.
     * @return Stringified integer.
     */
    @Nonnull
    public static String formatInt(int val) {
        // Only -10 to 100 is cached, so the map holds at most 111 entries.
        if (val >= -10 && val <= 100) {
            return INT_CACHE.computeIfAbsent(val, String::valueOf);
        }
        return String.valueOf(val);
    }

    /**
     * Shortens a UUID to 8 characters.
     *
     * @param uuid The UUID to shorten.
     * @return Shortened string representation.
     */
    @Nonnull
    public static String shortenUuid(@Nonnull UUID uuid) {
        // Returns a placeholder despite the Nonnull annotation on the parameter.
        if (uuid == null) {
            return "N/A";
        }
        // Keeps the first 8 characters, which is the first hyphen-separated group of the standard
        // UUID text form. Every distinct UUID adds one cache entry.
        return UUID_CACHE.computeIfAbsent(uuid, k -> k.toString().substring(0, 8));
    }

    /**
     * Formats a floating point value to 2 decimal places as a multiplier.
     *
     * @param val Float value.
     * @return Formatted string.
     */
    @Nonnull
    public static String formatFloat(float val) {
        // Uses the default locale, so the decimal separator can be a comma, e.g. 1.5f gives
        // "1.50x" or "1,50x".
        return String.format("%.2fx", val);
    }

    /**
     * Formats timing values in milliseconds.
     *
     * @param millis Timing in milliseconds.
     * @return Formatted string.
     */
    @Nonnull
    public static String formatMillis(double millis) {
        return String.format("%.3fms", millis);
    }

    /**
     * Formats a distance in meters.
     *
     * @param dist Distance value.
     * @return Formatted string.
     */
    @Nonnull
    public static String formatDistance(double dist) {
        return String.format("%.1fm", dist);
    }
}
