/*
 * Owns the mod's single Forge network channel, gives every packet type its numeric id, and offers
 * send helpers that each push one packet to one player. register must run before any send or
 * receive so that each class has an id. Each helper gathers values from the caller or the player's
 * data, builds one packet, and addresses it through PacketDistributor.PLAYER. The packetId counter
 * is the only mutable state, and it advances once per registration.
 */
package com.rallavel.duality.network;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.alignment.PlayerAlignmentData;
import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.element.combat.S2CCombatPopupPacket;
import com.rallavel.duality.element.network.BatchDeltaElementPacket;
import com.rallavel.duality.element.network.DeltaElementPacket;
import com.rallavel.duality.element.network.ElementSnapshotPacket;
import com.rallavel.duality.element.network.ElementalMonsterSnapshotPacket;
import com.rallavel.duality.element.network.ReactionTriggeredPacket;
import com.rallavel.duality.element.network.ResistanceSnapshotPacket;
import com.rallavel.duality.element.network.S2CSpellCastVFXPacket;
import com.rallavel.duality.element.network.S2CSpellCirclePacket;
import com.rallavel.duality.element.network.S2CSpellImpactVFXPacket;
import com.rallavel.duality.element.network.SyncElementPacket;
import com.rallavel.duality.element.skill.controller.S2CPlayerSkillStatePacket;
import com.rallavel.duality.element.skill.network.C2SCastSkillPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {

    /** Channel protocol version; client and server must report the same value. */
    private static final String PROTOCOL_VERSION = "6";

    /**
     * Both accept predicates compare against the local version string, so either side refuses a
     * peer that reports anything other than exactly the same value.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("duality", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Incremented after each registration, so the first type gets 0 and the twenty-sixth gets 25.
     * It is never reset.
     */
    private static int packetId = 0;

    /**
     * Ids come purely from call order, so client and server must run this same list in the same
     * order. Appending keeps every existing id. Inserting or removing a line shifts every id after
     * it, and peers that still report the same protocol version would then decode packets as the
     * wrong type. Running register a second time would keep counting from 26 instead of restarting
     * at 0.
     */
    public static void register() {
        CHANNEL.registerMessage(packetId++, StateSwitchPacket.class,
                StateSwitchPacket::encode, StateSwitchPacket::decode, StateSwitchPacket::handle);
        CHANNEL.registerMessage(packetId++, SyncDualityDataPacket.class,
                SyncDualityDataPacket::encode, SyncDualityDataPacket::decode, SyncDualityDataPacket::handle);
        CHANNEL.registerMessage(packetId++, SyncEnergyPacket.class,
                SyncEnergyPacket::encode, SyncEnergyPacket::decode, SyncEnergyPacket::handle);
        // Gets id 3. Only the id, not the class name, crosses the wire, so its encode and decode
        // must stay exact inverses of each other.
        CHANNEL.registerMessage(packetId++, BladeMarksSyncPacket.class,
                BladeMarksSyncPacket::encode, BladeMarksSyncPacket::decode, BladeMarksSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, SyncBalancePacket.class,
                SyncBalancePacket::encode, SyncBalancePacket::decode, SyncBalancePacket::handle);
        CHANNEL.registerMessage(packetId++, EquinoxSlashPacket.class,
                EquinoxSlashPacket::encode, EquinoxSlashPacket::decode, EquinoxSlashPacket::handle);
        CHANNEL.registerMessage(packetId++, BalanceBreakEffectPacket.class,
                BalanceBreakEffectPacket::encode, BalanceBreakEffectPacket::decode, BalanceBreakEffectPacket::handle);
        CHANNEL.registerMessage(packetId++, RelicWhisperPacket.class,
                RelicWhisperPacket::encode, RelicWhisperPacket::decode, RelicWhisperPacket::handle);
        CHANNEL.registerMessage(packetId++, S2CDiscoveryNotificationPacket.class,
                S2CDiscoveryNotificationPacket::encode, S2CDiscoveryNotificationPacket::decode, S2CDiscoveryNotificationPacket::handle);
        CHANNEL.registerMessage(packetId++, S2CSyncWorldMemoryPacket.class,
                S2CSyncWorldMemoryPacket::encode, S2CSyncWorldMemoryPacket::decode, S2CSyncWorldMemoryPacket::handle);
        CHANNEL.registerMessage(packetId++, SyncElementPacket.class,
                SyncElementPacket::encode, SyncElementPacket::decode, SyncElementPacket::handle);
        CHANNEL.registerMessage(packetId++, DeltaElementPacket.class,
                DeltaElementPacket::encode, DeltaElementPacket::decode, DeltaElementPacket::handle);
        CHANNEL.registerMessage(packetId++, BatchDeltaElementPacket.class,
                BatchDeltaElementPacket::encode, BatchDeltaElementPacket::decode, BatchDeltaElementPacket::handle);
        CHANNEL.registerMessage(packetId++, ElementSnapshotPacket.class,
                ElementSnapshotPacket::encode, ElementSnapshotPacket::decode, ElementSnapshotPacket::handle);
        CHANNEL.registerMessage(packetId++, ResistanceSnapshotPacket.class,
                ResistanceSnapshotPacket::encode, ResistanceSnapshotPacket::decode, ResistanceSnapshotPacket::handle);
        CHANNEL.registerMessage(packetId++, ReactionTriggeredPacket.class,
                ReactionTriggeredPacket::encode, ReactionTriggeredPacket::decode, ReactionTriggeredPacket::handle);
        CHANNEL.registerMessage(packetId++, S2CCombatPopupPacket.class,
                S2CCombatPopupPacket::encode, S2CCombatPopupPacket::decode, S2CCombatPopupPacket::handle);
        CHANNEL.registerMessage(packetId++, S2CPlayerSkillStatePacket.class,
                S2CPlayerSkillStatePacket::encode, S2CPlayerSkillStatePacket::decode, S2CPlayerSkillStatePacket::handle);
        // Shares the one id sequence with every other entry, whatever the direction, so it takes
        // id 18.
        CHANNEL.registerMessage(packetId++, C2SCastSkillPacket.class,
                C2SCastSkillPacket::encode, C2SCastSkillPacket::decode, C2SCastSkillPacket::handle);
        CHANNEL.registerMessage(packetId++, S2CSpellCastVFXPacket.class,
                S2CSpellCastVFXPacket::encode, S2CSpellCastVFXPacket::decode, S2CSpellCastVFXPacket::handle);
        CHANNEL.registerMessage(packetId++, S2CSpellImpactVFXPacket.class,
                S2CSpellImpactVFXPacket::encode, S2CSpellImpactVFXPacket::decode, S2CSpellImpactVFXPacket::handle);
        CHANNEL.registerMessage(packetId++, S2CWorldEventStatePacket.class,
                S2CWorldEventStatePacket::encode, S2CWorldEventStatePacket::decode, S2CWorldEventStatePacket::handle);
        CHANNEL.registerMessage(packetId++, S2CSpellCirclePacket.class,
                S2CSpellCirclePacket::encode, S2CSpellCirclePacket::decode, S2CSpellCirclePacket::handle);
        CHANNEL.registerMessage(packetId++, ElementalMonsterSnapshotPacket.class,
                ElementalMonsterSnapshotPacket::encode, ElementalMonsterSnapshotPacket::decode, ElementalMonsterSnapshotPacket::handle);
        CHANNEL.registerMessage(packetId++, SyncAlignmentPacket.class,
                SyncAlignmentPacket::encode, SyncAlignmentPacket::decode, SyncAlignmentPacket::handle);
        // The last entry, so it holds the highest id, 25. New packet types go after it so that
        // earlier ids stay unchanged.
        CHANNEL.registerMessage(packetId++, S2CLegendaryStacksPacket.class,
                S2CLegendaryStacksPacket::encode, S2CLegendaryStacksPacket::decode, S2CLegendaryStacksPacket::handle);
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    public static void syncAlignment(ServerPlayer player,
                                     PlayerAlignmentData data,
                                     AlignmentManager.Dominance dominance) {
        // Sends the alignment scores, item lists and current path read from data, together with
        // the dominance the caller passes in. Nothing here recomputes dominance, so the packet
        // carries whatever value the caller supplied.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncAlignmentPacket(
                        player.m_20148_(),
                        data.getLightScore(), data.getDarkScore(),
                        data.getBalanceScore(), data.getEffectiveDiff(),
                        data.getLightItems(), data.getDarkItems(),
                        data.getBalanceItems(),
                        dominance,
                        data.getCurrentPath()
                ));
    }

    public static void syncDualityData(ServerPlayer player) {
        // If the player lacks the duality capability, the lambda never runs and nothing is sent.
        // Otherwise the packet carries whether a relic is equipped and the active state.
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncDualityDataPacket(data.hasRelicEquipped(), data.getActiveState()));
        });
    }

    public static void syncState(ServerPlayer player, PlayerDualityData data) {
        // The packet sent is SyncEnergyPacket, holding only the soul corruption and the holy hit
        // count.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncEnergyPacket(
                        data.getSoulCorruption(),
                        data.getHolyHitCount()
                ));
    }

    public static void syncBalance(ServerPlayer player, PlayerDualityData data, boolean inCombat) {
        // Balance, break timer, break-active flag and equinox cooldown end come from data.
        // inCombat comes from the caller instead of from data.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncBalancePacket(
                        data.getBalance(),
                        data.getBalanceBreakTimer(),
                        data.isBalanceBreakActive(),
                        data.getEquinoxCooldownEnd(),
                        inCombat
                ));
    }

    public static void sendWhisper(ServerPlayer player, String text) {
        // Sends the text as given, and RelicWhisperPacket writes it as a single string.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new RelicWhisperPacket(text));
    }

    public static void sendNotification(ServerPlayer player, String title,
                                        String description, int accentColor) {
        // Passes the title, description and accent color straight into one discovery notification
        // for this player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CDiscoveryNotificationPacket(title, description, accentColor));
    }

    /** Sync world event state (active event ID or null). */
    public static void syncWorldEventState(ServerPlayer player, String activeEventId) {
        // A null activeEventId is allowed, because S2CWorldEventStatePacket sends it as an empty
        // string and decodes that back to null.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CWorldEventStatePacket(activeEventId));
    }

    /** Sync legendary relic stacks to the client. */
    public static void syncLegendaryStacks(ServerPlayer player,
            int astral, int ward, int brace, int seething, int phantom) {
        // The arguments are positional, so the five counts must stay in the constructor's order.
        // Swapping two would silently swap those values on the client.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CLegendaryStacksPacket(astral, ward, brace, seething, phantom));
    }

}
