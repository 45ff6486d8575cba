package com.rallavel.duality;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.equipment.EquipmentEffectEngine;
import com.rallavel.duality.resonance.ResonanceManager;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Single owner of the equipped-item scan.
 *
 * <p>One scan produces the equipped set, and the set is handed to each consumer in a fixed
 * order: alignment first (it defines dominance and therefore active equipment), then effects,
 * then resonance. The cadence is 40 ticks.
 */
@Mod.EventBusSubscriber(modid = Duality.MOD_ID)
public final class CuriosPoller {

    /** One scan and one full dispatch of every consumer per poll. */
    private static final int POLL_INTERVAL = 40;

    /**
     * Consumers already reported by name, so a broken consumer logs once instead of on every
     * poll.
     */
    private static final Set<String> REPORTED_FAILURES = new HashSet<>();

    private CuriosPoller() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Player tick count, so each player polls on its own phase of the 40-tick cycle; the
        // END-phase and server-side guards above keep it to once per tick on the server.
        if (player.f_19797_ % POLL_INTERVAL != 0) return;

        refresh(player);
    }

    /**
     * Run the poll immediately, without waiting for the interval.
     */
    public static void refresh(ServerPlayer player) {
        Set<ResourceLocation> equipped = scanAll(player);

        // Alignment must run before the active set is read, because it rewrites the cached
        // resolved set that the next line returns.
        feed("alignment", () -> AlignmentManager.onCuriosPoll(player, equipped));

        // Falls back to the raw equipped set only when alignment has never cached anything, for
        // example if its first run threw.
        Set<ResourceLocation> active =
                AlignmentManager.activeEquipment(player.m_20148_(), equipped);

        feed("equipment", () -> EquipmentEffectEngine.onEquipmentPoll(player, active));
        feed("resonance", () -> ResonanceManager.onCuriosPoll(player, active));
    }

    /**
     * Run one consumer. Isolated so a failure in one subsystem cannot stop the others from running,
     * and reported once per consumer so a regression is visible without being buried in its own
     * stack traces.
     */
    private static void feed(String consumer, Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            // Set.add returns false for a name already present, so only the first failure per
            // consumer name is logged for the rest of the run.
            if (REPORTED_FAILURES.add(consumer)) {
                Duality.LOGGER.error(
                        "Curios poll consumer '{}' failed; further failures suppressed", consumer, e);
            }
        }
    }

    // ── Scan ─────────────────────────────────────────────────────────────────

    /** Every non-empty equipped stack, resolved to its registry key. */
    public static Set<ResourceLocation> scanAll(ServerPlayer player) {
        Set<ResourceLocation> items = new HashSet<>();
        CuriosApi.getCuriosInventory(player).ifPresent(curiosInv ->
                curiosInv.getCurios().values().forEach(handler -> {
                    // Empty stacks are skipped and ids are collected into a set, so two copies of
                    // one item count once.
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack stack = handler.getStacks().getStackInSlot(i);
                        if (stack.m_41619_()) continue;
                        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                        if (id != null) items.add(id);
                    }
                }));
        return items;
    }
}
