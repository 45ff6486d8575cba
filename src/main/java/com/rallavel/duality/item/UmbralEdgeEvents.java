package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Umbral Edge's kill-triggered Concealment and the ends that consume it. The window
 * is an absolute game-time tick stored in the player's persistent data.
 *
 * <p>While the window runs, {@link #onChangeTarget} cancels any mob adopting the
 * player, and mobs already locked on are cleared when concealment starts. The
 * invisibility effect is cosmetic.
 *
 * <p>Ends: a melee attack by the player, or the timestamp running out.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class UmbralEdgeEvents {

    /** ~2.5 seconds at 20 TPS. */
    public static final int CONCEAL_TICKS = 50;

    /**
     * Assists and killers must be within this many blocks of the victim at death; compared
     * squared, so 24 blocks is 576.
     */
    private static final double ASSIST_RANGE = 24.0D;
    /**
     * The stored value is an absolute expiry tick, not a remaining count, so it needs no per-tick
     * update.
     */
    private static final String KEY_CONCEAL = "duality_umbral_conceal";

    private UmbralEdgeEvents() {}

    /** Whether {@code player} is concealed right now (derived from the timestamp key). */
    public static boolean isConcealed(final Player player) {
        final CompoundTag data = player.getPersistentData();
        // A player who was never concealed, or whose key was removed by an attack, reads as not
        // concealed.
        if (!data.m_128441_(KEY_CONCEAL)) {
            return false;
        }
        // Strict less-than: with expiry at tick 150, tick 149 is concealed and tick 150 is not.
        return player.m_9236_().m_46467_() < data.m_128454_(KEY_CONCEAL);
    }

    /**
     * Kill grant. Players holding a live Umbral Mark on the victim and the killer may
     * each be granted concealment, as decided by {@code LegendaryRules.Umbral.grantsConceal}
     * from whether they hold the Edge and are in range right now. Each player is granted
     * at most once per death.
     */
    @SubscribeEvent
    public static void onDeath(final LivingDeathEvent event) {
        final LivingEntity dead = event.getEntity();
        // Kill grants run only on the logical server; client copies of the event stop here.
        if (dead.m_9236_().m_5776_()) {
            return;
        }
        if (!(dead.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        final long now = level.m_46467_();
        // Guards against granting the same player twice when several assist entries or the killer
        // path resolve to them.
        final Set<UUID> granted = new HashSet<>();

        // Assist: every player with a live Mark on the victim, range-checked right now.
        for (final UUID id : WeaponStacks.owners(dead, UmbralEdgeItem.KEY_MARK, now)) {
            // Owners who are offline or in another dimension resolve to null and are skipped by
            // the pattern check.
            final Player candidate = level.m_46003_(id);
            if (!(candidate instanceof ServerPlayer assistant)
                    || !LegendaryRules.Umbral.grantsConceal(holdsEdge(assistant), inRange(assistant, dead), true, false, granted.contains(id))) {
                continue;
            }
            // Recorded before the killer check so a killer who also assisted sees a prior grant
            // and is not concealed again.
            granted.add(id);
            conceal(assistant, level, now);
        }

        // Killer: same checks, and no second grant if already granted as an assist.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            if (!LegendaryRules.Umbral.grantsConceal(holdsEdge(killer), inRange(killer, dead), false, true, granted.contains(killer.m_20148_()))) {
                // Returns rather than falling through; nothing follows the killer step, so this
                // only skips the killer's grant.
                return;
            }
            conceal(killer, level, now);
        }
    }

    /** Whether the player's main hand actually holds the Edge. */
    private static boolean holdsEdge(final ServerPlayer player) {
        return player.m_21205_().m_41720_() instanceof UmbralEdgeItem;
    }

    /** Squared-distance range check. */
    private static boolean inRange(final ServerPlayer player, final LivingEntity target) {
        return player.m_20280_(target) <= ASSIST_RANGE * ASSIST_RANGE;
    }

    private static void conceal(final ServerPlayer player, final ServerLevel level, final long now) {
        // A later grant overwrites the expiry, so back-to-back kills restart the full window
        // rather than extending it.
        player.getPersistentData().m_128356_(KEY_CONCEAL, now + CONCEAL_TICKS);

        // Drop attack targeting now — concealment persists after; this only kills the current lock.
        level.m_6443_(Mob.class, player.m_20191_().m_82400_(32.0D),
                mob -> mob.m_5448_() == player).forEach(mob -> mob.m_6710_(null));

        // Cosmetic ride-out; the real concealment is the timestamp + targeting cancel.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, CONCEAL_TICKS, 0, false, false, false));

        // Sixteen particles spaced 22.5 degrees apart form a ring of radius 0.7 around the player
        // at chest height.
        for (int i = 0; i < 16; i++) {
            final double a = 2.0D * Math.PI * i / 16;
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_() + Math.cos(a) * 0.7D,
                    player.m_20186_() + 0.9D, player.m_20189_() + Math.sin(a) * 0.7D, 1, 0.0D, 0.03D, 0.0D, 0.01D);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.UMBRAL_VANISH.get(), SoundSource.PLAYERS, 0.6F, 1.3F);
    }

    /** Cancel any mob adopting a concealed player. */
    @SubscribeEvent
    public static void onChangeTarget(final LivingChangeTargetEvent event) {
        if (event.getNewTarget() instanceof Player player && isConcealed(player)) {
            // Cancelling keeps the mob's previous target, so locks must be cleared separately at
            // grant time.
            event.setCanceled(true);
        }
    }

    /** A melee attack by the concealed player breaks concealment. */
    @SubscribeEvent
    public static void onAttack(final AttackEntityEvent event) {
        final Player attacker = event.getEntity();
        // The persistent-data key is cleared only on the server side of the attack.
        if (attacker.m_9236_().m_5776_()) {
            return;
        }
        if (!isConcealed(attacker)) {
            return;
        }
        // Removing the key ends concealment at once, and also ends the targeting cancel in
        // onChangeTarget.
        attacker.getPersistentData().m_128473_(KEY_CONCEAL);
        attacker.m_21195_(MobEffects.f_19609_);
    }
}
