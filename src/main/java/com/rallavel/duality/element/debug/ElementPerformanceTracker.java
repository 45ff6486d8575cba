package com.rallavel.duality.element.debug;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

/**
 * Internal component responsible for recording and analyzing performance execution times.
 *
 * <ul>
 *   <li>Implements a thread-safe statistics mechanism using atomic counters, with a small lock
 *       guarding the rolling average.</li>
 *   <li>Computes a rolling average on execution times using an exponentially weighted decay window,
 *       providing short-term performance evaluations.</li>
 *   <li>Acts as a raw metric aggregator queried by {@link ElementProfiler}.</li>
 * </ul>
 */
public final class ElementPerformanceTracker {

    private final String operationName;
    private final AtomicLong totalExecutions = new AtomicLong(0);
    private final AtomicLong totalDurationNanos = new AtomicLong(0);
    private final AtomicLong maxDurationNanos = new AtomicLong(0);
    private final AtomicLong minDurationNanos = new AtomicLong(Long.MAX_VALUE);
    private final AtomicLong lastDurationNanos = new AtomicLong(0);

    // Exponentially weighted rolling average = new_avg = (current_val * WEIGHT) + (old_avg * (1 - WEIGHT))
    private volatile double rollingAverageNanos = 0.0;

    public ElementPerformanceTracker(@Nonnull String operationName) {
        this.operationName = operationName;
    }

    /**
     * Registers a finished operation execution time.
     */
    public void record(long durationNanos) {
        // The counters are updated separately, so a concurrent snapshot may see a count and total
        // from different moments.
        totalExecutions.incrementAndGet();
        totalDurationNanos.addAndGet(durationNanos);
        lastDurationNanos.set(durationNanos);

        // Atomically update max / min
        maxDurationNanos.accumulateAndGet(durationNanos, Math::max);
        // min starts at Long.MAX_VALUE so the first sample always wins.
        minDurationNanos.accumulateAndGet(durationNanos, Math::min);

        // Update rolling average
        synchronized (this) {
            // An average of exactly 0.0 means no samples yet, so the first sample seeds it; a
            // genuine 0 ns sample reseeds on the next call.
            if (rollingAverageNanos == 0.0) {
                rollingAverageNanos = durationNanos;
            } else {
                // 10% weight on the latest execution
                rollingAverageNanos = (rollingAverageNanos * 0.9) + (durationNanos * 0.1);
            }
        }
    }

    public void reset() {
        totalExecutions.set(0);
        totalDurationNanos.set(0);
        maxDurationNanos.set(0);
        // Reset must restore the MAX_VALUE sentinel, not 0, or min would never rise again.
        minDurationNanos.set(Long.MAX_VALUE);
        lastDurationNanos.set(0);
        synchronized (this) {
            rollingAverageNanos = 0.0;
        }
    }

    @Nonnull
    public ElementStatistics getSnapshot() {
        long count = totalExecutions.get();
        long total = totalDurationNanos.get();
        double avg = count > 0 ? (double) total / count : 0.0;
        // Before any sample, min still holds MAX_VALUE, so 0 is reported instead.
        long min = count > 0 ? minDurationNanos.get() : 0L;

        return new ElementStatistics(
                operationName,
                count,
                avg,
                maxDurationNanos.get(),
                min,
                rollingAverageNanos,
                lastDurationNanos.get()
        );
    }
}
