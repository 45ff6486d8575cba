/*
 * Keeps timed reaction states for living entities in static maps keyed by entity UUID, and drives
 * them from Forge events. The start methods store a fresh record whose expiry comes from the
 * level's game time, and the refresh methods only push that expiry back. The stop methods and the
 * death, leave-level and aura-reset paths remove entries, and also undo the attribute modifiers
 * for Frozen and Sanctum. onLivingTick expires states, applies periodic damage or healing when a
 * pulse is due and reschedules it, and ends Burning and Electro-Charged once ElementStorageManager
 * no longer shows their required afflictions. The other handlers scale healing, cancel attacks
 * made by or on frozen entities, turn player melee on a frozen target into a Shatter, and veto
 * element application under Suppression or Blight.
 */
package com.rallavel.duality.element.reaction;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.network.ElementNetwork;
import com.rallavel.duality.element.network.ReactionTriggeredPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Manages state-based status effects: Burning, Frozen, Electro-Charged, Abyssal Decay, Sanctum, Verdance, Blight, Suppression.
 *
 * Status types:
 *   - BURNING: periodic damage while the Nature affliction is present, refreshed when Nature refreshes.
 *   - FROZEN: hard crowd control, root, blocks attacks, player melee shatters.
 *   - ELECTRO-CHARGED: periodic damage while Water and Lightning are present, refreshed when either refreshes.
 *   - ABYSSAL DECAY: healing reduction.
 *   - SANCTUM: defensive reaction state (armor/knockback resistance).
 *   - VERDANCE: regenerating reaction state (healing over time).
 *   - BLIGHT: periodic damage + healing reduction, blocks Nature application.
 *   - SUPPRESSION: blocks element application.
 *
 * All states use ConcurrentHashMap<UUID, State> with gameTime expiry.
 * Starting a state replaces the existing one; refresh resets the expiry from the current time.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ReactionStateManager {

    // Frozen movement modifier UUID
    public static final UUID FROZEN_SLOW_UUID = UUID.fromString("f0000001-0000-4000-8000-000000000001");
    /**
     * Sanctum modifiers have fixed UUIDs, so applySanctumModifiers can detect one already present
     * and skip it, and removeSanctumModifiers can remove exactly these.
     */
    public static final UUID SANCTUM_ARMOR_UUID = UUID.fromString("f0000001-0000-4000-8000-000000000002");
    public static final UUID SANCTUM_KNOCKBACK_UUID = UUID.fromString("f0000001-0000-4000-8000-000000000003");

    /**
     * Reaction id carried in the ReactionTriggeredPacket that triggerShatter sends.
     */
    public static final ResourceLocation SHATTER_ID = new ResourceLocation("duality", "shatter");

    /**
     * Applied with ADDITION, so the armor attribute gains a flat 4.0 while Sanctum lasts; with no
     * other modifiers, a value of 10 becomes 14.
     */
    public static final double SANCTUM_ARMOR_BONUS = 4.0;
    /**
     * Flat 0.5 added to the knockback-resistance attribute named in the modifier.
     */
    public static final double SANCTUM_KNOCKBACK_BONUS = 0.5;
    /**
     * Floor in ticks for every state duration and every periodic interval; a 5-tick interval or a
     * 10-tick duration is raised to 20.
     */
    public static final int MIN_PERIODIC_INTERVAL_TICKS = 20;

    /**
     * Clamps a requested pulse interval to at least MIN_PERIODIC_INTERVAL_TICKS: an input of 0 or
     * a negative value gives 20, while 40 stays 40.
     */
    private static int periodicInterval(int intervalTicks) {
        return Math.max(MIN_PERIODIC_INTERVAL_TICKS, intervalTicks);
    }

    /**
     * The next pulse is counted from the current time, not from the previous due time. A pulse
     * that fires late therefore pushes all later pulses back instead of letting them catch up.
     */
    private static long nextPeriodicTick(long now, int intervalTicks) {
        return now + periodicInterval(intervalTicks);
    }

    /**
     * Inclusive comparison: a pulse scheduled for tick 1020 fires on the first processed tick at
     * or after 1020.
     */
    private static boolean periodicDue(long now, long nextTickGameTime) {
        return now >= nextTickGameTime;
    }

    // ========== STATE RECORDS ==========

    public record BurningState(
        long expireGameTime,
        long nextTickGameTime,
        float tickDamage,
        int intervalTicks,
        AfflictionSource source
    ) {}

    /**
     * Holds only an expiry; onLivingTick enforces the rooting and the slow on each tick.
     */
    public record FrozenState(
        long expireGameTime
    ) {}

    /**
     * Same layout as BurningState; within this class the source is only copied forward on
     * reschedule and refresh.
     */
    public record ElectroChargedState(
        long expireGameTime,
        long nextTickGameTime,
        float tickDamage,
        int intervalTicks,
        AfflictionSource source
    ) {}

    /**
     * healingReduction is a fraction subtracted from 1 in getHealingMultiplier; 0.3 lets 70% of a
     * heal through.
     */
    public record AbyssalDecayState(
        long expireGameTime,
        float healingReduction
    ) {}

    /**
     * The defensive effect lives in the attribute modifiers; this record only times it.
     */
    public record SanctumState(
        long expireGameTime
    ) {}

    /**
     * tickHeal is the amount passed to the entity's m_5634_ call on each due pulse in
     * onLivingTick.
     */
    public record VerdanceState(
        long expireGameTime,
        long nextTickGameTime,
        float tickHeal,
        int intervalTicks
    ) {}

    /**
     * Combines a damage pulse like Burning with a healing reduction read by getHealingMultiplier;
     * while an entry exists, onElementApplying also refuses Nature.
     */
    public record BlightState(
        long expireGameTime,
        long nextTickGameTime,
        float tickDamage,
        int intervalTicks,
        float healingReduction
    ) {}

    /**
     * Only presence matters: onElementApplying cancels every element application while an entry
     * exists.
     */
    public record SuppressionState(
        long expireGameTime
    ) {}

    // ========== STATE MAPS ==========

    private static final Map<UUID, BurningState> BURNING_STATES = new ConcurrentHashMap<>();
    /**
     * Each map holds at most one state per entity UUID. The records are immutable, so every update
     * puts a whole new record. The maps are static and shared by all levels, so entries leave only
     * through the stop methods or the cleanup handlers.
     */
    private static final Map<UUID, FrozenState> FROZEN_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, ElectroChargedState> ELECTRO_CHARGED_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, AbyssalDecayState> ABYSSAL_DECAY_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, SanctumState> SANCTUM_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, VerdanceState> VERDANCE_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, BlightState> BLIGHT_STATES = new ConcurrentHashMap<>();
    private static final Map<UUID, SuppressionState> SUPPRESSION_STATES = new ConcurrentHashMap<>();

    /**
     * Static holder; never instantiated.
     */
    private ReactionStateManager() {}

    // ========== BURNING ==========

    /**
     * Start or replace burning state on target.
     * Replace behavior: authoritative timer resets; new tick damage/source overwrite.
     */
    public static void startBurning(@Nullable LivingEntity entity, int durationTicks, float tickDamage, int intervalTicks, @Nullable AfflictionSource source) {
        // Does nothing for a null entity, when m_5776_ holds, or when m_6084_ fails; the same pair
        // of guards opens every start and refresh method.
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Duration is floored at 20 ticks: at game time 1000, durationTicks 10 expires at 1020 and
        // durationTicks 200 expires at 1200.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);
        // The clamped interval is stored, so later reschedules through nextPeriodicTick reuse it.
        // The first pulse comes one full interval after the start, never at once.
        int interval = periodicInterval(intervalTicks);
        long nextTick = now + interval;
        // A null source is replaced with AfflictionSource.unknown(), so the record never holds
        // null.
        AfflictionSource finalSource = source != null ? source : AfflictionSource.unknown();

        // put overwrites any running burn, which restarts both the expiry and the pulse schedule.
        BURNING_STATES.put(uuid, new BurningState(expireTime, nextTick, tickDamage, interval, finalSource));
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=BURNING_STATE_START target={} duration={} tickDamage={}",
            uuid, durationTicks, tickDamage);
    }

    /**
     * Check if entity is burning.
     */
    public static boolean isBurning(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        // Presence alone counts, so an expired entry still reads as burning until onLivingTick
        // next processes the entity and removes it.
        return BURNING_STATES.containsKey(entity.m_20148_());
    }

    /**
     * Stop burning state immediately.
     */
    public static void stopBurning(@Nullable LivingEntity entity) {
        if (entity == null) return;
        // Burning has no attribute side effects, so removing the entry is the whole stop.
        BURNING_STATES.remove(entity.m_20148_());
    }

    /**
     * Refresh burning duration (called on refresh event).
     * Replace behavior: authoritative timer resets.
     */
    public static void refreshBurning(@Nullable LivingEntity entity, int durationTicks) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        // Refresh never creates a state; with no running burn it does nothing.
        BurningState existing = BURNING_STATES.get(uuid);
        if (existing != null) {
            long now = entity.m_9236_().m_46467_();
            // Only the expiry moves. At game time 1000 with durationTicks 100 the new expiry is
            // 1100, while the pending pulse time, damage, interval and source carry over.
            long newExpire = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);
            BURNING_STATES.put(uuid, new BurningState(
                newExpire,
                existing.nextTickGameTime(),
                existing.tickDamage(),
                existing.intervalTicks(),
                existing.source()
            ));
        }
    }

    // ========== FROZEN ==========

    /**
     * Start frozen state (hard CC).
     * Roots the target and blocks its attacks; player melee shatters it.
     */
    public static void startFrozen(@Nullable LivingEntity entity, int durationTicks) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Duration has the same 20-tick floor as the other states.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);

        // The entry is stored before the modifier is added, and onLivingTick re-applies the
        // modifier on each processed tick while the entry exists.
        FROZEN_STATES.put(uuid, new FrozenState(expireTime));
        applyFrozenMovementModifier(entity);
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=FROZEN_STATE_START target={} duration={}", uuid, durationTicks);
    }

    /**
     * Check if entity is frozen.
     */
    public static boolean isFrozen(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        return FROZEN_STATES.containsKey(entity.m_20148_());
    }

    /**
     * Stop frozen state immediately.
     */
    public static void stopFrozen(@Nullable LivingEntity entity) {
        if (entity == null) return;
        // The map entry is always removed; the modifier removal that follows is skipped when
        // m_5776_ holds.
        FROZEN_STATES.remove(entity.m_20148_());
        removeFrozenMovementModifier(entity);
    }

    /**
     * Apply movement slow modifier while frozen.
     */
    private static void applyFrozenMovementModifier(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return;

        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr != null) {
            // The lookup by the fixed UUID keeps the modifier single: a second freeze or the
            // per-tick re-apply adds nothing if one is already present.
            AttributeModifier mod = attr.m_22111_(FROZEN_SLOW_UUID);
            if (mod == null) {
                // MULTIPLY_TOTAL with -1.0 multiplies the final attribute value by (1 - 1), which
                // is zero.
                attr.m_22118_(new AttributeModifier(
                    FROZEN_SLOW_UUID,
                    "Duality Frozen Hard CC",
                    -1.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
            }
        }
    }

    /**
     * Remove frozen movement modifier.
     */
    private static void removeFrozenMovementModifier(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return;

        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr != null) {
            // Removal is guarded by a lookup, so calling this on an entity that was never frozen
            // changes nothing.
            AttributeModifier mod = attr.m_22111_(FROZEN_SLOW_UUID);
            if (mod != null) {
                attr.m_22120_(FROZEN_SLOW_UUID);
            }
        }
    }

    // ========== ELECTRO-CHARGED ==========

    /**
     * Start Electro-Charged state on target.
     */
    public static void startElectroCharged(@Nullable LivingEntity entity, int durationTicks, float tickDamage, int intervalTicks, @Nullable AfflictionSource source) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Duration is floored at 20 ticks, and the interval is clamped with the first pulse set
        // one interval out, as in startBurning.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);
        int interval = periodicInterval(intervalTicks);
        long nextTick = now + interval;
        AfflictionSource finalSource = source != null ? source : AfflictionSource.unknown();

        // Replaces any existing charge, which resets the pulse schedule along with the expiry.
        ELECTRO_CHARGED_STATES.put(uuid, new ElectroChargedState(expireTime, nextTick, tickDamage, interval, finalSource));
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=ELECTRO_CHARGED_START target={} duration={} tickDamage={}",
            uuid, durationTicks, tickDamage);
    }

    /**
     * Check if entity is electro-charged.
     */
    public static boolean isElectroCharged(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        // True for any entry, even one past its expiry that onLivingTick has not yet cleared.
        return ELECTRO_CHARGED_STATES.containsKey(entity.m_20148_());
    }

    /**
     * Stop Electro-Charged state.
     */
    public static void stopElectroCharged(@Nullable LivingEntity entity) {
        if (entity == null) return;
        ELECTRO_CHARGED_STATES.remove(entity.m_20148_());
    }

    /**
     * Refresh Electro-Charged duration.
     * Replace behavior: authoritative timer resets.
     */
    public static void refreshElectroCharged(@Nullable LivingEntity entity, int durationTicks) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        // Has no effect unless a charge is already running. Only the expiry moves, so the next
        // pulse keeps its time.
        ElectroChargedState existing = ELECTRO_CHARGED_STATES.get(uuid);
        if (existing != null) {
            long now = entity.m_9236_().m_46467_();
            long newExpire = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);
            ELECTRO_CHARGED_STATES.put(uuid, new ElectroChargedState(
                newExpire,
                existing.nextTickGameTime(),
                existing.tickDamage(),
                existing.intervalTicks(),
                existing.source()
            ));
        }
    }

    // ========== ABYSSAL DECAY ==========

    /**
     * Start Abyssal Decay state (reduces healing).
     */
    public static void startAbyssalDecay(@Nullable LivingEntity entity, int durationTicks, float healingReduction) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Expiry is floored at 20 ticks. healingReduction is stored unclamped and is only bounded
        // when getHealingMultiplier reads it.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);

        // Replaces any prior decay, so a weaker new reduction overrides a stronger old one.
        ABYSSAL_DECAY_STATES.put(uuid, new AbyssalDecayState(expireTime, healingReduction));
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=ABYSSAL_DECAY_START target={} duration={} healingReduction={}",
            uuid, durationTicks, healingReduction);
    }

    /**
     * Check if entity has Abyssal Decay.
     */
    public static boolean isAbyssalDecay(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        return ABYSSAL_DECAY_STATES.containsKey(entity.m_20148_());
    }

    /**
     * Get the healing multiplier for a target (0.0-1.0).
     */
    public static float getHealingMultiplier(@Nullable LivingEntity entity) {
        // A null entity yields 1.0, which leaves healing unchanged.
        if (entity == null) return 1.0f;
        UUID uuid = entity.m_20148_();

        // Starts from 1.0 and keeps the smallest factor, so overlapping Decay and Blight do not
        // stack: reductions of 0.3 and 0.5 give min(0.7, 0.5) = 0.5.
        float multiplier = 1.0f;
        AbyssalDecayState decay = ABYSSAL_DECAY_STATES.get(uuid);
        if (decay != null) {
            // Each factor is clamped to at least 0, so a reduction of 1.5 gives 0 rather than a
            // negative factor. A negative reduction gives a factor above 1, which the min against
            // the running value discards.
            multiplier = Math.min(multiplier, Math.max(0.0f, 1.0f - decay.healingReduction()));
        }
        BlightState blight = BLIGHT_STATES.get(uuid);
        if (blight != null) {
            multiplier = Math.min(multiplier, Math.max(0.0f, 1.0f - blight.healingReduction()));
        }
        // Entries are read without an expiry check, so a lapsed state keeps cutting healing until
        // onLivingTick removes it.
        return multiplier;
    }

    /**
     * Stop Abyssal Decay state.
     */
    public static void stopAbyssalDecay(@Nullable LivingEntity entity) {
        if (entity == null) return;
        ABYSSAL_DECAY_STATES.remove(entity.m_20148_());
    }

    // ========== SANCTUM ==========

    /**
     * Start Sanctum state (defensive bonus).
     */
    public static void startSanctum(@Nullable LivingEntity entity, int durationTicks) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Duration is floored at 20 ticks like the other states.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);

        // Restarting a running Sanctum only resets its expiry, because its modifiers are already
        // present and are skipped.
        SANCTUM_STATES.put(uuid, new SanctumState(expireTime));
        applySanctumModifiers(entity);
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=SANCTUM_STATE_START target={} duration={}", uuid, durationTicks);
    }

    /**
     * Check if entity has Sanctum.
     */
    public static boolean isSanctum(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        return SANCTUM_STATES.containsKey(entity.m_20148_());
    }

    /**
     * Stop Sanctum state.
     */
    public static void stopSanctum(@Nullable LivingEntity entity) {
        if (entity == null) return;
        // Removes the entry first, then both modifiers.
        SANCTUM_STATES.remove(entity.m_20148_());
        removeSanctumModifiers(entity);
    }

    private static void applySanctumModifiers(LivingEntity entity) {
        // Returns early when m_5776_ holds, which is the same condition under which the start
        // methods do nothing.
        if (entity == null || entity.m_9236_().m_5776_()) return;

        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        // Added only when no modifier with SANCTUM_ARMOR_UUID exists, so the per-tick re-apply in
        // onLivingTick never stacks it.
        if (armor != null && armor.m_22111_(SANCTUM_ARMOR_UUID) == null) {
            armor.m_22118_(new AttributeModifier(
                SANCTUM_ARMOR_UUID,
                "Duality Sanctum Armor",
                SANCTUM_ARMOR_BONUS,
                AttributeModifier.Operation.ADDITION
            ));
        }

        // The same absent-only rule applies to knockback resistance. Each attribute is checked on
        // its own, so a missing attribute instance does not block the other modifier.
        AttributeInstance kb = entity.m_21051_(Attributes.f_22278_);
        if (kb != null && kb.m_22111_(SANCTUM_KNOCKBACK_UUID) == null) {
            kb.m_22118_(new AttributeModifier(
                SANCTUM_KNOCKBACK_UUID,
                "Duality Sanctum Knockback Resistance",
                SANCTUM_KNOCKBACK_BONUS,
                AttributeModifier.Operation.ADDITION
            ));
        }
    }

    private static void removeSanctumModifiers(LivingEntity entity) {
        // Each removal is guarded by a lookup, so calling this on an entity without Sanctum does
        // nothing.
        if (entity == null || entity.m_9236_().m_5776_()) return;

        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        if (armor != null && armor.m_22111_(SANCTUM_ARMOR_UUID) != null) {
            armor.m_22120_(SANCTUM_ARMOR_UUID);
        }

        AttributeInstance kb = entity.m_21051_(Attributes.f_22278_);
        if (kb != null && kb.m_22111_(SANCTUM_KNOCKBACK_UUID) != null) {
            kb.m_22120_(SANCTUM_KNOCKBACK_UUID);
        }
    }

    // ========== VERDANCE ==========

    public static void startVerdance(@Nullable LivingEntity entity, int durationTicks, float tickHeal, int intervalTicks) {
        // Uses the same guards as the other start methods.
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Duration is floored and the interval clamped to 20 ticks. With durationTicks 100 and
        // intervalTicks 20 at time 1000, heals fall at 1020, 1040 and so on, while the time is at
        // most 1100.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);
        int interval = periodicInterval(intervalTicks);
        long nextTick = now + interval;

        // Replaces any running Verdance and restarts its schedule.
        VERDANCE_STATES.put(uuid, new VerdanceState(expireTime, nextTick, tickHeal, interval));
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=VERDANCE_STATE_START target={} duration={} tickHeal={}",
            uuid, durationTicks, tickHeal);
    }

    public static boolean isVerdance(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        // Checks presence only, with no expiry test.
        return VERDANCE_STATES.containsKey(entity.m_20148_());
    }

    public static void stopVerdance(@Nullable LivingEntity entity) {
        if (entity == null) return;
        // Verdance has no attribute side effects, so removal is the whole stop.
        VERDANCE_STATES.remove(entity.m_20148_());
    }

    // ========== BLIGHT ==========

    public static void startBlight(@Nullable LivingEntity entity, int durationTicks, float tickDamage, int intervalTicks, float healingReduction) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Duration is floored and the interval clamped as in startBurning. Unlike Burning, Blight
        // needs no affliction to keep running; it ends only on expiry or explicit removal.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);
        int interval = periodicInterval(intervalTicks);
        long nextTick = now + interval;

        // Replaces any existing Blight. getHealingMultiplier then uses its healingReduction, and
        // onElementApplying blocks Nature while it is present.
        BLIGHT_STATES.put(uuid, new BlightState(expireTime, nextTick, tickDamage, interval, healingReduction));
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=BLIGHT_STATE_START target={} duration={} tickDamage={} healingReduction={}",
            uuid, durationTicks, tickDamage, healingReduction);
    }

    public static boolean isBlight(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        // Checks presence only.
        return BLIGHT_STATES.containsKey(entity.m_20148_());
    }

    public static void stopBlight(@Nullable LivingEntity entity) {
        if (entity == null) return;
        // Removal lifts both the healing cut and the Nature block at once.
        BLIGHT_STATES.remove(entity.m_20148_());
    }

    // ========== SUPPRESSION ==========

    public static void startSuppression(@Nullable LivingEntity entity, int durationTicks) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        long now = entity.m_9236_().m_46467_();
        // Duration is floored at 20 ticks; Suppression has no pulses, so it needs no interval.
        long expireTime = now + Math.max(MIN_PERIODIC_INTERVAL_TICKS, durationTicks);
        // Overwrites any earlier Suppression, so a shorter new duration can end it sooner.
        SUPPRESSION_STATES.put(uuid, new SuppressionState(expireTime));
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=SUPPRESSION_STATE_START target={} duration={}", uuid, durationTicks);
    }

    public static boolean isSuppressed(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        // Checks presence only; onElementApplying makes the same check directly on the map.
        return SUPPRESSION_STATES.containsKey(entity.m_20148_());
    }

    public static void stopSuppression(@Nullable LivingEntity entity) {
        if (entity == null) return;
        // Removal allows element application again at once.
        SUPPRESSION_STATES.remove(entity.m_20148_());
    }

    /**
     * Stop all reaction states registered in ReactionStateManager for the entity.
     */
    public static void onAurasReset(@Nullable LivingEntity entity) {
        // A null entity is ignored.
        if (entity == null) return;
        UUID uuid = entity.m_20148_();

        // States without attribute effects are removed from their maps directly. Frozen and
        // Sanctum go through their stop methods so their modifiers are removed too. onLivingDeath
        // and onEntityLeaveLevel repeat this same sequence.
        BURNING_STATES.remove(uuid);
        stopFrozen(entity);
        ELECTRO_CHARGED_STATES.remove(uuid);
        ABYSSAL_DECAY_STATES.remove(uuid);
        stopSanctum(entity);
        VERDANCE_STATES.remove(uuid);
        BLIGHT_STATES.remove(uuid);
        SUPPRESSION_STATES.remove(uuid);
    }

    // ========== DOT PROCESSING ==========

    /**
     * Process all periodic DoT effects and expiry.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Runs for each living entity on each tick where m_5776_ is false and m_6084_ holds.
        // States are processed independently in a fixed order, so one entity can take Burning,
        // Electro-Charged and Blight damage in the same tick.
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        UUID uuid = entity.m_20148_();
        // All expiry checks use strict >, so a state with expiry 1100 is still processed at time
        // 1100 and is removed at 1101 or later.
        long now = entity.m_9236_().m_46467_();

        // Process Burning
        BurningState burning = BURNING_STATES.get(uuid);
        if (burning != null) {
            // A missing storage, a missing Nature affliction or a lapsed expiry each end Burning,
            // and all are checked before any damage is dealt.
            ElementStorage storage = ElementStorageManager.get(uuid);
            if (storage == null || !storage.hasAffliction(ElementIds.NATURE) || now > burning.expireGameTime()) {
                // Expired or Nature aura gone - remove
                stopBurning(entity);
            } else if (periodicDue(now, burning.nextTickGameTime())) {
                // Apply tick damage
                entity.m_6469_(
                    entity.m_269291_().m_269425_(),
                    burning.tickDamage()
                );
                // Reschedules from now with the stored interval, leaving expiry, damage and source
                // unchanged; with interval 20, a pulse firing at 1020 sets the next one to 1040.
                BURNING_STATES.put(uuid, new BurningState(
                    burning.expireGameTime(),
                    nextPeriodicTick(now, burning.intervalTicks()),
                    burning.tickDamage(),
                    burning.intervalTicks(),
                    burning.source()
                ));
            }
        }

        // Process Frozen
        FrozenState frozen = FROZEN_STATES.get(uuid);
        // Stopping an expired freeze here also lifts the movement modifier.
        if (frozen != null) {
            if (now > frozen.expireGameTime()) {
                stopFrozen(entity);
            } else {
                // Keep only downward motion so the frozen target stays rooted.
                entity.m_20256_(new Vec3(
                    0.0,
                    Math.min(0.0, entity.m_20184_().f_82480_),
                    0.0
                ));
                // Keep the movement slow active
                applyFrozenMovementModifier(entity);
            }
        }

        // Process Electro-Charged
        ElectroChargedState electro = ELECTRO_CHARGED_STATES.get(uuid);
        if (electro != null) {
            // Both the Water and the Lightning afflictions must remain; losing either one, or the
            // storage, ends the charge before it can pulse.
            ElementStorage storage = ElementStorageManager.get(uuid);
            if (storage == null
                || !storage.hasAffliction(ElementIds.WATER)
                || !storage.hasAffliction(ElementIds.LIGHTNING)
                || now > electro.expireGameTime()) {
                // Expired or required auras gone - remove
                stopElectroCharged(entity);
            } else if (periodicDue(now, electro.nextTickGameTime())) {
                // Apply tick damage
                entity.m_6469_(
                    entity.m_269291_().m_269425_(),
                    electro.tickDamage()
                );
                // The next pulse is counted from the current tick with the stored interval, as for
                // Burning.
                ELECTRO_CHARGED_STATES.put(uuid, new ElectroChargedState(
                    electro.expireGameTime(),
                    nextPeriodicTick(now, electro.intervalTicks()),
                    electro.tickDamage(),
                    electro.intervalTicks(),
                    electro.source()
                ));
            }
        }

        // Process Abyssal Decay expiry
        AbyssalDecayState decay = ABYSSAL_DECAY_STATES.get(uuid);
        // Decay has no per-tick effect and is only expired here; onLivingHeal applies its
        // reduction.
        if (decay != null && now > decay.expireGameTime()) {
            stopAbyssalDecay(entity);
        }

        // Process Sanctum expiry
        SanctumState sanctum = SANCTUM_STATES.get(uuid);
        // While Sanctum is active, applySanctumModifiers restores any missing modifier on each
        // tick; on expiry, stopSanctum removes both.
        if (sanctum != null) {
            if (now > sanctum.expireGameTime()) {
                stopSanctum(entity);
            } else {
                applySanctumModifiers(entity);
            }
        }

        // Process Verdance heals
        VerdanceState verdance = VERDANCE_STATES.get(uuid);
        if (verdance != null) {
            // Expiry is tested before the heal, so no heal fires after expiry even if a pulse is
            // due.
            if (now > verdance.expireGameTime()) {
                stopVerdance(entity);
            } else if (periodicDue(now, verdance.nextTickGameTime())) {
                // Heals by the stored tickHeal, then schedules the next pulse from now.
                entity.m_5634_(verdance.tickHeal());
                VERDANCE_STATES.put(uuid, new VerdanceState(
                    verdance.expireGameTime(),
                    nextPeriodicTick(now, verdance.intervalTicks()),
                    verdance.tickHeal(),
                    verdance.intervalTicks()
                ));
            }
        }

        // Process Blight DoT
        BlightState blight = BLIGHT_STATES.get(uuid);
        if (blight != null) {
            // Uses the same expiry-then-pulse order as Verdance, and the same damage-source call
            // as Burning and Electro-Charged.
            if (now > blight.expireGameTime()) {
                stopBlight(entity);
            } else if (periodicDue(now, blight.nextTickGameTime())) {
                entity.m_6469_(entity.m_269291_().m_269425_(), blight.tickDamage());
                BLIGHT_STATES.put(uuid, new BlightState(
                    blight.expireGameTime(),
                    nextPeriodicTick(now, blight.intervalTicks()),
                    blight.tickDamage(),
                    blight.intervalTicks(),
                    blight.healingReduction()
                ));
            }
        }

        // Process Suppression expiry
        SuppressionState suppression = SUPPRESSION_STATES.get(uuid);
        // Suppression is only expired here; onElementApplying enforces it.
        if (suppression != null && now > suppression.expireGameTime()) {
            stopSuppression(entity);
        }
    }

    /**
     * Apply healing reduction from Abyssal Decay and Blight.
     */
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        // Heals on entities that fail these guards pass through unchanged.
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!entity.m_6084_()) return;

        float multiplier = getHealingMultiplier(entity);
        // A heal of 4 with a multiplier of 0.5 becomes 2. A multiplier of exactly 1 leaves the
        // event untouched.
        if (multiplier != 1.0f) {
            event.setAmount(event.getAmount() * multiplier);
        }
    }

    // ========== FROZEN CC ENFORCEMENT ==========

    /**
     * Prevent frozen player from attacking.
     */
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        // A frozen player's attack is cancelled, and the message is passed to the player's m_5661_
        // call.
        Player player = event.getEntity();
        if (player == null) return;

        // isFrozen ignores expiry, so the block holds until onLivingTick clears the state.
        if (isFrozen(player)) {
            // Cancel attack - player is frozen
            event.setCanceled(true);
            player.m_5661_(
                Component.m_237113_("Cannot attack while Frozen!"),
                true
            );
        }
    }

    /**
     * Prevent frozen entities from attacking and trigger melee Shatter.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // When the source's m_7639_ entity is a frozen living entity, the attack is cancelled and
        // nothing else runs, so a frozen player hitting a frozen target never shatters it. No
        // m_5776_ check comes before this branch.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && isFrozen(attacker)) {
            event.setCanceled(true);
            return;
        }

        LivingEntity target = event.getEntity();
        if (target == null || target.m_9236_().m_5776_()) return;
        // Shatter needs a frozen target and a player as the m_7639_ entity; any other attack
        // passes through unchanged.
        if (!isFrozen(target)) return;

        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // Ignore indirect and explosive damage for frozen melee shatter.
        if (event.getSource().m_269014_()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_)) return;
        if (event.getSource().m_276093_(DamageTypes.f_268530_)) return;

        // Consume the initial impact into the shatter response.
        event.setCanceled(true);
        // triggerShatter runs after the cancel, so only the shatter damage reaches the target.
        triggerShatter(target, player);
    }

    /**
     * Trigger Shatter reaction: remove water+ice, apply bonus damage.
     */
    public static void triggerShatter(@Nonnull LivingEntity target, @Nonnull Player player) {
        // The freeze is cleared first. Any LivingAttackEvent raised by the damage below then finds
        // the target not frozen and does not re-enter the shatter branch of onLivingAttack.
        stopFrozen(target);
        // Both the Water and the Ice afflictions are removed with reason REPLACEMENT before the
        // damage is dealt.
        ElementManager.removeElement(target, ElementIds.WATER, ElementEvents.RemovalReason.REPLACEMENT);
        ElementManager.removeElement(target, ElementIds.ICE, ElementEvents.RemovalReason.REPLACEMENT);
        // Deals a fixed 5.0 damage, built through m_269075_ with the player.
        target.m_6469_(
            target.m_269291_().m_269075_(player),
            5.0f
        );
        // The metadata carries a single boolean flag, shatter = true, for the packet's receivers.
        CompoundTag shatterMeta = new CompoundTag();
        shatterMeta.m_128379_("shatter", true);
        // The packet carries the target's m_19879_ id and position, SHATTER_ID, and ICE and EARTH
        // as its two element ids.
        ElementNetwork.sendTrackingAndSelf(
            target,
            new ReactionTriggeredPacket(
                target.m_19879_(),
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                SHATTER_ID,
                ElementIds.ICE,
                ElementIds.EARTH,
                shatterMeta
            )
        );
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=REACTION_RESULT reaction=duality:shatter target={} result=TRIGGERED damage=9.0",
            target.m_20148_());
    }

    // ========== AFFLICTION GATING ==========

    /**
     * Block element application while suppressed, and Nature application while blighted.
     */
    @SubscribeEvent
    public static void onElementApplying(ElementEvents.ElementApplying event) {
        LivingEntity entity = event.getEntity();
        // Checks run in order, so Suppression cancels and returns before the Blight check is
        // reached.
        if (entity == null || entity.m_9236_().m_5776_()) return;
        UUID uuid = entity.m_20148_();
        // Tests map presence directly, without expiry, matching isSuppressed.
        if (SUPPRESSION_STATES.containsKey(uuid)) {
            event.setCanceled(true);
            Duality.LOGGER.debug("[DUALITY-ELEMENT-TRACE] stage=APPLY_DENIED target={} reason=SUPPRESSION", uuid);
            return;
        }

        // A null proposed snapshot yields null, which NATURE.equals rejects, so Blight only blocks
        // events whose snapshot names Nature.
        ResourceLocation proposed = event.getProposedSnapshot() != null
            ? event.getProposedSnapshot().elementId()
            : null;
        if (ElementIds.NATURE.equals(proposed) && BLIGHT_STATES.containsKey(uuid)) {
            event.setCanceled(true);
            Duality.LOGGER.debug("[DUALITY-ELEMENT-TRACE] stage=APPLY_DENIED target={} element={} reason=BLIGHT", uuid, proposed);
        }
    }

    // ========== EXISTING STATE REFRESHES ==========

    /**
     * Refresh burning duration when Nature refreshes.
     */
    @SubscribeEvent
    public static void onElementRefreshed(ElementEvents.ElementRefreshed event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_()) return;

        // Only the refreshed element's id matters here.
        ResourceLocation elemId = event.getNewSnapshot().elementId();

        if (ElementIds.NATURE.equals(elemId) && isBurning(entity)) {
            // Only extends an existing burn, to 100 ticks from now; it never starts Burning.
            refreshBurning(entity, 100); // Refresh for 5 seconds
        }

        // Refresh Electro-Charged when Water or Lightning refresh while charged
        if ((ElementIds.WATER.equals(elemId) || ElementIds.LIGHTNING.equals(elemId))
            && isElectroCharged(entity)) {
            // A refresh of either Water or Lightning extends an existing charge to 100 ticks from
            // now, keeping its pulse timing.
            refreshElectroCharged(entity, 100); // Refresh for 5 seconds
        }
    }

    /**
     * Clean up dependent states when elements are removed.
     */
    @SubscribeEvent
    public static void onElementRemoved(ElementEvents.ElementRemoved event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_()) return;

        // Removal ends the dependent state at once, instead of waiting for onLivingTick to notice
        // the missing affliction.
        ResourceLocation elemId = event.getSnapshot().elementId();

        // If Nature element is removed, burning stops
        if (ElementIds.NATURE.equals(elemId)) {
            stopBurning(entity);
        }

        // If Water or Lightning element is removed, Electro-Charged stops
        if ((ElementIds.WATER.equals(elemId)) || (ElementIds.LIGHTNING.equals(elemId))) {
            // Removing either element is enough, matching the check in onLivingTick that needs
            // both.
            stopElectroCharged(entity);
        }
    }

    /**
     * Clean up state maps on death.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Clears all eight maps for the dead entity, routing Frozen and Sanctum through their stop
        // methods to drop modifiers. There is no m_5776_ check here, though the modifier helpers
        // still make it.
        if (event.getEntity() != null) {
            UUID uuid = event.getEntity().m_20148_();
            BURNING_STATES.remove(uuid);
            stopFrozen(event.getEntity());
            ELECTRO_CHARGED_STATES.remove(uuid);
            ABYSSAL_DECAY_STATES.remove(uuid);
            stopSanctum(event.getEntity());
            VERDANCE_STATES.remove(uuid);
            BLIGHT_STATES.remove(uuid);
            SUPPRESSION_STATES.remove(uuid);
        }
    }

    /**
     * Clean up state maps when entity leaves level.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Skips non-living entities; otherwise runs the same full cleanup as onLivingDeath, so an
        // entity leaving the level keeps no entries in any of the eight maps.
        if (!(event.getEntity() instanceof LivingEntity entity)) return;

        UUID uuid = entity.m_20148_();
        BURNING_STATES.remove(uuid);
        stopFrozen(entity);
        ELECTRO_CHARGED_STATES.remove(uuid);
        ABYSSAL_DECAY_STATES.remove(uuid);
        stopSanctum(entity);
        VERDANCE_STATES.remove(uuid);
        BLIGHT_STATES.remove(uuid);
        SUPPRESSION_STATES.remove(uuid);
    }
}
