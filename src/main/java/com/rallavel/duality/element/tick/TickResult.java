package com.rallavel.duality.element.tick;

/**
 * Immutable outcome of a single tick operation.
 * Allows behavior functions to mutate states, halt default duration decay,
 * or force expiration.
 */
public record TickResult(
        boolean stateChanged,
        boolean shouldExpire,
        boolean cancelDefaultDurationDecrement
) {
    public static final TickResult PASS = new TickResult(false, false, false);
    public static final TickResult MUTATED = new TickResult(true, false, false);
    public static final TickResult EXPIRE = new TickResult(true, true, false);
    /**
     * Holds the timer for this tick without reporting a change; expiry is still checked.
     */
    public static final TickResult NO_DECREMENT = new TickResult(false, false, true);

    public static TickResult of(boolean stateChanged, boolean shouldExpire, boolean cancelDefaultDurationDecrement) {
        // Reuses the shared PASS instance when all flags are false.
        if (!stateChanged && !shouldExpire && !cancelDefaultDurationDecrement) {
            return PASS;
        }
        return new TickResult(stateChanged, shouldExpire, cancelDefaultDurationDecrement);
    }
}
