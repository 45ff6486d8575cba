package com.rallavel.duality.element.skill.field;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.audio.SpellAudio;
import com.rallavel.duality.element.skill.circle.SpellCircleAnchor;
import com.rallavel.duality.element.skill.effect.ParticleEffect;
import com.rallavel.duality.element.skill.target.SkillTargetSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs channeled field techniques: every {@link SkillField#intervalTicks()} ticks,
 * re-acquire the targets and fire the effect pipeline again.
 *
 * <p>If the caster dies, is removed or the field times out, the field stops on the spot
 * and its entry is dropped.
 *
 * <p>Captured contexts hold live LivingEntity / ServerLevel references.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class SkillFieldManager {

    /** One in-flight field. */
    public record ActiveField(
            @Nonnull ServerLevel level,
            @Nonnull LivingEntity caster,
            @Nonnull ElementSkill skill,
            @Nonnull ElementSkillContext context,
            @Nonnull Vec3 center,
            long startTick,
            long endTick) {

        boolean isPulseTick(long now) {
            long elapsed = now - startTick;
            // Elapsed 0 is excluded, so the first pulse lands one full interval after
            // registration, never on the cast tick.
            return elapsed > 0 && elapsed % skill.getField().intervalTicks() == 0;
        }
    }

    /**
     * Copy-on-write lets the tick loop iterate while register or clearAll change the list without
     * a ConcurrentModificationException.
     */
    private static final List<ActiveField> ACTIVE_FIELDS = new CopyOnWriteArrayList<>();

    /** Maximum concurrent fields cap. */
    private static final int MAX_ACTIVE_FIELDS = 64;

    /** How often, in pulses, a field's tick becomes audible. */
    private static final int AUDIBLE_PULSE_STRIDE = 2;

    /** Boundary points drawn around the field's edge — enough to read as a circle. */
    private static final int BOUNDARY_POINTS = 10;

    private SkillFieldManager() {}

    /** Start a field. */
    public static boolean register(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        if (skill == null || context == null) {
            return false;
        }
        SkillField field = skill.getField();
        if (field == null) {
            return false;
        }
        LivingEntity caster = context.caster();
        if (caster == null) {
            return false;
        }
        if (!(caster.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Registration fails once 64 fields are active across all levels, not per level.
        if (ACTIVE_FIELDS.size() >= MAX_ACTIVE_FIELDS) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=FIELD_REGISTER skill={} "
                    + "result=FAIL failureCode=FIELD_LIMIT active={}",
                    skill.getId(), ACTIVE_FIELDS.size());
            return false;
        }

        // The field centres on the held circle's anchor when there is one, otherwise on the caster.
        SpellCircleAnchor anchor = context.getCircleAnchor();
        // The centre is fixed at registration; a caster who moves later does not move the field.
        Vec3 center = anchor != null ? anchor.position() : caster.m_20182_();

        // Start and end use the caster level's game time, the same clock onLevelTick compares
        // against.
        long now = serverLevel.m_46467_();
        ACTIVE_FIELDS.add(new ActiveField(serverLevel, caster, skill, context, center, now,
                now + field.durationTicks()));

        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=FIELD_REGISTER skill={} caster={} "
                + "duration={} interval={} radius={}",
                skill.getId(), caster.m_20148_(), field.durationTicks(),
                field.intervalTicks(), field.radius());
        return true;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase runs, so each field is checked once per level tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        if (ACTIVE_FIELDS.isEmpty()) {
            return;
        }

        long now = level.m_46467_();
        List<ActiveField> expired = null;
        for (ActiveField field : ACTIVE_FIELDS) {
            // Every level ticks this handler; a field is handled only by the level it was
            // registered in.
            if (field.level() != level) {
                continue;
            }
            // Expiry is checked before the pulse, so a pulse falling exactly on endTick never
            // fires.
            if (now >= field.endTick()
                    || field.caster().m_213877_()
                    || !field.caster().m_6084_()) {
                // The expired list is allocated lazily, so ticks with nothing to drop allocate
                // nothing.
                if (expired == null) {
                    expired = new ArrayList<>();
                }
                expired.add(field);
                continue;
            }
            if (field.isPulseTick(now)) {
                pulse(field, now);
            }
        }

        if (expired != null) {
            // Removal waits until after iteration, so one bulk copy replaces one per removed
            // field.
            ACTIVE_FIELDS.removeAll(expired);
        }
    }

    /**
     * Resolve one pulse. Re-acquires targets every pulse: a field exists for seconds, and
     * whoever walked into the radius since the cast counts as much as whoever was already
     * there.
     */
    private static void pulse(@Nonnull ActiveField field, long now) {
        SkillField definition = field.skill().getField();
        // A skill that no longer carries a field skips the pulse but stays registered until
        // expiry.
        if (definition == null) {
            return;
        }
        List<LivingEntity> targets = SkillTargetSelector.selectInRadius(
                field.caster(), field.skill(), field.center(), definition.radius());
        // Boundary and voice run regardless of hits, so the field stays visible over open ground.
        emitBoundary(field, definition);
        emitPulseVoice(field, definition, now);

        if (targets.isEmpty()) {
            return;
        }
        // Effects run only when someone is in range; the visuals above have already been drawn.
        definition.pipeline().execute(field.context(), field.skill(), targets);
    }

    /**
     * Plays the spell's pulse audio on every {@link #AUDIBLE_PULSE_STRIDE}-th pulse.
     *
     * @param now server game time
     */
    private static void emitPulseVoice(@Nonnull ActiveField field,
                                       @Nonnull SkillField definition,
                                       long now) {
        // Index 0 is the first pulse: at interval 10, elapsed 10 gives 0 and 30 gives 2, so pulses
        // 0, 2, 4 are audible.
        long index = (now - field.startTick()) / definition.intervalTicks() - 1L;
        if (index < 0L || (index % AUDIBLE_PULSE_STRIDE) != 0L) {
            return;
        }
        SpellAudio.playPulse(
                field.level(), field.center(), field.skill());
    }

    /**
     * Draw the field's edge as a ring of single particles.
     */
    private static void emitBoundary(@Nonnull ActiveField field, @Nonnull SkillField definition) {
        if (field.skill().getParticleId() == null) {
            return;
        }
        double radius = definition.radius();
        for (int i = 0; i < BOUNDARY_POINTS; i++) {
            // Points are spaced evenly; 10 points put one every 36 degrees.
            double angle = (2.0 * Math.PI * i) / BOUNDARY_POINTS;
            ParticleEffect.emitBurst(
                    field.level(), field.skill().getParticleId(),
                    field.center().f_82479_ + Math.cos(angle) * radius,
                    field.center().f_82480_ + 0.2,
                    field.center().f_82481_ + Math.sin(angle) * radius,
                    1, 0.0, 0.0);
        }
    }

    public static int activeFieldCount() {
        return ACTIVE_FIELDS.size();
    }

    /** Drop every active field. */
    public static void clearAll() {
        ACTIVE_FIELDS.clear();
    }
}
