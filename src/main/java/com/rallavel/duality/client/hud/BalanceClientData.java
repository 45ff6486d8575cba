package com.rallavel.duality.client.hud;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side cache for balance data.
 * All reads/writes are scoped to the local player's UUID.
 */
public final class BalanceClientData {

    /**
     * Keyed by player UUID so data from one local player is not read back for another.
     */
    private static final Map<UUID, PlayerBalanceData> dataByPlayer = new ConcurrentHashMap<>();

    /** Returns the UUID of the local player, or null if not in a world. */
    private static UUID currentPlayer() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null ? player.m_20148_() : null;
    }

    /** Returns (and lazily creates) the data slot for the current local player. */
    private static PlayerBalanceData get() {
        UUID pid = currentPlayer();
        // With no local player, a throwaway instance is returned: reads give defaults and writes
        // are lost.
        if (pid == null) return new PlayerBalanceData(); // sentinel — not in world
        return dataByPlayer.computeIfAbsent(pid, k -> new PlayerBalanceData());
    }

    public static int getBalance() { return get().balance; }
    public static void setBalance(int balance) { get().balance = balance; }

    public static int getBalanceBreakTimer() { return get().balanceBreakTimer; }
    public static void setBalanceBreakTimer(int timer) { get().balanceBreakTimer = timer; }

    public static boolean isBalanceBreakActive() { return get().balanceBreakActive; }
    public static void setBalanceBreakActive(boolean active) { get().balanceBreakActive = active; }

    public static long getEquinoxCooldownEnd() { return get().equinoxCooldownEnd; }
    public static void setEquinoxCooldownEnd(long end) { get().equinoxCooldownEnd = end; }

    public static boolean isInCombat() { return get().inCombat; }
    public static void setInCombat(boolean inCombat) { get().inCombat = inCombat; }

    public static float getBreakEffectAlpha() { return get().breakEffectAlpha; }

    /**
     * Starts the flash at full strength; tickBreakEffect then lowers it.
     */
    public static void triggerBreakEffect() { get().breakEffectAlpha = 1.0f; }

    /**
     * Lowers alpha by 0.05 per call, clamped at 0, so a full flash lasts 20 calls.
     */
    public static void tickBreakEffect() {
        PlayerBalanceData d = get();
        if (d.breakEffectAlpha > 0.0f) d.breakEffectAlpha = Math.max(0.0f, d.breakEffectAlpha - 0.05f);
    }

    /** Drops the cached data for the given player. */
    public static void clear(UUID pid) { dataByPlayer.remove(pid); }

    /** Per-player cached fields. */
    private static class PlayerBalanceData {
        int balance = 0;
        int balanceBreakTimer = 0;
        boolean balanceBreakActive = false;
        long equinoxCooldownEnd = 0L;
        boolean inCombat = false;
        float breakEffectAlpha = 0f;
    }
}
