package com.rallavel.duality.boss;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/**
 * Boss framework Forge event definitions.
 *
 * <p>State mutations emit events via {@link net.minecraftforge.common.MinecraftForge#EVENT_BUS}
 * ({@code EVENT_BUS.post()} from server thread) so external addons can react without
 * coupling to the framework internals.
 *
 * <p>Non-cancellable — listeners observe only.
 */
public final class BossEvents {

    private BossEvents() {}

    // ── Spawned ───────────────────────────────────────────────────────────────

    /**
     * Fired when a boss entity is registered and its context is created.
     * Posted after the context is available via {@link BossManager#getContext}.
     */
    public static class BossSpawned extends Event {
        private final BossContext context;

        /**
         * Listeners get an immutable snapshot. Changes made later through BossManager produce new
         * contexts and are not seen through this one.
         */
        public BossSpawned(BossContext ctx) { this.context = ctx; }

        public BossContext getContext() { return context; }
    }

    // ── Encounter Started ─────────────────────────────────────────────────────

    /**
     * Fired when the boss's state transitions to ENGAGED (encounter begins).
     */
    public static class BossEncounterStarted extends Event {
        private final BossContext context;

        public BossEncounterStarted(BossContext ctx) { this.context = ctx; }

        public BossContext getContext() { return context; }
    }

    // ── Phase Changed ─────────────────────────────────────────────────────────

    /**
     * Fired when the boss's phase changes (e.g. PHASE_1 → PHASE_2) via
     * {@link BossManager#setPhase}.
     */
    public static class BossPhaseChanged extends Event {
        private final BossContext    context;
        private final ResourceLocation oldPhase;
        private final ResourceLocation newPhase;

        public BossPhaseChanged(BossContext ctx, ResourceLocation oldPhase, ResourceLocation newPhase) {
            this.context  = ctx;
            this.oldPhase = oldPhase;
            this.newPhase = newPhase;
        }

        public BossContext    getContext()  { return context; }
        public ResourceLocation getOldPhase() { return oldPhase; }
        public ResourceLocation getNewPhase() { return newPhase; }
    }

    // ── State Changed ─────────────────────────────────────────────────────────

    /**
     * Fired on any boss state transition, before the state-specific events.
     */
    public static class BossStateChanged extends Event {
        private final BossContext context;
        private final BossState   oldState;
        private final BossState   newState;

        /**
         * setState posts this before any state-specific event. despawn also posts it, with
         * DESPAWNING as the new state.
         */
        public BossStateChanged(BossContext ctx, BossState oldState, BossState newState) {
            this.context  = ctx;
            this.oldState = oldState;
            this.newState = newState;
        }

        public BossContext getContext()  { return context; }
        public BossState   getOldState() { return oldState; }
        public BossState   getNewState() { return newState; }
    }

    // ── Enraged ───────────────────────────────────────────────────────────────

    /**
     * Fired when a boss transitions into the ENRAGED state.
     */
    public static class BossEnraged extends Event {
        private final BossContext context;
        private final String      reason;

        /**
         * setState always passes the reason "threshold", whatever caused the change.
         */
        public BossEnraged(BossContext ctx, String reason) {
            this.context = ctx;
            this.reason  = reason;
        }

        public BossContext getContext() { return context; }
        public String      getReason()  { return reason; }
    }

    // ── Defeated ──────────────────────────────────────────────────────────────

    /**
     * Fired when a boss enters the DEFEATED state.
     * Posted before the boss is removed from the manager.
     */
    public static class BossDefeated extends Event {
        private final BossContext context;

        /**
         * setState posts this when the state becomes DEFEATED. The entry then stays in the manager
         * until the retention window runs out or the entity leaves.
         */
        public BossDefeated(BossContext ctx) { this.context = ctx; }

        public BossContext getContext() { return context; }
    }

    // ── Despawned ─────────────────────────────────────────────────────────────

    /**
     * Fired when a boss is removed from the manager.
     */
    public static class BossDespawned extends Event {
        private final BossContext context;
        private final String      reason;

        /**
         * The context carries state DESPAWNING, but the boss is already gone from the manager, so
         * getContext returns null for it inside a listener.
         */
        public BossDespawned(BossContext ctx, String reason) {
            this.context = ctx;
            this.reason  = reason;
        }

        public BossContext getContext() { return context; }
        public String      getReason()  { return reason; }
    }
}
