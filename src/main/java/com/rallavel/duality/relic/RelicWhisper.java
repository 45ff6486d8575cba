/*
 * Decides which relic dialogue line a player should hear and hands its DialogueDB trigger to
 * VoiceManager, reacting to player ticks, deaths, kills, hits, dimension changes and
 * BalanceStateEvents. The Forge handlers above the public hooks first require the relic to be
 * equipped; the public hooks and the BalanceStateEvents handlers do not check this. Per-player
 * state sits in static UUID-keyed maps and sets that every handler shares, and logout clears it,
 * so "first" lines such as sunrise or entering the Nether can play again in a later login.
 * Long-lived counters (deaths, kills, boss kills) are stored in PlayerDualityData instead.
 */
package com.rallavel.duality.relic;

import com.rallavel.duality.balance.BalanceStateEvents;
import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.relic.voice.VoiceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality")
public final class RelicWhisper {

    /**
     * Ticks without movement before the AFK line; at 20 ticks per second, 3600 is three minutes.
     */
    private static final long AFK_THRESHOLD    = 3600L;
    /**
     * One hour of ticks; LONG_SESSION is tied to each whole multiple of this session length.
     */
    private static final long SESSION_THRESHOLD = 72000L;
    /**
     * KILL_STREAK fires only when the streak count equals this value exactly, so once per streak.
     */
    private static final int KILL_STREAK_THRESHOLD = 10;
    private static final long KILL_STREAK_WINDOW   = 200L; // 10 秒內連殺

    /**
     * Tick of the last detected movement, used for the AFK check.
     */
    private static final Map<UUID, Long>               lastAfkCheck       = new HashMap<>();
    private static final Map<UUID, Long>               lastExplorationWhisper = new HashMap<>();
    /**
     * Tick of the first equipped tick in this login, not the login itself.
     */
    private static final Map<UUID, Long>               sessionStart       = new HashMap<>();
    private static final Map<UUID, Integer>            killStreakCount    = new HashMap<>();
    private static final Map<UUID, Long>               lastKillTime       = new HashMap<>();
    /**
     * The seen* sets make their lines play once per login, because logout clears them.
     */
    private static final Set<UUID>                     seenSunrise        = new HashSet<>();
    private static final Set<UUID>                     seenThunderstorm   = new HashSet<>();
    private static final Set<UUID>                     seenNether         = new HashSet<>();
    private static final Set<UUID>                     seenEnd            = new HashSet<>();
    private static final Set<UUID>                     seenPerfectBalance = new HashSet<>();
    /**
     * Highest affinity milestone already announced: 0, 25, 50, 75 or 100.
     */
    private static final Map<UUID, Integer>            affinityMilestone  = new HashMap<>();
    /**
     * Cleared on a boss kill, so hitting the next boss announces an encounter again.
     */
    private static final Set<UUID>                     seenBossEncounter  = new HashSet<>();
    /**
     * Filled by onFirstEquip and emptied once the delayed follow-up line is requested.
     */
    private static final Map<UUID, Long>               equipTime          = new HashMap<>();
    // Death lines are held back until the player respawns
    private static final Map<UUID, DialogueDB.Trigger> pendingDeath       = new HashMap<>();


    /**
     * Tick of the last sustained-extreme whisper; onOverload also writes it.
     */
    private static final Map<UUID, Long>    lastExtremeWhisperTick = new HashMap<>();
    private static final Map<UUID, Integer> extremeWhisperCount    = new HashMap<>();


    /**
     * Balance seen on the previous tick; with no entry, the transition checks are skipped for that
     * tick.
     */
    private static final Map<UUID, Integer> lastBalanceValue = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both phases, so keeping only END handles each tick once.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            long now = player.m_9236_().m_46467_();
            UUID pid = player.m_20148_();


            sessionStart.putIfAbsent(pid, now);


            // Advances VoiceManager once per equipped tick, before this tick makes any request.
            VoiceManager.tick(player);


            Long eqTime = equipTime.get(pid);
            // FIRST_EQUIP_DELAYED comes 100 ticks (five seconds) after onFirstEquip; removing the
            // entry keeps it to one request.
            if (eqTime != null && now - eqTime >= 100) {
                equipTime.remove(pid);
                VoiceManager.request(player, DialogueDB.Trigger.FIRST_EQUIP_DELAYED);
            }


            lastAfkCheck.putIfAbsent(pid, now);
            // moving is true when either pair of position values differs by more than 0.05.
            boolean moving = Math.abs(player.m_20185_() - player.f_19790_) > 0.05
                    || Math.abs(player.m_20189_() - player.f_19792_) > 0.05;
            if (moving) lastAfkCheck.put(pid, now);
            // Equality rather than >= makes it fire once per idle stretch: after moving at tick
            // 1000, it fires only at tick 4600.
            if (now - lastAfkCheck.get(pid) == AFK_THRESHOLD) {
                req(player, DialogueDB.Trigger.PLAYER_AFK);
            }


            long sessionLen = now - sessionStart.getOrDefault(pid, now);
            // True during the first 20 ticks past each hour, e.g. session lengths 72000 to 72019,
            // and a request is made on each of those ticks.
            if (sessionLen >= SESSION_THRESHOLD && sessionLen % SESSION_THRESHOLD < 20) {
                req(player, DialogueDB.Trigger.LONG_SESSION);
            }


            // The default of now minus 12000 passes the 9000-tick gap at once, so the first
            // equipped tick can already roll the 0.3% chance.
            long lastExpl = lastExplorationWhisper.getOrDefault(pid, now - 12000L);
            if (now - lastExpl > 9000L && player.m_217043_().m_188501_() < 0.003f) {
                lastExplorationWhisper.put(pid, now);
                req(player, DialogueDB.Trigger.EXPLORATION);
            }


            // The value modulo 24000 must be under 100 while the raw value is over 100, so the
            // window is the start of every 24000-tick cycle except the very first.
            if (!seenSunrise.contains(pid)
                    && player.m_9236_().m_46461_()
                    && player.m_9236_().m_46468_() % 24000L < 100
                    && player.m_9236_().m_46468_() > 100) {
                seenSunrise.add(pid);
                req(player, DialogueDB.Trigger.SUNRISE_FIRST);
            }

            if (!seenThunderstorm.contains(pid) && player.m_9236_().m_46470_()) {
                seenThunderstorm.add(pid);
                req(player, DialogueDB.Trigger.THUNDERSTORM_FIRST);
            }


            // Ends a streak once 200 ticks pass with no kill, even if no new kill arrives to reset
            // it.
            Long lkt = lastKillTime.get(pid);
            if (lkt != null && now - lkt > KILL_STREAK_WINDOW) {
                killStreakCount.put(pid, 0);
            }


            // Only the highest newly reached milestone is announced per tick: going from 0 to 80
            // requests AFFINITY_75 and stores 75, skipping the 25 and 50 lines.
            int aff = calcAffinity(data);
            int old = affinityMilestone.getOrDefault(pid, 0);
            if      (aff >= 100 && old < 100) { affinityMilestone.put(pid, 100); req(player, DialogueDB.Trigger.AFFINITY_100); }
            else if (aff >= 75  && old < 75)  { affinityMilestone.put(pid, 75);  req(player, DialogueDB.Trigger.AFFINITY_75);  }
            else if (aff >= 50  && old < 50)  { affinityMilestone.put(pid, 50);  req(player, DialogueDB.Trigger.AFFINITY_50);  }
            else if (aff >= 25  && old < 25)  { affinityMilestone.put(pid, 25);  req(player, DialogueDB.Trigger.AFFINITY_25);  }




            int currentBal = data.getBalance();
            Integer prevBal = lastBalanceValue.get(pid);
            if (prevBal != null) {

                boolean wasExtreme = Math.abs(prevBal) >= 90;
                boolean isExtremeNow = Math.abs(currentBal) >= 90;
                // Recovery needs a single tick going from at least 90 to under 70. Going 95 then
                // 80 then 60 gives none, because 80 is no longer extreme by the time the value
                // reaches 60.
                if (wasExtreme && !isExtremeNow && Math.abs(currentBal) < 70) {

                    req(player, DialogueDB.Trigger.BALANCE_RECOVERY);
                    extremeWhisperCount.put(pid, 0);
                }


                // Reaching exactly 0 from any nonzero value, including from an extreme, requests
                // the equilibrium line.
                if (prevBal != 0 && currentBal == 0) {
                    req(player, DialogueDB.Trigger.BALANCE_EQUILIBRIUM);
                }


                if (isExtremeNow) {
                    // The first two whispers come sooner; later ones wait longer
                    long lastWhisper = lastExtremeWhisperTick.getOrDefault(pid, now);
                    int count = extremeWhisperCount.getOrDefault(pid, 0);
                    long requiredSilenceTicks = (count <= 1) ? 1200L : 2400L;
                    if (now - lastWhisper >= requiredSilenceTicks) {
                        lastExtremeWhisperTick.put(pid, now);
                        extremeWhisperCount.put(pid, count + 1);
                        req(player, DialogueDB.Trigger.BALANCE_EXTREME_SUSTAINED);
                    }
                } else {

                    // Leaving the extreme zone resets the count, so the next extreme episode
                    // starts with the shorter gaps again.
                    extremeWhisperCount.put(pid, 0);
                }
            }
            // Stored after every check so the next tick compares against this value.
            lastBalanceValue.put(pid, currentBal);
        });
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            // remove makes the held death line play once, on the first respawn with the relic
            // equipped.
            DialogueDB.Trigger t = pendingDeath.remove(player.m_20148_());
            if (t != null) VoiceManager.request(player, t);
        });
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            UUID pid = player.m_20148_();
            // Dimensions are matched by substring of their id, so any id containing "nether",
            // "end" or "overworld" counts, checked in that order.
            String dim = player.m_9236_().m_46472_().m_135782_().toString();
            if (dim.contains("nether") && !seenNether.contains(pid)) {
                seenNether.add(pid);
                req(player, DialogueDB.Trigger.ENTER_NETHER);
            } else if (dim.contains("end") && !seenEnd.contains(pid)) {
                seenEnd.add(pid);
                req(player, DialogueDB.Trigger.ENTER_END);
            } else if (dim.contains("overworld") && (seenNether.contains(pid) || seenEnd.contains(pid))) {
                req(player, DialogueDB.Trigger.DIMENSION_RETURN);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;


            // The persistent count is incremented before the line is chosen: deaths 1, 2 and 3 get
            // their own lines, then 10, 20, 30 and so on; deaths 4 to 9 get none.
            int deaths = data.getRelicDeathCount() + 1;
            data.setRelicDeathCount(deaths);


            DialogueDB.Trigger t = null;
            if      (deaths == 1) t = DialogueDB.Trigger.PLAYER_DEATH_FIRST;
            else if (deaths == 2) t = DialogueDB.Trigger.PLAYER_DEATH_SECOND;
            else if (deaths == 3) t = DialogueDB.Trigger.PLAYER_DEATH_THIRD;
            else if (deaths % 10 == 0) t = DialogueDB.Trigger.PLAYER_DEATH_MANY;

            if (t != null) pendingDeath.put(player.m_20148_(), t);
        });
    }

    @SubscribeEvent
    public static void onPlayerKill(LivingDeathEvent event) {
        // onPlayerDeath also listens to LivingDeathEvent; this handler keys on the source rather
        // than the dying entity and runs only when that source yields a ServerPlayer.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        LivingEntity target = event.getEntity();
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            UUID pid = player.m_20148_();
            long  now = player.m_9236_().m_46467_();


            int kills = data.getRelicTotalKills() + 1;
            data.setRelicTotalKills(kills);


            if (kills == 1) req(player, DialogueDB.Trigger.FIRST_KILL);


            Long lkt = lastKillTime.get(pid);
            // A kill within 200 ticks of the previous one extends the streak; otherwise the streak
            // restarts at 1, so ten kills spaced 150 ticks apart reach KILL_STREAK.
            if (lkt != null && now - lkt < KILL_STREAK_WINDOW) {
                int streak = killStreakCount.merge(pid, 1, Integer::sum);
                if (streak == KILL_STREAK_THRESHOLD) req(player, DialogueDB.Trigger.KILL_STREAK);
            } else {
                killStreakCount.put(pid, 1);
            }
            lastKillTime.put(pid, now);


            // Every 100th kill; the 500th also matches the IMPROVEMENT check below, so both lines
            // are requested.
            if (kills > 0 && kills % 100 == 0) req(player, DialogueDB.Trigger.COMBO_LARGE);


            if (isBoss(target)) {

                seenBossEncounter.remove(pid);
                int bk = data.getRelicBossKills() + 1;
                data.setRelicBossKills(bk);
                // Health ratio of the killer at the moment of the kill. A first boss kill uses two
                // tiers split at 0.7; later kills use three, so 0.5 gives BOSS_KILL_HARD.
                float hpPct = player.m_21223_() / player.m_21233_();
                if (bk == 1) {
                    req(player, hpPct > 0.7f ? DialogueDB.Trigger.FIRST_BOSS_KILL_EASY : DialogueDB.Trigger.FIRST_BOSS_KILL_HARD);
                } else {
                    if (hpPct > 0.7f)      req(player, DialogueDB.Trigger.BOSS_KILL_EASY);
                    else if (hpPct > 0.3f) req(player, DialogueDB.Trigger.BOSS_KILL_HARD);
                    else                   req(player, DialogueDB.Trigger.BOSS_KILL_EXTREME);
                }
            }


            if (kills % 500 == 0) req(player, DialogueDB.Trigger.IMPROVEMENT);
        });
    }


    @SubscribeEvent
    public static void onPlayerAttack(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        LivingEntity target = event.getEntity();
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            // Only the first hit on any boss is announced, until a boss kill or logout clears
            // seenBossEncounter; an ender dragon or warden counts as dangerous, a wither does not.
            if (!data.hasRelicEquipped() || !isBoss(target)) return;
            UUID pid = player.m_20148_();
            if (seenBossEncounter.contains(pid)) return;
            seenBossEncounter.add(pid);
            req(player, isDangerousBoss(target) ? DialogueDB.Trigger.BOSS_ENCOUNTER_DANGEROUS : DialogueDB.Trigger.BOSS_ENCOUNTER);
        });
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;

            float hpPct = player.m_21223_() / player.m_21233_();
            // Under a quarter health, each hurt event has a 10% chance to request LOW_HEALTH.
            if (hpPct < 0.25f && player.m_217043_().m_188501_() < 0.10f) {
                req(player, DialogueDB.Trigger.LOW_HEALTH);
            }
        });
    }


    /**
     * Requests FIRST_EQUIP at once and records the tick, so onPlayerTick can request the delayed
     * follow-up 100 ticks later.
     */
    public static void onFirstEquip(ServerPlayer player) {
        VoiceManager.request(player, DialogueDB.Trigger.FIRST_EQUIP);
        equipTime.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    /**
     * First and repeat are told apart per login only, since logout clears seenPerfectBalance.
     */
    public static void onPerfectBalanceFirst(ServerPlayer player) {
        UUID pid = player.m_20148_();
        if (!seenPerfectBalance.contains(pid)) {
            seenPerfectBalance.add(pid);
            req(player, DialogueDB.Trigger.PERFECT_BALANCE_FIRST);
        } else {
            req(player, DialogueDB.Trigger.PERFECT_BALANCE_REPEAT);
        }
    }

    public static void onBalanceBreak(ServerPlayer player) {
        req(player, DialogueDB.Trigger.BALANCE_BREAK);
    }

    /**
     * Overload therefore postpones the next BALANCE_EXTREME_SUSTAINED by the full silence gap.
     */
    public static void onOverload(ServerPlayer player, boolean isLight) {
        // Resets the sustained-extreme whisper timer
        lastExtremeWhisperTick.put(player.m_20148_(), player.m_9236_().m_46467_());
        req(player, isLight ? DialogueDB.Trigger.OVERLOAD_LIGHT : DialogueDB.Trigger.OVERLOAD_DARK);
    }

    @SubscribeEvent
    public static void onEquinoxSlashEvent(BalanceStateEvents.EquinoxSlash event) {
        req(event.getPlayer(), DialogueDB.Trigger.EQUINOX_SLASH);
    }

    @SubscribeEvent
    public static void onBalanceBreakEvent(BalanceStateEvents.BalanceBreak event) {
        req(event.getPlayer(), DialogueDB.Trigger.BALANCE_BREAK);
    }

    @SubscribeEvent
    public static void onOverloadEvent(BalanceStateEvents.Overload event) {
        // Any zone other than "LIGHT_OVERLOAD", including null, is treated as dark.
        boolean isLight = "LIGHT_OVERLOAD".equals(event.getZone());
        onOverload(event.getPlayer(), isLight);
    }

    @SubscribeEvent
    public static void onPerfectBalanceFirstEvent(BalanceStateEvents.PerfectBalanceFirst event) {
        onPerfectBalanceFirst(event.getPlayer());
    }


    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every per-player map and set; the counters kept in PlayerDualityData are left
        // untouched.
        UUID pid = event.getEntity().m_20148_();
        lastAfkCheck.remove(pid);
        lastExplorationWhisper.remove(pid);
        sessionStart.remove(pid);
        killStreakCount.remove(pid);
        lastKillTime.remove(pid);
        seenSunrise.remove(pid);
        seenThunderstorm.remove(pid);
        seenNether.remove(pid);
        seenEnd.remove(pid);
        seenPerfectBalance.remove(pid);
        affinityMilestone.remove(pid);
        seenBossEncounter.remove(pid);
        equipTime.remove(pid);
        pendingDeath.remove(pid);
        lastExtremeWhisperTick.remove(pid);
        extremeWhisperCount.remove(pid);
        lastBalanceValue.remove(pid);
    }


    private static void req(ServerPlayer player, DialogueDB.Trigger t) {
        VoiceManager.request(player, t);
    }

    /**
     * The three entity types that count as bosses for encounter and kill lines.
     */
    private static boolean isBoss(LivingEntity e) {
        return e instanceof EnderDragon || e instanceof WitherBoss || e instanceof Warden;
    }

    private static boolean isDangerousBoss(LivingEntity e) {
        return e instanceof EnderDragon || e instanceof Warden;
    }

    /**
     * Sums four capped terms whose caps add up to 100. For example, 12 kills give 24, 1 boss kill
     * gives 15 and 2 perfects give 10, for a total of 49. Kills stop adding after 15.
     */
    private static int calcAffinity(PlayerDualityData data) {
        int s = 0;
        s += Math.min(data.getRelicTotalKills()    * 2,  30);
        s += Math.min(data.getRelicBossKills()     * 15, 30);
        s += Math.min(data.getRelicPerfectCount()  * 5,  20);
        s += Math.min(data.getRelicBreakCount()    * 10, 20);
        return Math.min(100, s);
    }
}
