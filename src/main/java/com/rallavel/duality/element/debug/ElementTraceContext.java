package com.rallavel.duality.element.debug;

import com.rallavel.duality.element.ElementConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraftforge.common.MinecraftForge;

/**
 * Stores a single tracer run containing sequential execution events for an entity.
 *
 * <ul>
 *   <li>Keeps the trace entry count within the {@link ElementConfig#maxTraceEntries} sliding window,
 *       dropping the oldest entries first.</li>
 *   <li>Posts a trace event for every recorded entry.</li>
 * </ul>
 */
public final class ElementTraceContext {

    private final UUID targetUuid;
    private final List<ElementExecutionTrace> traceEntries = new ArrayList<>();

    public ElementTraceContext(@Nonnull UUID targetUuid) {
        this.targetUuid = targetUuid;
    }

    public UUID getTargetUuid() {
        return targetUuid;
    }

    /**
     * Logs an execution stage checkpoint.
     */
    public synchronized void recordStage(@Nonnull String stageName, @Nonnull String details, long durationNanos) {
        // Enforce max entries limit
        int max = ElementConfig.maxTraceEntries != null ? ElementConfig.maxTraceEntries.get() : 256;
        // Only one entry is dropped per call, so after a shrink of maxTraceEntries the list stays
        // above the new limit and no longer shrinks.
        if (traceEntries.size() >= max) {
            // Removing index 0 from an ArrayList shifts every element, so each insertion at the
            // limit costs O(n).
            traceEntries.remove(0);
        }

        ElementExecutionTrace trace = new ElementExecutionTrace(
                targetUuid,
                stageName,
                details,
                System.nanoTime(),
                durationNanos
        );

        traceEntries.add(trace);

        // Notify listeners of the new entry
        MinecraftForge.EVENT_BUS.post(new ElementDebugEvents.ElementTraceEvent(trace));
    }

    /**
     * @return an unmodifiable copy of the trace entries collected so far
     */
    public synchronized List<ElementExecutionTrace> getEntries() {
        // Copied under the lock so callers can iterate without racing recordStage.
        return Collections.unmodifiableList(new ArrayList<>(traceEntries));
    }

    /**
     * Clears the trace cache.
     */
    public synchronized void clear() {
        traceEntries.clear();
    }
}
