package com.rallavel.duality.armor;

import com.rallavel.duality.item.WeaponTargeting;
import com.rallavel.duality.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The <strong>Eclipse Ward</strong>. When a hit leaves the wearer at or below
 * {@value #TRIGGER_HEALTH_FRACTION} of their max health, the ward fires: it negates
 * {@value #WARD_DAMAGE_REDUCTION} of incoming damage for {@value #WARD_DURATION_TICKS} ticks and shoves
 * nearby hostiles away, then goes on a {@value #COOLDOWN_TICKS}-tick cooldown before it can fire again.
 *
 * <p>Per-player state (the active ward window, the cooldown) lives in the player's persistent NBT. The
 * pure gates ({@link #shouldTrigger}, {@link #mitigate}) are dependency-free; {@link #trigger} /
 * {@link #isActive} / {@link #isOnCooldown} carry the per-player bookkeeping against the entity.
 */
public final class EclipseWard {

    /** Health fraction that arms the ward: a hit dropping you to or below this triggers it. */
    public static final double TRIGGER_HEALTH_FRACTION = 0.30;
    /** Ward window (ticks). 10 seconds. */
    public static final int WARD_DURATION_TICKS = 100;
    /** Fraction of incoming damage negated while the ward holds. */
    public static final double WARD_DAMAGE_REDUCTION = 0.50;
    /** Cooldown (ticks) before the ward can fire again. 90 seconds. */
    public static final int COOLDOWN_TICKS = 1800;
    /** Health restored on trigger. */
    public static final float WARD_HEAL = 6.0F;

    /** Push radius (blocks) for the hostile shove on trigger. */
    private static final double PUSH_RADIUS = 4.0;
    /** Horizontal knockback impulse applied to nearby hostiles. */
    private static final double PUSH_STRENGTH = 0.75;

    /**
     * Both keys hold absolute game times; a missing key reads as 0, so a player with no record is
     * neither active nor on cooldown.
     */
    private static final String KEY_WARD_UNTIL = "duality_eclipse_ward_until";
    private static final String KEY_WARD_COOLDOWN_UNTIL = "duality_eclipse_ward_cooldown_until";

    private EclipseWard() {}

    /**
     * Pure trigger gate: arm the ward when, after this hit, the wearer's health is at or below
     * {@link #TRIGGER_HEALTH_FRACTION} of max, the ward is not already active, and it is off cooldown.
     * A zero or negative max health never triggers.
     */
    public static boolean shouldTrigger(float healthAfterHit, float maxHealth,
                                        boolean wardActive, boolean onCooldown) {
        // Active or cooling wards are rejected first, so a ward already holding is never refired
        // by a later low-health hit.
        if (wardActive || onCooldown) {
            return false;
        }
        if (maxHealth <= 0.0F) {
            return false;
        }
        // A hit that kills is not warded, even though zero is below the threshold.
        if (healthAfterHit <= 0.0F) {
            // A dead wearer is not warded.
            return false;
        }
        // With max health 20 the gate opens at 6.0 or less; 6.0 itself fires, 6.1 does not.
        return healthAfterHit <= maxHealth * TRIGGER_HEALTH_FRACTION;
    }

    /**
     * Applies the ward to an incoming hit: while it holds, the damage is reduced by
     * {@link #WARD_DAMAGE_REDUCTION}; otherwise it passes through. Never increases damage.
     */
    public static float mitigate(float amount, boolean wardActive) {
        // Zero or negative amounts pass unchanged, so mitigation never flips their sign or size.
        if (!wardActive || amount <= 0.0F) {
            return amount;
        }
        // At 0.50 reduction a 10-point hit becomes 5.
        return (float) (amount * (1.0 - WARD_DAMAGE_REDUCTION));
    }

    /** Whether {@code player}'s Eclipse Ward is currently holding (per-player NBT read). */
    public static boolean isActive(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }
        // Strict less-than: the ward holds for ticks now through until - 1, so a window stamped at
        // tick 1000 ends before tick 1100.
        return player.m_9236_().m_46467_() < player.getPersistentData().m_128454_(KEY_WARD_UNTIL);
    }

    /** Whether {@code player}'s ward is on cooldown. */
    public static boolean isOnCooldown(@Nullable ServerPlayer player) {
        if (player == null) {
            return false;
        }
        return player.m_9236_().m_46467_() < player.getPersistentData()
                .m_128454_(KEY_WARD_COOLDOWN_UNTIL);
    }

    /** The remaining ward cooldown in ticks (0 when ready). */
    public static long cooldownRemaining(@Nullable ServerPlayer player) {
        if (player == null) {
            return 0L;
        }
        long until = player.getPersistentData().m_128454_(KEY_WARD_COOLDOWN_UNTIL);
        // Clamped at 0 so an expired cooldown never reads negative.
        return Math.max(0L, until - player.m_9236_().m_46467_());
    }

    /**
     * Fires the ward: stamps the window and cooldown into NBT, heals the wearer, applies a status
     * effect, and shoves nearby hostiles. No-ops while on cooldown (re-checked against the live record
     * so several hits in one instant cannot double-fire).
     */
    public static void trigger(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // This live NBT check is what blocks a second fire in the same tick, since shouldTrigger's
        // flags may be read before the first trigger stores its stamps.
        if (now < data.m_128454_(KEY_WARD_COOLDOWN_UNTIL)) {
            return;       // already on cooldown
        }
        // Both stamps are written before the heal and side effects, so anything reached from them
        // sees the ward as active and cooling.
        data.m_128356_(KEY_WARD_UNTIL, now + WARD_DURATION_TICKS);
        // The cooldown runs from the trigger, not the window end, so after the 100-tick ward 1700
        // ticks remain.
        data.m_128356_(KEY_WARD_COOLDOWN_UNTIL, now + COOLDOWN_TICKS);

        player.m_5634_(WARD_HEAL);
        // The effect lasts exactly the ward window, with amplifier 1.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, WARD_DURATION_TICKS, 1, true, true));
        pushEnemies(player);
        playBurst(player);
    }

    /** Shoves every nearby hostile away from the warded wearer. Server-side; isHostile-gated. */
    private static void pushEnemies(ServerPlayer player) {
        AABB area = player.m_20191_().m_82400_(PUSH_RADIUS);
        Vec3 self = player.m_20182_();
        for (LivingEntity enemy : player.m_9236_().m_6443_(LivingEntity.class, area,
                e -> WeaponTargeting.isHostile(player, e))) {
            Vec3 away = enemy.m_20182_().m_82546_(self);
            double len = away.m_165925_();
            // An enemy at nearly the wearer's position has no usable direction, so it is pushed
            // along +Z rather than normalizing a zero vector.
            Vec3 dir = len < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0)
                    : new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_();
            // The vertical lift is a fixed 0.25; only the horizontal part is scaled by
            // PUSH_STRENGTH.
            enemy.m_5997_(dir.f_82479_ * PUSH_STRENGTH, 0.25, dir.f_82481_ * PUSH_STRENGTH);
            enemy.f_19864_ = true;        // flag the velocity change onto the client
        }
    }

    /** Plays the trigger cue: a particle burst at the wearer + the ward sound. */
    private static void playBurst(ServerPlayer player) {
        // Particles and sound need a ServerLevel; any other level skips the cue with no effect on
        // the ward state.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        double x = player.m_20185_();
        double y = player.m_20186_() + 1.0;
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 40, 0.6, 0.8, 0.6, 0.12);
        level.m_8767_(ParticleTypes.f_123746_, x, y, z, 30, 0.6, 0.8, 0.6, 0.06);
        level.m_8767_(ParticleTypes.f_123789_, x, y, z, 45, 0.5, 0.7, 0.5, 0.25);
        level.m_6263_(null, x, y, z, ModSounds.ECLIPSE_WARD.get(),
                SoundSource.PLAYERS, 0.9F, 1.0F);
    }
}
