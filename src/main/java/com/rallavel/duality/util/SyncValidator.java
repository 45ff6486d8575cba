package com.rallavel.duality.util;

import com.rallavel.duality.Duality;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Development-mode sync validator.
 * Tracks expected vs received payloads to detect dropped updates.
 * Logs a warning when a client seems to have missed expected payloads.
 * Disabled by default.
 */
public final class SyncValidator {

    /** Expected update log per player. */
    private static final Map<UUID, PlayerSyncState> states = new ConcurrentHashMap<>();
    /**
     * Only the flag is volatile; the totals below are plain ints updated without locking.
     */
    private static volatile boolean enabled = false;

    private static int totalExpected = 0;
    private static int totalReceived = 0;
    private static int totalMissed   = 0;

    private SyncValidator() {}

    public static void setEnabled(boolean e) { enabled = e; }
    public static boolean isEnabled()        { return enabled; }

    /** Record that a sync payload is expected for a player. */
    public static void expect(UUID playerUUID, String payloadType) {
        if (!enabled) return;
        // Unknown players get state on first use, so expect and receive may come in either order.
        PlayerSyncState state = states.computeIfAbsent(playerUUID, k -> new PlayerSyncState());
        // compute keeps the per-type increment atomic within one player's map.
        state.expected.compute(payloadType, (k, v) -> v == null ? 1 : v + 1);
        totalExpected++;
    }

    /** Record that the payload was received. */
    public static void receive(UUID playerUUID, String payloadType) {
        if (!enabled) return;
        PlayerSyncState state = states.computeIfAbsent(playerUUID, k -> new PlayerSyncState());
        state.received.compute(payloadType, (k, v) -> v == null ? 1 : v + 1);
        totalReceived++;
    }

    /**
     * Logs any discrepancies between expected and received, then resets all state.
     */
    public static void verifyAndReset() {
        if (!enabled) return;

        for (var entry : states.entrySet()) {
            PlayerSyncState state = entry.getValue();
            for (var exp : state.expected.entrySet()) {
                // A type that was expected but never received counts as 0 received.
                int rcv = state.received.getOrDefault(exp.getKey(), 0);
                // Surplus receipts are ignored; only shortfalls are reported.
                if (rcv < exp.getValue()) {
                    int missed = exp.getValue() - rcv;
                    totalMissed += missed;
                    // The log shows only the first 8 characters of the UUID string.
                    Duality.LOGGER.warn("[Sync] Player {} missed {} {} events (expected {} received {})",
                        entry.getKey().toString().substring(0, 8),
                        missed, exp.getKey(), exp.getValue(), rcv);
                }
            }
        }

        // The summary is written only when something was missed in this round.
        if (totalMissed > 0) {
            Duality.LOGGER.warn("[Sync] Summary: {} expected, {} received, {} missed",
                totalExpected, totalReceived, totalMissed);
        }

        // Reset state
        states.clear();
        // Totals reset together with states so each round is counted on its own.
        totalExpected = 0;
        totalReceived = 0;
        totalMissed   = 0;
    }

    private static class PlayerSyncState {
        final Map<String, Integer> expected = new ConcurrentHashMap<>();
        final Map<String, Integer> received = new ConcurrentHashMap<>();
    }
}
