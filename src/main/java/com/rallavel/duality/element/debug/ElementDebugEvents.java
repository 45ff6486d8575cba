package com.rallavel.duality.element.debug;

import javax.annotation.Nonnull;

import net.minecraftforge.eventbus.api.Event;

/**
 * Events describing observations in the elemental execution pipeline.
 *
 * <ul>
 *   <li>Addon authors can listen to these events using {@code @SubscribeEvent} to integrate
 *   external tracker utilities, HUDs, or save logs based on trace context.</li>
 * </ul>
 */
public final class ElementDebugEvents {

    private ElementDebugEvents() {
        // Utility class
    }

    /**
     * Fired when a trace entry has been recorded.
     */
    public static class ElementTraceEvent extends Event {
        private final ElementExecutionTrace trace;

        public ElementTraceEvent(@Nonnull ElementExecutionTrace trace) {
            this.trace = trace;
        }

        public ElementExecutionTrace getTrace() {
            return trace;
        }
    }

    /**
     * Carries a statistics snapshot.
     */
    public static class ElementProfileEvent extends Event {
        private final ElementStatistics statistics;

        /**
         * Published as the snapshot passed in; it is a record, so listeners cannot alter its
         * fields.
         */
        public ElementProfileEvent(@Nonnull ElementStatistics statistics) {
            this.statistics = statistics;
        }

        public ElementStatistics getStatistics() {
            return statistics;
        }
    }

    /**
     * Dispatched when debug logic is enabled or disabled.
     */
    public static class ElementDebugToggleEvent extends Event {
        private final boolean enabled;

        /**
         * Posted by ElementDebugManager on every set call, even when the value does not change.
         */
        public ElementDebugToggleEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
