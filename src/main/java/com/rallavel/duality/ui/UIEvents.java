/*
 * Defines seven event types that let Forge listeners observe the UI lifecycle. Each one is an
 * immutable holder of a UIProfile and a UIContext, and some add a reason, a message or a second
 * profile. None carries a cancelable annotation, so Forge treats all of them as non-cancelable.
 * Listeners get the objects exactly as passed in; UIContext itself is immutable apart from the
 * objects it references.
 */
package com.rallavel.duality.ui;

import net.minecraftforge.eventbus.api.Event;

/**
 * Non-cancelable Forge events for the UI lifecycle.
 */
public final class UIEvents {

    /**
     * Only a namespace for the nested event classes; never instantiated.
     */
    private UIEvents() {}

    /**
     * Fired when a UI is requested.
     */
    public static class UIRequested extends Event {
        private final UIProfile profile;
        private final UIContext context;

        /**
         * The profile is the resolved one, not a registry ID, so listeners can read its category
         * and settings directly.
         */
        public UIRequested(UIProfile profile, UIContext context) {
            this.profile = profile;
            this.context = context;
        }

        public UIProfile getProfile() { return profile; }
        public UIContext getContext() { return context; }
    }

    /**
     * Fired when a UI is successfully displayed.
     * Non-cancellable — informational only.
     */
    public static class UIShown extends Event {
        private final UIProfile profile;
        private final UIContext context;

        public UIShown(UIProfile profile, UIContext context) {
            this.profile = profile;
            this.context = context;
        }

        public UIProfile getProfile() { return profile; }
        public UIContext getContext() { return context; }
    }

    /**
     * Fired when a previously visible UI is hidden.
     * Non-cancellable — informational only.
     */
    public static class UIHidden extends Event {
        private final UIProfile profile;
        private final UIContext context;
        private final String reason;

        /**
         * The reason is the free-text string callers give to UIAPI.hide or hideCategory; it is
         * kept unchanged and may be any text.
         */
        public UIHidden(UIProfile profile, UIContext context, String reason) {
            this.profile = profile;
            this.context = context;
            this.reason = reason;
        }

        public UIProfile getProfile() { return profile; }
        public UIContext getContext() { return context; }
        public String getReason() { return reason; }
    }

    /**
     * Fired when one UI interrupts and hides another.
     * Non-cancellable — informational only.
     */
    public static class UIInterrupted extends Event {
        private final UIProfile interrupted;
        private final UIProfile by;
        private final UIContext context;

        /**
         * The interrupted argument is the UI that was hidden, and by is the UI that caused it.
         * Only one context is held, so listeners cannot read the hidden UI's own context from this
         * event.
         */
        public UIInterrupted(UIProfile interrupted, UIProfile by, UIContext context) {
            this.interrupted = interrupted;
            this.by = by;
            this.context = context;
        }

        public UIProfile getInterrupted() { return interrupted; }
        public UIProfile getBy() { return by; }
        public UIContext getContext() { return context; }
    }

    /**
     * Fired when a toast is requested.
     */
    public static class ToastRequested extends Event {
        private final UIProfile profile;
        private final UIContext context;
        private final String message;

        /**
         * The message travels as its own field because UIContext has no text slot;
         * UIAPI.requestToast builds a context that holds only the player.
         */
        public ToastRequested(UIProfile profile, UIContext context, String message) {
            this.profile = profile;
            this.context = context;
            this.message = message;
        }

        public UIProfile getProfile() { return profile; }
        public UIContext getContext() { return context; }
        public String getMessage() { return message; }
    }

    /**
     * Fired when an overlay is requested.
     */
    public static class OverlayRequested extends Event {
        private final UIProfile profile;
        private final UIContext context;

        /**
         * The tag used to look up the overlay is not stored; listeners see only the profile it
         * resolved to.
         */
        public OverlayRequested(UIProfile profile, UIContext context) {
            this.profile = profile;
            this.context = context;
        }

        public UIProfile getProfile() { return profile; }
        public UIContext getContext() { return context; }
    }

    /**
     * Fired when a boss bar UI is requested.
     */
    public static class BossBarRequested extends Event {
        private final UIProfile profile;
        private final UIContext context;

        /**
         * Boss data is not a field here; it rides in getContext().getBoss(), which
         * UIAPI.requestBossBar fills along with the player.
         */
        public BossBarRequested(UIProfile profile, UIContext context) {
            this.profile = profile;
            this.context = context;
        }

        public UIProfile getProfile() { return profile; }
        public UIContext getContext() { return context; }
    }
}
