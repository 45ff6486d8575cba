/*
 * Tracks the balance score of each relic-wearing player on the server and turns it into combat
 * effects. Hits dealt and kills push balance toward the active state's side (HOLY up, UNHOLY
 * down). Damage taken shifts it a configured step in the direction of zero. A per-tick handler
 * drifts it during combat, runs the balance-break timer and reconciles attribute modifiers for the
 * current BalanceZone. All mutable state lives in the player's PlayerDualityData capability, and
 * changes reach the client through ModNetwork.syncBalance. Holding perfect balance in combat long
 * enough opens a break window, during which executeEquinoxSlash spends the balance as area damage.
 */
package com.rallavel.duality.balance;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.network.BalanceBreakEffectPacket;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.registry.DualityConfig;
import com.rallavel.duality.registry.ModSounds;
import com.rallavel.duality.state.DualityState;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "duality")
public final class BalanceManager {
    /**
     * Fixed UUIDs, one per balance modifier, so each tick can find, replace or remove the same
     * modifier it added earlier instead of stacking new ones.
     */
    private static final UUID OVERLOAD_SPEED_ID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    private static final UUID PERFECT_SPEED_ID = UUID.fromString("b2c3d4e5-f6a7-8901-bcde-f12345678901");
    private static final UUID PERFECT_ATK_SPEED_ID = UUID.fromString("c3d4e5f6-a7b8-9012-cdef-123456789012");
    private static final UUID PERFECT_DMG_ID = UUID.fromString("d4e5f6a7-b8c9-0123-defa-234567890123");
    private static final UUID DARK_OVERLOAD_HP_ID = UUID.fromString("f5e4d3c2-b1a0-9876-5432-109876543210");

    /**
     * Removes all five balance modifiers on logout so the player leaves without any of them
     * attached.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearAllModifiers(player);
        }
    }

    /**
     * Runs the per-tick balance logic for server players only; every step below reads and writes
     * the same capability data.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player tick events fire in both START and END phases, so filtering to END runs the logic
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            // Without a relic, nothing else runs, and modifiers are stripped each tick in case the
            // relic was just removed.
            if (!data.hasRelicEquipped()) { clearAllModifiers(player); return; }

            long now = player.m_9236_().m_46467_();
            long lastCombat = data.getLastCombatTime();
            long lastDamage = data.getLastDamageTime();
            // A player counts as in combat if either timestamp is less than 100 ticks (5 seconds)
            // before the current game time.
            boolean inCombat = (now - lastCombat < 100) || (now - lastDamage < 100);

            // The zone is read once here, before drift changes the balance, so the rest of this
            // tick works from the pre-drift zone.
            BalanceZone zone = data.getBalanceZone();

            // In combat, balance drifts one step at a time toward the active state's side
            if (inCombat && zone != BalanceZone.PERFECT_BALANCE && data.getActiveState() != null) {
                double perSecond = DualityConfig.balanceDecayPerSecond.get();
                // Converts steps per second into a tick interval, for example 2 per second gives
                // 20 / 2 = 10 ticks and 0.5 gives 40, while very large rates round to 0 and are
                // clamped to every tick.
                int interval = Math.max(1, (int) Math.round(20.0D / perSecond));
                if (player.f_19797_ % interval == 0) {
                    DualityState st = data.getActiveState();
                    int targetDir = (st == DualityState.HOLY) ? 1 : -1;
                    // Worked example: HOLY at balance -30 gives target 1 and current -1, so
                    // balance steps to -29; HOLY at 40 steps to 41, and stops once it reaches 100
                    // in magnitude.
                    int curDir = Integer.compare(data.getBalance(), 0);
                    if (curDir != targetDir) {
                        data.addBalance(curDir * -1);
                    } else if (Math.abs(data.getBalance()) < 100) {
                        data.addBalance(targetDir);
                    }
                }
            }

            // The timer counts combat ticks spent in perfect balance; reaching the configured
            // count opens the break window, which resets the timer to 0.
            if (zone == BalanceZone.PERFECT_BALANCE && inCombat && !data.isBalanceBreakActive()) {
                data.setBalanceBreakTimer(data.getBalanceBreakTimer() + 1);
                if (data.getBalanceBreakTimer() >= DualityConfig.balanceBreakRequiredTicks.get()) {
                    triggerBalanceBreak(player, data);
                }
                // A value of 1 marks the first tick of a new run, so the perfect count and event
                // fire once per run. The check comes after the trigger, so with a required count
                // of 1 the reset to 0 skips it.
                if (data.getBalanceBreakTimer() == 1) {
                    data.setRelicPerfectCount(data.getRelicPerfectCount() + 1);
                    MinecraftForge.EVENT_BUS.post(new BalanceStateEvents.PerfectBalanceFirst(player));
                }
            } else if (!data.isBalanceBreakActive()) {
                // Leaving perfect balance or combat before the break fires discards the progress,
                // except while a window is open, because the window reuses the same timer.
                data.setBalanceBreakTimer(0);
            }

            // The timer is reused to time the open window; on the tick the break triggers, it goes
            // from 0 to 1 here, and the window closes once it exceeds the configured length.
            if (data.isBalanceBreakActive()) {
                data.setBalanceBreakTimer(data.getBalanceBreakTimer() + 1);
                int windowMax = DualityConfig.balanceBreakWindowTicks.get();
                if (data.getBalanceBreakTimer() > windowMax) {
                    data.setBalanceBreakActive(false);
                    data.setBalanceBreakTimer(0);
                }
            }

            // Reconciled every tick, but unchanged modifiers are left alone, so this only touches
            // attributes when the zone changes.
            applyBalanceModifiers(player, zone);

            // In either overload, a pulse sound plays every 40 ticks; since 120 is a multiple of
            // 40, the nested check posts the Overload event on every third pulse.
            if ((zone == BalanceZone.LIGHT_OVERLOAD || zone == BalanceZone.DARK_OVERLOAD) && player.f_19797_ % 40 == 0) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.OVERLOAD_PULSE.get(), SoundSource.PLAYERS, 0.4F, 0.5F);
                if (player.f_19797_ % 120 == 0) {
                    MinecraftForge.EVENT_BUS.post(new BalanceStateEvents.Overload(player, zone.name()));
                }
            }

            if (zone == BalanceZone.PERFECT_BALANCE && inCombat && player.f_19797_ % 60 == 0) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.PERFECT_BALANCE_AMBIENT.get(), SoundSource.PLAYERS, 0.15F, 1.8F);
            }

            // Syncs to the client every 10 ticks in combat and every 40 otherwise; threshold
            // crossings elsewhere sync immediately.
            int interval = inCombat ? 10 : 40;
            if (player.f_19797_ % interval == 0) {
                ModNetwork.syncBalance(player, data, inCombat);
            }
        });
    }

    /**
     * Handles hits where the damage source's causing entity is a relic-wearing server player.
     * Balance moves first, so the zone reached by this hit already scales its damage.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            DualityState state = data.getActiveState();
            if (state == null) return;

            int oldBalance = data.getBalance();
            int delta = DualityConfig.balanceAttackDelta.get();
            if (state == DualityState.HOLY) { data.addBalance(delta); } else { data.addBalance(-delta); }

            BalanceZone zone = data.getBalanceZone();
            float dmg = event.getAmount();
            // Same-side overload boosts damage and opposite-side overload applies the penalty
            // multiplier. For example, 10 damage in dark overload while UNHOLY becomes 14, and the
            // attacker heals 3.5.
            if (zone == BalanceZone.LIGHT_OVERLOAD && state == DualityState.HOLY) {
                dmg *= DualityConfig.overloadDmgMultiplier.get().floatValue();
            } else if (zone == BalanceZone.LIGHT_OVERLOAD && state == DualityState.UNHOLY) {
                dmg *= DualityConfig.overloadDmgPenalty.get().floatValue();
            } else if (zone == BalanceZone.DARK_OVERLOAD && state == DualityState.UNHOLY) {
                dmg *= 1.4F;
                player.m_5634_(dmg * 0.25F);
            } else if (zone == BalanceZone.DARK_OVERLOAD && state == DualityState.HOLY) {
                dmg *= DualityConfig.overloadDmgPenalty.get().floatValue();
            }
            event.setAmount(dmg);

            // Only boundary crossings force an immediate sync; smaller changes wait for the
            // periodic tick sync.
            if (crossedThreshold(oldBalance, data.getBalance())) {
                ModNetwork.syncBalance(player, data, true);
            }
        });
    }

    /**
     * A kill by a relic wearer moves balance by the kill delta toward the active state's side. The
     * sync's combat flag uses only the last combat time, not the last damage time.
     */
    @SubscribeEvent
    public static void onPlayerKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            DualityState state = data.getActiveState();
            if (state == null) return;
            int delta = DualityConfig.balanceKillDelta.get();
            if (state == DualityState.HOLY) { data.addBalance(delta); } else { data.addBalance(-delta); }
            long now = player.m_9236_().m_46467_();
            ModNetwork.syncBalance(player, data, (now - data.getLastCombatTime() < 100));
        });
    }

    /**
     * This handler and onPlayerAttack both receive LivingHurtEvent, so a hit between two relic
     * wearers runs both. Light overload's 15% extra damage taken uses the zone before balance
     * moves.
     */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            BalanceZone zone = data.getBalanceZone();
            if (zone == BalanceZone.LIGHT_OVERLOAD) {
                event.setAmount(event.getAmount() * 1.15F);
            }
            int delta = DualityConfig.balanceHurtDelta.get();
            // Balance 0 stays put; otherwise it moves by the full delta, so balance 3 with delta 5
            // ends at -2.
            if (data.getBalance() > 0) {
                data.addBalance(-delta);
            } else if (data.getBalance() < 0) {
                data.addBalance(delta);
            }
            long now = player.m_9236_().m_46467_();
            ModNetwork.syncBalance(player, data, (now - data.getLastCombatTime() < 100));
        });
    }

    /**
     * Called directly rather than from the event bus. A state other than HOLY, including null,
     * takes the negative branch.
     */
    public static void onStateSwitch(ServerPlayer player) {
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            int delta = DualityConfig.balanceSwitchDelta.get();
            if (data.getActiveState() == DualityState.HOLY) { data.addBalance(delta); } else { data.addBalance(-delta); }
            long now = player.m_9236_().m_46467_();
            ModNetwork.syncBalance(player, data, (now - data.getLastCombatTime() < 100));
        });
    }

    /**
     * Returns silently unless a relic is worn, the cooldown has passed and a break window is open.
     * Damage is base + |balance| / 10 * per10 in float math, so base 10, per10 2 and balance -45
     * give 10 + 4.5 * 2 = 19.
     */
    public static void executeEquinoxSlash(ServerPlayer player) {
        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
            if (!data.hasRelicEquipped()) return;
            long now = player.m_9236_().m_46467_();
            if (now < data.getEquinoxCooldownEnd()) return;
            if (!data.isBalanceBreakActive()) return;
            int absBalance = Math.abs(data.getBalance());
            float base = DualityConfig.equinoxBaseDamage.get().floatValue();
            float per10 = DualityConfig.equinoxDamagePer10Balance.get().floatValue();
            float totalDmg = base + (absBalance / 10.0F) * per10;
            // Balance, window and timer are cleared and the cooldown set before any damage is
            // dealt.
            data.setBalance(0);
            data.setBalanceBreakActive(false);
            data.setBalanceBreakTimer(0);
            data.setEquinoxCooldownEnd(now + DualityConfig.equinoxCooldownTicks.get());
            double radius = DualityConfig.equinoxRadius.get();
            // The player's bounding box is grown by the radius on every side, so the area is a
            // box, not a sphere, and corner targets can be farther than the radius.
            AABB area = player.m_20191_().m_82400_(radius);
            List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class, area, e -> (e != player && e.m_6084_()));
            for (LivingEntity target : targets) {
                target.m_6469_(player.m_9236_().m_269111_().m_269425_(), totalDmg);
            }
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.EQUINOX_SLASH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // Places 24 points evenly on a circle at the full radius, one every 2π/24 radians,
            // with two particle types per point; the next loop adds 12 points at 0.6 of the
            // radius.
            for (int i = 0; i < 24; ) {
                double a = 6.283185307179586D * i / 24.0D;
                double r = radius;
                player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.5D, player.m_20189_() + Math.sin(a) * r, 1, 0.0D, 0.15D, 0.0D, 0.0D);
                player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.5D, player.m_20189_() + Math.sin(a) * r, 1, 0.0D, 0.15D, 0.0D, 0.0D);
                i++;
            }
            for (int j = 0; j < 12; ) {
                double a = 6.283185307179586D * j / 12.0D;
                double r = radius * 0.6D;
                player.m_284548_().m_8767_(ParticleTypes.f_123815_, player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.3D, player.m_20189_() + Math.sin(a) * r, 1, 0.0D, 0.1D, 0.0D, 0.0D);
                j++;
            }
            ModNetwork.syncBalance(player, data, true);
            MinecraftForge.EVENT_BUS.post(new BalanceStateEvents.EquinoxSlash(player));
        });
    }

    /**
     * Opens the break window and resets the timer so the tick handler can time the window from
     * zero.
     */
    private static void triggerBalanceBreak(ServerPlayer player, PlayerDualityData data) {
        data.setBalanceBreakActive(true);
        data.setBalanceBreakTimer(0);
        for (ServerPlayer nearby : player.m_284548_().m_6907_()) {
            // The comparison uses squared distance, so 4096 means within 64 blocks; the triggering
            // player, at distance 0, also receives the packet.
            if (nearby.m_20280_(player) < 4096.0D) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> nearby), new BalanceBreakEffectPacket(player.m_19879_()));
            }
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.BALANCE_BREAK.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
        // Ring of 18 points at radius 3, one block above the feet, two particle types per point.
        for (int i = 0; i < 18; ) {
            double a = 6.283185307179586D * i / 18.0D;
            double r = 3.0D;
            player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 1.0D, player.m_20189_() + Math.sin(a) * r, 1, 0.0D, 0.05D, 0.0D, 0.0D);
            player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 1.0D, player.m_20189_() + Math.sin(a) * r, 1, 0.0D, 0.05D, 0.0D, 0.0D);
            i++;
        }
        data.setRelicBreakCount(data.getRelicBreakCount() + 1);
        ModNetwork.syncBalance(player, data, true);
        MinecraftForge.EVENT_BUS.post(new BalanceStateEvents.BalanceBreak(player));
    }

    /**
     * Each zone maps to the five modifiers, and null removes one. Perfect balance grants three
     * bonuses, either overload applies the speed penalty, and dark overload also takes 4 max
     * health.
     */
    private static void applyBalanceModifiers(ServerPlayer player, BalanceZone zone) {
        boolean perfect = (zone == BalanceZone.PERFECT_BALANCE);
        boolean lightOverload = (zone == BalanceZone.LIGHT_OVERLOAD);
        boolean darkOverload = (zone == BalanceZone.DARK_OVERLOAD);
        reconcile(player, Attributes.f_22279_, PERFECT_SPEED_ID, "Perfect balance speed",
                perfect ? DualityConfig.perfectMoveSpeedBonus.get() : null);
        reconcile(player, Attributes.f_22283_, PERFECT_ATK_SPEED_ID, "Perfect balance atk speed",
                perfect ? DualityConfig.perfectAtkSpeedBonus.get() : null);
        reconcile(player, Attributes.f_22281_, PERFECT_DMG_ID, "Perfect balance dmg",
                perfect ? DualityConfig.perfectDmgBonus.get() : null);
        reconcile(player, Attributes.f_22279_, OVERLOAD_SPEED_ID,
                ((lightOverload ? "Light" : "Dark") + " overload speed penalty"),
                (lightOverload || darkOverload)
                        ? -(DualityConfig.overloadSpeedPenalty.get()) : null);
        reconcile(player, Attributes.f_22276_, DARK_OVERLOAD_HP_ID, "Dark overload health penalty",
                darkOverload ? -4.0D : null);
    }

    // Keeps a modifier in sync with the wanted value; null means the modifier should be absent
    private static void reconcile(ServerPlayer player, Attribute attr, UUID id, String name, Double value) {
        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;
        AttributeModifier existing = inst.m_22111_(id);
        if (value == null) {
            if (existing != null) inst.m_22120_(id);
            return;
        }
        // An equal value means no change; otherwise the old modifier is removed first, because an
        // attribute instance rejects adding a second modifier under a UUID it already holds.
        if (existing != null && Double.compare(existing.m_22218_(), value.doubleValue()) == 0) return;
        if (existing != null) inst.m_22120_(id);
        // Max health takes a flat amount, for example -4 points. The other attributes scale their
        // base value, so a config value of 0.1 means +10% of base.
        AttributeModifier.Operation op = (attr == Attributes.f_22276_)
                ? AttributeModifier.Operation.ADDITION
                : AttributeModifier.Operation.MULTIPLY_BASE;
        inst.m_22118_(new AttributeModifier(id, name, value.doubleValue(), op));
    }

    /**
     * Removes all five modifiers regardless of zone; removing one that is absent has no effect.
     */
    private static void clearAllModifiers(ServerPlayer player) {
        remove(player, Attributes.f_22279_, OVERLOAD_SPEED_ID);
        remove(player, Attributes.f_22279_, PERFECT_SPEED_ID);
        remove(player, Attributes.f_22283_, PERFECT_ATK_SPEED_ID);
        remove(player, Attributes.f_22281_, PERFECT_DMG_ID);
        remove(player, Attributes.f_22276_, DARK_OVERLOAD_HP_ID);
    }

    private static void remove(ServerPlayer player, Attribute attr, UUID id) {
        AttributeInstance inst = player.m_21051_(attr);
        if (inst != null) inst.m_22120_(id);
    }

    /**
     * Reports whether old and new balance fall on different sides of any BalanceZone boundary:
     * -10/-11, 10/11, 89/90 or -89/-90. For example, 9 to 12 is true, 12 to 15 is false, and -95
     * to 95 is true.
     */
    private static boolean crossedThreshold(int oldVal, int newVal) {
        return ((oldVal >= -10 && newVal < -10) ||
                (oldVal < -10 && newVal >= -10) ||
                (oldVal <= 10 && newVal > 10) ||
                (oldVal > 10 && newVal <= 10) ||
                (oldVal < 90 && newVal >= 90) ||
                (oldVal >= 90 && newVal < 90) ||
                (oldVal > -90 && newVal <= -90) ||
                (oldVal <= -90 && newVal > -90));
    }
}
