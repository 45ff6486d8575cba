/*
 * Groups three Forge event types for a presence's lifecycle. Created and Ended each carry the
 * single context involved. Changed carries the context before and after the change. Contexts
 * cannot be modified, so a change is described as two separate objects.
 */
package com.rallavel.duality.presence;

import net.minecraftforge.eventbus.api.Event;

public final class PresenceEvents {

    private PresenceEvents() {}

    public static class Created extends Event {
        private final PresenceContext context;

        public Created(PresenceContext ctx) {
            this.context = ctx;
        }

        public PresenceContext getContext() { return context; }
    }

    /**
     * Listeners compare the two contexts to see what moved, for example a level going from DANGER
     * to OVERWHELMING.
     */
    public static class Changed extends Event {
        private final PresenceContext oldContext;
        private final PresenceContext newContext;

        public Changed(PresenceContext oldCtx, PresenceContext newCtx) {
            this.oldContext = oldCtx;
            this.newContext = newCtx;
        }

        public PresenceContext getOldContext() { return oldContext; }
        public PresenceContext getNewContext() { return newContext; }
    }

    public static class Ended extends Event {
        private final PresenceContext context;

        public Ended(PresenceContext ctx) {
            this.context = ctx;
        }

        public PresenceContext getContext() { return context; }
    }
}
