/*
 * Forge events posted by BalanceManager on the main event bus so other code can react to balance
 * milestones without reading capability data. Each carries the server player involved, and
 * Overload also carries the zone's enum name as a string. None is marked cancelable, so listeners
 * can only observe.
 */
package com.rallavel.duality.balance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class BalanceStateEvents {
    /**
     * Posted on the first combat tick of each uninterrupted perfect-balance run.
     */
    public static class PerfectBalanceFirst extends Event {
        private final ServerPlayer player;
        public PerfectBalanceFirst(ServerPlayer player) { this.player = player; }
        public ServerPlayer getPlayer() { return player; }
    }

    /**
     * Posted every 120 ticks while in either overload zone.
     */
    public static class Overload extends Event {
        private final ServerPlayer player;
        private final String zone;
        public Overload(ServerPlayer player, String zone) { this.player = player; this.zone = zone; }
        public ServerPlayer getPlayer() { return player; }
        public String getZone() { return zone; }
    }

    public static class EquinoxSlash extends Event {
        private final ServerPlayer player;
        public EquinoxSlash(ServerPlayer player) { this.player = player; }
        public ServerPlayer getPlayer() { return player; }
    }

    public static class BalanceBreak extends Event {
        private final ServerPlayer player;
        public BalanceBreak(ServerPlayer player) { this.player = player; }
        public ServerPlayer getPlayer() { return player; }
    }
}
