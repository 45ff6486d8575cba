/*
 * Defines three Forge event types, each carrying a codex entry, for posting on an event bus when
 * an entry is unlocked, changes discovery state, or is completed. The progress event also carries
 * the states before and after the change, because the entry itself holds only its current state.
 */
package com.rallavel.duality.codex;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events for codex data changes.
 */
public final class CodexEvents {

    /**
     * Serves only as a container for the nested event classes.
     */
    private CodexEvents() {}

    /** Event for a codex entry being unlocked. */
    public static class DiscoveryUnlocked extends Event {
        private final CodexEntry entry;

        public DiscoveryUnlocked(CodexEntry entry) {
            this.entry = entry;
        }

        public CodexEntry getEntry() {
            return entry;
        }
    }

    /** Event for a codex entry's discovery state changing. */
    public static class DiscoveryProgressed extends Event {
        private final CodexEntry entry;
        /**
         * Both states are captured at construction, so they keep the transition even if the
         * entry's state is later changed through setState.
         */
        private final CodexDiscoveryState oldState;
        private final CodexDiscoveryState newState;

        public DiscoveryProgressed(CodexEntry entry, CodexDiscoveryState oldState, CodexDiscoveryState newState) {
            this.entry    = entry;
            this.oldState = oldState;
            this.newState = newState;
        }

        public CodexEntry getEntry() {
            return entry;
        }

        public CodexDiscoveryState getOldState() {
            return oldState;
        }

        public CodexDiscoveryState getNewState() {
            return newState;
        }
    }

    /** Event for a codex entry being completed. */
    public static class DiscoveryCompleted extends Event {
        private final CodexEntry entry;

        public DiscoveryCompleted(CodexEntry entry) {
            this.entry = entry;
        }

        public CodexEntry getEntry() {
            return entry;
        }
    }
}
