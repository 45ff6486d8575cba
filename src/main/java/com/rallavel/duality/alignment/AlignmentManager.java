package com.rallavel.duality.alignment;

import com.rallavel.duality.CuriosPoller;
import com.rallavel.duality.Duality;
import com.rallavel.duality.equipment.EquipmentProfile;
import com.rallavel.duality.equipment.EquipmentProfileLookup;
import com.rallavel.duality.network.ModNetwork;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Core alignment logic for AlignmentSystem.
 *
 * <p>Scoring and dominance read Curios only.
 */
@Mod.EventBusSubscriber(modid = Duality.MOD_ID)
public final class AlignmentManager {

    private static final Map<UUID, PlayerAlignmentData> alignments = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastCombatTick  = new ConcurrentHashMap<>();
    /**
     * Server entries are written on each poll; client entries come through setClientDominance.
     */
    private static final Map<UUID, Dominance> dominanceCache = new ConcurrentHashMap<>();

    /**
     * Equipment after dominance resolution, cached from the last Curios poll.
     *
     * <p>This is the set {@link com.rallavel.duality.equipment.EquipmentEffectEngine} and
     * {@link com.rallavel.duality.resonance.ResonanceManager} apply from, so every consumer shares one
     * answer.
     */
    private static final Map<UUID, Set<ResourceLocation>> activeCache = new ConcurrentHashMap<>();

    /**
     * 100 ticks at the standard 20 ticks per second; compared against the player's own tick count.
     */
    private static final long COMBAT_TIMEOUT_TICKS = 100L; // 5 seconds

    public enum Dominance {
        LIGHT, DARK, BALANCED
    }

    private AlignmentManager() {}

    // ══════════════════════════════════════════════════════════════════════
    // EVENT HOOKS
    // ══════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerAttack(LivingHurtEvent event) {
        // The attacker check uses the source entity, so projectiles and other indirect damage
        // still mark the owning player.
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            markCombat(player);
        }
        if (event.getEntity() instanceof ServerPlayer victim) {
            markCombat(victim);
        }
    }

    @SubscribeEvent
    public static void onPlayerKill(LivingDeathEvent event) {
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            markCombat(player);
        }
    }

    /**
     * On logging in, respawning, or changing dimension the poll runs at once instead of waiting
     * for the next interval.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refreshImmediate(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refreshImmediate(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refreshImmediate(player);
        }
    }

    /**
     * All four maps are keyed by UUID and cleared together; a query after logout recreates an
     * empty data entry through get.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drop every per-player cache entry so the maps do not grow with each player who joined.
        UUID pid = event.getEntity().m_20148_();
        lastCombatTick.remove(pid);
        dominanceCache.remove(pid);
        activeCache.remove(pid);
        alignments.remove(pid);
    }

    private static void markCombat(ServerPlayer player) {
        lastCombatTick.put(player.m_20148_(), (long) player.f_19797_);
    }

    // ══════════════════════════════════════════════════════════════════════
    // SCAN CALLBACK (invoked by CuriosPoller)
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Consumer hook: scoring, dominance, and the dominance-resolved equipment set.
     *
     * <p>The scan that produces {@code equipped} lives in {@code com.rallavel.duality.CuriosPoller},
     * which runs this first and then hands the resolved set to the effect engine and the resonance
     * manager, so one Curios walk feeds all three.
     */
    public static void onCuriosPoll(ServerPlayer player, Set<ResourceLocation> equipped) {
        UUID pid = player.m_20148_();

        Long lastTick = lastCombatTick.get(pid);
        boolean inCombat = lastTick != null &&
                (player.f_19797_ - lastTick) < COMBAT_TIMEOUT_TICKS;
        // Stale entries are cleared here, so only a fresh hit or kill can start a new combat
        // window.
        if (!inCombat) lastCombatTick.remove(pid);

        // Two-pass resolution: dominance is first computed from everything worn, used to suppress
        // items, then recomputed from the survivors, so the final dominance can differ from the
        // provisional one.
        Dominance provisional = dominanceFrom(equipped);
        Set<ResourceLocation> active = suppress(equipped, provisional);
        activeCache.put(pid, active);

        // Score what is actually in effect, so a suppressed piece does not move alignment.
        Tally counted = tally(active);
        Dominance dom = dominanceOf(counted);
        dominanceCache.put(pid, dom);

        // Example: light 10, dark 4, balance 3 gives |10-4|-3 = 3; balance above the gap clamps to
        // 0.
        int scoreEffDiff = Math.abs(counted.light() - counted.dark()) - counted.balance();
        if (scoreEffDiff < 0) scoreEffDiff = 0;

        PlayerAlignmentData data = alignments.computeIfAbsent(pid, k -> new PlayerAlignmentData());
        data.setItemCounts(counted.lightItems(), counted.darkItems(), counted.balanceItems());

        AlignmentType old = data.getCurrentPath();
        data.setScores(counted.light(), counted.dark(), counted.balance(), scoreEffDiff);

        // Path changes outside combat update data silently without posting an event.
        if (inCombat && data.getCurrentPath() != old) {
            MinecraftForge.EVENT_BUS.post(new AlignmentEvents.AlignmentChanged(
                    pid, old, data.getCurrentPath(),
                    counted.light(), counted.dark(), counted.balance()));
        }

        // Sync runs every poll, whether or not anything changed.
        ModNetwork.syncAlignment(player, data, dom);
    }

    /**
     * Summed weights and item counts per aspect, from which scores and dominance are derived.
     */
    private record Tally(int light, int dark, int balance,
                         int lightItems, int darkItems, int balanceItems) {}

    /**
     * Sum the weights of the given items and count each weighted item toward one aspect,
     * balanced first, then light, then dark.
     */
    @Nonnull
    private static Tally tally(@Nonnull Set<ResourceLocation> ids) {
        int lightItems = 0, darkItems = 0, balanceItems = 0;
        int light = 0, dark = 0, balance = 0;

        for (ResourceLocation id : ids) {
            AlignmentWeight weight = weightOf(id);
            if (weight.isNone()) continue;

            light   += weight.light();
            dark    += weight.dark();
            balance += weight.balance();

            // An item counts toward one aspect at most, checking balanced first, even when its
            // weight feeds several sums.
            if      (weight.countsToward(Dominance.BALANCED)) balanceItems++;
            else if (weight.countsToward(Dominance.LIGHT))    lightItems++;
            else if (weight.countsToward(Dominance.DARK))     darkItems++;
        }

        return new Tally(light, dark, balance, lightItems, darkItems, balanceItems);
    }

    /**
     * Who dominates, given how many items of each aspect are worn.
     *
     * <p>Light or dark dominates only with more items than the other side and more than the
     * balanced items; otherwise the result is balanced.
     */
    @Nonnull
    private static Dominance dominanceOf(@Nonnull Tally counted) {
        // With no light or dark items, even when only balanced items are worn, the result is
        // BALANCED.
        if (counted.lightItems() == 0 && counted.darkItems() == 0) return Dominance.BALANCED;

        // Example: 3 light, 1 dark, 2 balanced gives LIGHT; 2 light, 1 dark, 2 balanced gives
        // BALANCED because light does not exceed balanced.
        if (counted.lightItems() > counted.darkItems()
                && counted.lightItems() - counted.balanceItems() > 0) {
            return Dominance.LIGHT;
        }
        if (counted.darkItems() > counted.lightItems()
                && counted.darkItems() - counted.balanceItems() > 0) {
            return Dominance.DARK;
        }

        return Dominance.BALANCED;
    }

    // ══════════════════════════════════════════════════════════════════════
    // DOMINANCE + POLICY
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Dominance as the tally of all equipped items produces it, before any item is suppressed.
     */
    @Nonnull
    public static Dominance dominanceFrom(@Nonnull Set<ResourceLocation> equipped) {
        return dominanceOf(tally(equipped));
    }

    /**
     * The equipped items that survive suppression by the dominance they produce.
     */
    @Nonnull
    public static Set<ResourceLocation> resolveActive(@Nonnull Set<ResourceLocation> equipped) {
        return suppress(equipped, dominanceFrom(equipped));
    }

    /** The shared suppression rule behind {@link #resolveActive} and the Curios-poll cache. */
    @Nonnull
    private static Set<ResourceLocation> suppress(@Nonnull Set<ResourceLocation> equipped,
                                                  @Nonnull Dominance dominance) {
        // A new set is built each time, so cached sets are not shared with the caller's input.
        Set<ResourceLocation> active = new HashSet<>();
        for (ResourceLocation id : equipped) {
            if (!affinityOf(id).isSuppressedBy(dominance)) {
                active.add(id);
            }
        }
        return active;
    }

    // ══════════════════════════════════════════════════════════════════════
    // QUERY API
    // ══════════════════════════════════════════════════════════════════════

    public static PlayerAlignmentData get(UUID pid) {
        // Creates and stores an entry for any queried UUID, even one that has never polled.
        return alignments.computeIfAbsent(pid, k -> new PlayerAlignmentData());
    }

    public static Dominance getDominance(UUID pid) {
        // Unknown players read as BALANCED, which blocks nothing.
        return dominanceCache.getOrDefault(pid, Dominance.BALANCED);
    }

    public static void setClientDominance(UUID pid, Dominance dom) {
        dominanceCache.put(pid, dom != null ? dom : Dominance.BALANCED);
    }

    /**
     * Equipment that is actually in effect, or {@code fallback} when nothing is cached yet.
     */
    @Nonnull
    public static Set<ResourceLocation> activeEquipment(@Nonnull UUID pid,
                                                        @Nonnull Set<ResourceLocation> fallback) {
        Set<ResourceLocation> active = activeCache.get(pid);
        return active == null ? fallback : active;
    }

    /**
     * The dominance-resolved equipment set as of the last poll &mdash; empty when no data has been
     * scanned yet.
     */
    @Nonnull
    public static Set<ResourceLocation> activeEquipment(@Nonnull UUID pid) {
        return activeCache.getOrDefault(pid, Collections.emptySet());
    }

    /**
     * Whether {@code id} survived the last dominance resolution; true for any item while nothing
     * has been cached yet.
     */
    public static boolean isActive(@Nonnull UUID pid, @Nonnull ResourceLocation id) {
        Set<ResourceLocation> active = activeCache.get(pid);
        // While nothing is cached, any item is treated as active.
        return active == null || active.contains(id);
    }

    public static int getEffectiveDiff(UUID pid) {
        return get(pid).getEffectiveDiff();
    }

    @Nullable
    public static String validateEquipment(UUID pid, @Nullable EquipmentProfile profile) {
        if (profile == null) return null;

        Affinity affinity = profile.affinity();
        if (affinity == Affinity.NEUTRAL) return null;

        Dominance dom = getDominance(pid);

        // A blocked item returns before the rarity check, so blocking wins over a missing score.
        if (affinity.isBlockedBy(dom)) {
            if (affinity == Affinity.DARK)  return "Your soul rejects the darkness.";
            if (affinity == Affinity.LIGHT) return "Your corruption cannot accept the light.";
        }

        // Thresholds step by 8 per rarity above UNCOMMON; balanced items need half, e.g. 12 for
        // LEGENDARY.
        int requiredScore = switch (profile.rarity()) {
            case COMMON, UNCOMMON -> 0;
            case RARE      -> 8;
            case EPIC      -> 16;
            case LEGENDARY -> 24;
            case MYTHIC    -> 32;
        };

        if (requiredScore > 0) {
            PlayerAlignmentData data = get(pid);
            if (affinity == Affinity.LIGHT) {
                if (data.getLightScore() < requiredScore) {
                    return "Requires at least " + requiredScore + " Light Alignment ("
                            + profile.rarity().label() + ").";
                }
            } else if (affinity == Affinity.DARK) {
                if (data.getDarkScore() < requiredScore) {
                    return "Requires at least " + requiredScore + " Dark Alignment ("
                            + profile.rarity().label() + ").";
                }
            } else if (affinity == Affinity.BALANCED) {
                // Balanced items fail only when both the effective gap exceeds 15 and the balance
                // score is under half the threshold.
                if (data.getEffectiveDiff() > 15 && data.getBalanceScore() < (requiredScore / 2)) {
                    return "Requires balanced alignment (" + profile.rarity().label() + ").";
                }
            }
        }

        return null;
    }

    public static boolean isEquippable(UUID pid, @Nullable EquipmentProfile profile) {
        return validateEquipment(pid, profile) == null;
    }

    /**
     * Re-resolve alignment and the equipment set at once by running a full poll.
     */
    public static void refreshImmediate(ServerPlayer player) {
        com.rallavel.duality.CuriosPoller.refresh(player);
    }

    // ══════════════════════════════════════════════════════════════════════
    // PUBLIC STATIC HELPERS
    // ══════════════════════════════════════════════════════════════════════

    /**
     * The declared {@link AlignmentWeight} for an item, or {@link AlignmentWeight#NONE} when no
     * profile is known for it.
     */
    @Nonnull
    private static AlignmentWeight weightOf(@Nonnull ResourceLocation id) {
        EquipmentProfile profile = EquipmentProfileLookup.find(id);
        return profile == null ? AlignmentWeight.NONE : profile.alignmentWeight();
    }

    @Nonnull
    public static Affinity affinityOf(String itemId) {
        // An unparseable id string yields null and falls back to NEUTRAL.
        ResourceLocation id = itemId == null ? null : ResourceLocation.m_135820_(itemId);
        return id == null ? Affinity.NEUTRAL : affinityOf(id);
    }

    @Nonnull
    public static Affinity affinityOf(@Nonnull ResourceLocation id) {
        return weightOf(id).affinity();
    }

    @Nonnull
    public static String getItemAffinity(String itemId) {
        return affinityOf(itemId).token();
    }

    public static boolean isBlockedByDominance(@Nonnull ResourceLocation itemId, @Nonnull UUID pid) {
        return affinityOf(itemId).isBlockedBy(getDominance(pid));
    }

    public static int[] getItemCounts(UUID pid) {
        PlayerAlignmentData data = get(pid);
        // Order is light, dark, balanced.
        return new int[]{data.getLightItems(), data.getDarkItems(), data.getBalanceItems()};
    }
}
