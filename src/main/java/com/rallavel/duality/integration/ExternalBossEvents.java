/*
 * Two Forge events wrapping a BossKillContext: BossDetected is posted on a registered external
 * boss's spawn, BossDefeated on its kill, before loot and progression run.
 */
package com.rallavel.duality.integration;

import net.minecraftforge.eventbus.api.Event;

public final class ExternalBossEvents {
    private ExternalBossEvents() {}

    public static class BossDetected extends Event {
        private final BossKillContext context;
        public BossDetected(BossKillContext ctx) { this.context = ctx; }
        public BossKillContext getContext() { return context; }
    }

    public static class BossDefeated extends Event {
        private final BossKillContext context;
        public BossDefeated(BossKillContext ctx) { this.context = ctx; }
        public BossKillContext getContext() { return context; }
    }
}
