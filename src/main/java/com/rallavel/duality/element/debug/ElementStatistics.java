package com.rallavel.duality.element.debug;

import javax.annotation.Nonnull;

/**
 * Represents an immutable snapshot of performance statistics for a given operation.
 * Designed for safe cross-thread monitoring and display.
 *
 * <ul>
 *   <li>Contains timing metadata represented in nanoseconds along with millisecond conversions.</li>
 *   <li>Includes both cumulative measurements and rolling averages to support real-time introspection.</li>
 * </ul>
 *
 * @param operationName           human-readable operation name
 * @param totalExecutions         total number of executions recorded
 * @param averageTimeNanos        simple average duration across all operations (nanoseconds)
 * @param maxTimeNanos            maximum recorded execution duration (nanoseconds)
 * @param minTimeNanos            minimum recorded execution duration (nanoseconds)
 * @param rollingAverageNanos     exponentially weighted rolling average (nanoseconds)
 * @param lastExecutionTimeNanos  execution time of the most recent completion
 */
public record ElementStatistics(
        @Nonnull String operationName,
        long totalExecutions,
        double averageTimeNanos,
        long maxTimeNanos,
        long minTimeNanos,
        double rollingAverageNanos,
        long lastExecutionTimeNanos) {

    /**
     * Only the name is defaulted; numeric fields are taken as given.
     */
    public ElementStatistics {
        if (operationName == null) operationName = "UNKNOWN";
    }

    /**
     * @return average time converted to milliseconds
     */
    public double getAverageTimeMillis() {
        return averageTimeNanos / 1_000_000.0;
    }

    /**
     * @return maximum time converted to milliseconds
     */
    public double getMaxTimeMillis() {
        return maxTimeNanos / 1_000_000.0;
    }

    /**
     * @return minimum time converted to milliseconds
     */
    public double getMinTimeMillis() {
        // Reports 0 when nothing has been recorded, because the tracker hands over 0 instead of
        // the sentinel.
        return minTimeNanos / 1_000_000.0;
    }
}
