package com.rallavel.duality.element.skill;

import com.rallavel.duality.element.skill.circle.SpellCircleAnchor;
import com.rallavel.duality.element.skill.controller.PlayerSkillController;
import com.rallavel.duality.element.skill.effect.ParticleEffect;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Global tracker and processor for spell/skill casting times.
 * <p>
 * Handles channeling mechanics, cancellation on damage, cast completion,
 * and automatic cleanup.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ElementSkillCastManager {

    /**
     * Active channeling casting state.
     */
    public record ActiveCast(
            @Nonnull LivingEntity caster,
            @Nonnull ElementSkill skill,
            @Nonnull ElementSkillContext context,
            long startTick,
            long endTick,
            @Nonnull AtomicBoolean disturbed
    ) {
        /**
         * A new cast always starts undisturbed; only damage in onLivingHurt sets the flag.
         */
        public ActiveCast(@Nonnull LivingEntity caster, @Nonnull ElementSkill skill, @Nonnull ElementSkillContext context, long startTick, long endTick) {
            this(caster, skill, context, startTick, endTick, new AtomicBoolean(false));
        }

        public boolean isPerfect() {
            return !disturbed.get();
        }
    }

    /**
     * Keyed by caster UUID: at most one active cast per entity. Concurrent map since event
     * handlers touch it.
     */
    private static final Map<UUID, ActiveCast> ACTIVE_CASTS = new ConcurrentHashMap<>();

    /**
     * Grace period (in ticks / 5 seconds) past a cast's end tick after which the
     * cast is treated as abandoned and force-cancelled.
     */
    private static final long ABANDONED_CAST_GRACE_TICKS = 100L;

    /**
     * Single-hit damage above which an interruptible channel is broken.
     * Smaller hits only spoil a perfect release.
     */
    private static final float CHANNEL_BREAK_DAMAGE = 4.0F;

    /** Application-intensity bonus earned by completing a perfect channel. */
    private static final int PERFECT_CHANNEL_INTENSITY_BONUS = 1;

    /** Application-duration multiplier earned by completing a perfect channel. */
    private static final double PERFECT_CHANNEL_DURATION_MULTIPLIER = 1.25D;
    /**
     * Tell particles are emitted once every 4 game ticks, on ticks divisible by 4.
     */
    private static final int CHANNEL_TELL_INTERVAL_TICKS = 4;
    private static final double CHANNEL_TELL_START_RADIUS = 1.0D;
    private static final double CHANNEL_TELL_GROUND_LIFT = 0.10D;

    private ElementSkillCastManager() {
    }

    /**
     * Checks if the entity is currently casting any skill.
     *
     * @param entityUuid The caster UUID.
     * @return True if there is an active cast in progress.
     */
    public static boolean isCasting(@Nonnull UUID entityUuid) {
        return entityUuid != null && ACTIVE_CASTS.containsKey(entityUuid);
    }

    /**
     * Checks whether {@code caster} has a live Hold channel.
     * <p>
     * An abandoned channel is cancelled on the spot and reported inactive.
     *
     * @param caster The caster to check (may be {@code null}).
     * @return {@code true} if a live channel is active for the caster.
     */
    public static boolean isChannelActive(@Nonnull LivingEntity caster) {
        if (caster == null) {
            return false;
        }
        ActiveCast cast = ACTIVE_CASTS.get(caster.m_20148_());
        if (cast == null) {
            return false;
        }
        // Has a side effect: a stale entry is cancelled and refunded here, not only reported.
        if (isAbandoned(cast, caster)) {
            cancel(caster.m_20148_(), "Abandoned channel");
            return false;
        }
        return true;
    }

    /**
     * Whether {@code caster} has an active cast flagged
     * {@link ElementSkill#isInterruptible() interruptible}.
     *
     * @param caster The caster to check (may be {@code null}).
     * @return {@code true} if heavy enough damage would break this caster's cast.
     */
    public static boolean isChannelInterruptible(@Nonnull LivingEntity caster) {
        if (caster == null) {
            return false;
        }
        ActiveCast cast = ACTIVE_CASTS.get(caster.m_20148_());
        // Unlike isChannelActive, this does not check for abandonment, so a stale cast may still
        // report true.
        return cast != null && cast.skill().isInterruptible();
    }

    /**
     * Starts a cast for the given skill and context.
     *
     * @param skill The skill to cast.
     * @param context The context representing the caster and target.
     * @return {@code true} if casting was started successfully; false if already channeling.
     */
    public static boolean startCast(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        Objects.requireNonNull(skill, "Skill cannot be null");
        Objects.requireNonNull(context, "Context cannot be null");

        LivingEntity caster = context.caster();
        UUID uuid = caster.m_20148_();

        ActiveCast existing = ACTIVE_CASTS.get(uuid);
        if (existing != null) {
            // A stale cast is cancelled (and its cost refunded) before the slot
            // is reused for the new cast.
            if (!isAbandoned(existing, caster)) {
                // A live cast blocks a new one; the new request is rejected rather than replacing
                // it.
                return false; // Already casting a legitimate cast
            }
            cancel(uuid, "Abandoned channel");
        }

        long now = caster.m_9236_().m_46467_();
        // End tick uses the scaled cast time, e.g. game time 1000 plus 40 scaled ticks gives end
        // 1040.
        long end = now + context.scaledCastTimeTicks(skill.getCastTimeTicks(), skill.isInstant());

        ACTIVE_CASTS.put(uuid, new ActiveCast(caster, skill, context, now, end));
        return true;
    }

    /**
     * Whether a tracked cast is stale: its caster is a different instance, has
     * been removed or is dead, or the cast has run more than
     * {@link #ABANDONED_CAST_GRACE_TICKS} past its end tick.
     */
    private static boolean isAbandoned(@Nonnull ActiveCast cast, @Nonnull LivingEntity freshCaster) {
        LivingEntity previous = cast.caster();
        // Compares instances, not UUIDs: a caster respawned or reloaded under the same UUID counts
        // as abandoned.
        if (previous != freshCaster || previous.m_213877_() || !previous.m_6084_()) {
            return true;
        }
        // Strictly later than end plus 100 ticks: with end 1040 the cast is abandoned from tick
        // 1141.
        return freshCaster.m_9236_().m_46467_() > cast.endTick() + ABANDONED_CAST_GRACE_TICKS;
    }

    /**
     * Interrupts a cast in progress.
     *
     * @param entityUuid The entity UUID.
     * @param reason The text reason for cancelation.
     * @return true if a cast was interrupted; false otherwise.
     */
    public static boolean interruptCast(@Nonnull UUID entityUuid, String reason) {
        return cancel(entityUuid, "Interrupted: " + reason);
    }

    private static boolean cancel(@Nonnull UUID entityUuid, @Nonnull String reason) {
        if (entityUuid == null) {
            return false;
        }
        // remove() before refund and events means a cast is cancelled at most once, even if
        // several paths race.
        ActiveCast cast = ACTIVE_CASTS.remove(entityUuid);
        if (cast != null) {
            // The channel never released, so its cost is refunded.
            PlayerSkillController.refundChannelCost(cast.caster(), cast.skill(), reason);
            MinecraftForge.EVENT_BUS.post(new ElementSkillEvents.SkillFinishedEvent(
                    cast.skill(),
                    cast.context(),
                    ElementSkillResult.failure(reason)
            ));
            // The channel is over (interrupted) — let the caster cast again.
            PlayerSkillController.onChannelEnded(cast.caster());
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        // Casts are tracked on the server side only.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        ActiveCast cast = ACTIVE_CASTS.get(entity.m_20148_());
        if (cast == null) {
            return;
        }

        // Any hit, even one too small to interrupt, costs the perfect-channel bonus.
        cast.disturbed().set(true);
        // Chip damage up to CHANNEL_BREAK_DAMAGE does not break the hold — it
        // only spoils the perfect release.
        if (cast.skill().isInterruptible() && event.getAmount() > CHANNEL_BREAK_DAMAGE) {
            interruptCast(entity.m_20148_(), "Damage taken");
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        UUID uuid = entity.m_20148_();
        ActiveCast cast = ACTIVE_CASTS.get(uuid);
        if (cast == null) {
            return;
        }

        if (isAbandoned(cast, entity)) {
            cancel(uuid, "Channel abandoned");
            return;
        }

        long now = entity.m_9236_().m_46467_();
        if (now >= cast.endTick()) {
            // Removed before execution so the caster is free if completion code starts another
            // cast.
            ACTIVE_CASTS.remove(uuid);

            // Execute the spell at completion
            ElementSkillResult result = ElementSkillExecutor.executeCastCompletion(cast.skill(), completionContext(cast));

            // Fizzled releases refund the channel cost.
            if (result == null || !result.success()) {
                PlayerSkillController.refundChannelCost(cast.caster(), cast.skill(), "Release failed");
            }
            PlayerSkillController.onChannelEnded(cast.caster());
            return;
        }
        emitChannelTell(cast, entity, now);
    }

    @Nonnull
    private static ElementSkillContext completionContext(@Nonnull ActiveCast cast) {
        if (!cast.isPerfect()) {
            return cast.context();
        }

        ElementSkillContext context = cast.context();
        // Perfect channel: intensity +1 and duration x1.25, e.g. bonus 0 and multiplier 1.0 become
        // 1 and 1.25.
        return context.withElementalApplication(
                context.getApplicationIntensityBonus() + PERFECT_CHANNEL_INTENSITY_BONUS,
                context.getApplicationDurationMultiplier() * PERFECT_CHANNEL_DURATION_MULTIPLIER
        );
    }

    /**
     * Emits a particle spiralling inward as the channel progresses, around the
     * ground circle anchor if there is one, otherwise around the caster.
     */
    private static void emitChannelTell(@Nonnull ActiveCast cast, @Nonnull LivingEntity caster, long now) {
        if (now % CHANNEL_TELL_INTERVAL_TICKS != 0L) {
            return;
        }
        if (!(caster.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Floors the length at 1 tick so a zero-length cast does not divide by zero.
        long total = Math.max(1L, cast.endTick() - cast.startTick());
        double progress = Math.min(1.0D, Math.max(0.0D, (double) (now - cast.startTick()) / (double) total));
        SpellCircleAnchor anchor = cast.context().getCircleAnchor();
        // A ground-plane circle anchor switches the spiral to the circle's centre and radius, at
        // least 1 block.
        boolean groundAnchored = anchor != null && anchor.plane().isGround();
        double startRadius = groundAnchored ? Math.max(1.0D, anchor.radius()) : CHANNEL_TELL_START_RADIUS;
        // Radius shrinks linearly to 0.15, e.g. start 1.0 at half progress gives 0.65; the spiral
        // makes two full turns over the channel.
        double radius = startRadius * (1.0D - progress) + 0.15D;
        double phase = progress * Math.PI * 4.0D;
        double x;
        double y;
        double z;
        if (groundAnchored) {
            Vec3 centre = anchor.position();
            x = centre.f_82479_ + Math.cos(phase) * radius;
            y = centre.f_82480_ + CHANNEL_TELL_GROUND_LIFT;
            z = centre.f_82481_ + Math.sin(phase) * radius;
        } else {
            x = caster.m_20185_() + Math.cos(phase) * radius;
            y = caster.m_20186_() + caster.m_20206_() * 0.5D;
            z = caster.m_20189_() + Math.sin(phase) * radius;
        }
        ParticleEffect.emitBurst(serverLevel, cast.skill().getParticleId(), x, y, z, 1, 0.0D, 0.0D);
    }

    /**
     * Clears all active casts without refunds or events.
     */
    public static void clearAll() {
        // Unlike cancel, this skips refunds, finish events and onChannelEnded, so any per-caster
        // channel state elsewhere is left as it was.
        ACTIVE_CASTS.clear();
    }
}
