package com.rallavel.duality.element.skill.circle;

/**
 * Lifecycle phase of a cast and therefore of its spell circle.
 *
 * <p>The phase is sent to clients so they know whether a circle
 * packet describes a still-charging circle or one that has
 * finished.</p>
 */
public enum SpellCirclePhase {
    /** The cast is charging. */
    CHARGING,

    /** The skill resolved successfully. */
    RELEASE,

    /** The cast finished without success. */
    CANCELLED;

    /**
     * Resolves a wire index back to a phase, falling back to
     * {@link #CANCELLED} for out-of-range values so a malformed
     * packet does not throw.
     *
     * @param index wire ordinal
     * @return the phase, never {@code null}
     */
    public static SpellCirclePhase byIndex(int index) {
        SpellCirclePhase[] values = values();
        // An unknown index reads as CANCELLED, so a bad packet ends a circle instead of leaving it
        // stuck in CHARGING.
        return (index < 0 || index >= values.length) ? CANCELLED : values[index];
    }
}
