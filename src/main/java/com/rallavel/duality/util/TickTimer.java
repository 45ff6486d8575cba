package com.rallavel.duality.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Tick-based timer API based on Minecraft game time.
 *
 * Usage:
 *   long endTick = TickTimer.cooldownEnd(level, 100);  // 100-tick cooldown
 *   boolean ready = TickTimer.isExpired(level, endTick);
 */
public final class TickTimer {

    private TickTimer() {}

    // ---- Server-side ----

    /**
     * Returns the current game tick for the given level.
     */
    public static long now(Level level) {
        // Game time of this level, so results are only comparable with ticks from the same level
        // clock.
        return level.m_46467_();
    }

    /**
     * Returns the current client-side tick.
     * Falls back to 0 if the client level is unavailable.
     */
    @OnlyIn(Dist.CLIENT)
    public static long clientNow() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Returns 0 when no client level is loaded, which makes clientElapsed return minus
        // startTick.
        return level != null ? level.m_46467_() : 0;
    }

    // ---- Cooldown helpers ----

    /**
     * Calculates the tick at which a cooldown will expire.
     * @param level     world (server context)
     * @param ticks     cooldown duration in ticks (20 ticks = 1 second)
     * @return          the game tick at which the cooldown expires
     */
    public static long cooldownEnd(Level level, int ticks) {
        // No check on ticks; zero or a negative value gives a cooldown that is already expired.
        return level.m_46467_() + ticks;
    }

    /**
     * Returns true if a cooldown has expired.
     */
    public static boolean isExpired(Level level, long cooldownEnd) {
        // Inclusive: a cooldown ending at tick 100 counts as expired on tick 100.
        return level.m_46467_() >= cooldownEnd;
    }

    /**
     * Returns the elapsed ticks since a start tick.
     */
    public static long elapsed(Level level, long startTick) {
        return level.m_46467_() - startTick;
    }

    /**
     * Client-side elapsed ticks.
     */
    @OnlyIn(Dist.CLIENT)
    public static long clientElapsed(long startTick) {
        return clientNow() - startTick;
    }

    /**
     * Converts a millisecond timestamp (legacy) to approximate tick equivalent.
     * 20 ticks per second, 50ms per tick.
     */
    public static long legacyToTicks(long legacyMs, Level level) {
        // Approximate: compare old ms timestamp to current real time
        long nowMs   = System.currentTimeMillis();
        long ageMs   = nowMs - legacyMs;
        // Maps wall-clock age onto game time at 50 ms per tick; a timestamp 1000 ms old gives now
        // minus 20. Paused or lagging ticks make this approximate.
        return level.m_46467_() - (ageMs / 50L);
    }
}
