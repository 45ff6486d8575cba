package com.rallavel.duality.element.debug;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Represents a single diagnostic log entry recorded during elemental application or reaction execution.
 *
 * <ul>
 *   <li>Stores details on subsystem execution steps.</li>
 *   <li>Provides duration metrics in nanoseconds to measure execution and identify latency bottlenecks.</li>
 *   <li>Immutable structure consumed by trace listeners and debugging tools.</li>
 * </ul>
 *
 * @param entityUuid     target entity associated with execution
 * @param stageName      execution step name
 * @param details        diagnostic information containing context variables
 * @param timestampNanos point of time this entry was added ({@link System#nanoTime()})
 * @param durationNanos  duration of the step (in nanoseconds)
 */
public record ElementExecutionTrace(
        @Nonnull UUID entityUuid,
        @Nonnull String stageName,
        @Nonnull String details,
        long timestampNanos,
        long durationNanos) {

    public ElementExecutionTrace {
        // Null names and details are replaced so listeners and formatters can rely on non-null
        // strings.
        if (stageName == null) stageName = "UNKNOWN_STAGE";
        if (details == null) details = "";
    }

    /**
     * @return stage duration converted to milliseconds
     */
    public double getDurationMillis() {
        // 1_500_000 ns gives 1.5 ms.
        return durationNanos / 1_000_000.0;
    }
}
