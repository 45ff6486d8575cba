/*
 * Keeps the client's copy of one player's skill state in static fields, which updatePlayerState
 * overwrites from each server sync packet and the getters expose; the initial values apply until
 * the first packet arrives.
 */
package com.rallavel.duality.element.skill.client;

import com.rallavel.duality.element.skill.controller.S2CPlayerSkillStatePacket;

/**
 * Client-side cache of player's unified skill vision state.
 * Populated by sync packets from server.
 */
public final class ClientSkillData {

    private ClientSkillData() {}

    private static String visionId = "duality:fire_vision";
    private static int castStateOrdinal = 0;
    private static double currentMana = 160.0;
    private static double maxMana = 160.0;
    private static double ultimateEnergy = 0.0;
    /**
     * Stays 0 until a packet first carries a different current or max mana.
     */
    private static long lastManaChangeMs = 0L;

    public static void updatePlayerState(S2CPlayerSkillStatePacket packet) {
        visionId = packet.visionId();
        castStateOrdinal = packet.castStateOrdinal();
        // Compares before overwriting so a change can be seen; for example, 160/160 followed by
        // 150/160 sets the timestamp, while a repeated 150/160 leaves it unchanged.
        if (packet.currentMana() != currentMana || packet.maxMana() != maxMana) {
            lastManaChangeMs = System.currentTimeMillis();
        }
        currentMana = packet.currentMana();
        maxMana = packet.maxMana();
        ultimateEnergy = packet.ultimateEnergy();
    }

    public static long getLastManaChangeMs() { return lastManaChangeMs; }

    public static String getVisionId() { return visionId; }
    public static int getCastStateOrdinal() { return castStateOrdinal; }
    public static double getCurrentMana() { return currentMana; }
    public static double getMaxMana() { return maxMana; }
    public static double getUltimateEnergy() { return ultimateEnergy; }
}
