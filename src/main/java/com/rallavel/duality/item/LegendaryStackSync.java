/*
 * Pushes the stack counts of the stack-carrying Legendaries to each server player's client: every
 * INTERVAL ticks at tick end, but only when they changed, and unconditionally on login and
 * respawn. read gathers five values into an array whose order send unpacks by index. send records
 * each pushed array in LAST, and the tick handler compares against it to skip unchanged pushes.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.network.ModNetwork;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side sync that keeps the client's HUD mirrors fed for the stack-carrying Legendaries
 * (Astral Fang / Voidforged Aegis / Everguard / Bloodfire Reaver). Values are pushed every few
 * ticks when they change, and in full on login and respawn.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class LegendaryStackSync {
    private static final int INTERVAL = 5;
    /** Last pushed snapshot per player, to send only on change (weak so logged-off players drop). */
    private static final Map<Player, int[]> LAST = new WeakHashMap<>();

    private LegendaryStackSync() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling one phase only keeps each tick from being processed twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Only counter values that are a multiple of INTERVAL pass, which thins the checks.
        if (player.f_19797_ % INTERVAL != 0) return;

        // A player holding none of the items still gets pushed until the stored snapshot reads all
        // zero, so stale values get cleared; an absent snapshot counts as zero.
        if (!holdsAny(player) && isZero(LAST.get(player))) {
            return; // nothing carried, nothing to clear
        }
        int[] now = read(player);
        int[] last = LAST.get(player);
        // A missing snapshot always sends; otherwise the arrays are compared element by element.
        if (last != null && Arrays.equals(last, now)) {
            return; // unchanged, no packet
        }
        send(player, now);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        force(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        force(event.getEntity());
    }

    private static void force(Player entity) {
        if (entity instanceof ServerPlayer player) {
            // Skips the change check and overwrites the stored snapshot.
            send(player, read(player));
        }
    }

    private static int[] read(ServerPlayer player) {
        return new int[] {
            AstralFangItem.stacks(player),
            VoidforgedAegisEvents.stacks(player),
            EverguardEvents.stacks(player),
            BloodfireReaverEvents.seething(player),
            BloodfireReaverEvents.phantom(player)
        };
    }

    private static void send(ServerPlayer player, int[] values) {
        // read builds a fresh array each call, so the stored snapshot is never changed afterwards.
        LAST.put(player, values);
        // Indices follow the order in read: fang, aegis, everguard, seething, phantom.
        ModNetwork.syncLegendaryStacks(player, values[0], values[1], values[2], values[3], values[4]);
    }

    private static boolean holdsAny(Player player) {
        // Every hand is checked, so an item in either hand counts.
        for (InteractionHand hand : InteractionHand.values()) {
            Item item = player.m_21120_(hand).m_41720_();
            if (item instanceof AstralFangItem || item instanceof VoidforgedAegisItem
                    || item instanceof EverguardItem || item instanceof BloodfireReaverItem) {
                return true;
            }
        }
        return false;
    }

    private static boolean isZero(int[] values) {
        if (values == null) return true;
        for (int value : values) {
            if (value != 0) return false;
        }
        return true;
    }
}
