package com.rallavel.duality.element.skill;

import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.network.ElementNetwork;
import com.rallavel.duality.element.network.S2CSpellCastVFXPacket;
import com.rallavel.duality.element.network.S2CSpellImpactVFXPacket;
import com.rallavel.duality.element.skill.audio.SpellAudio;
import com.rallavel.duality.element.skill.circle.SpellCircleAnchor;
import com.rallavel.duality.element.skill.circle.SpellCircleController;
import com.rallavel.duality.element.skill.circle.SpellCirclePlane;
import com.rallavel.duality.element.skill.effect.ParticleEffect;
import com.rallavel.duality.element.skill.effect.SkillEffect;
import com.rallavel.duality.element.skill.effect.SkillExecutionReport;
import com.rallavel.duality.element.skill.effect.SpawnProjectileEffect;
import com.rallavel.duality.element.skill.field.SkillFieldManager;
import com.rallavel.duality.element.skill.target.SkillTargetSelector;
import com.rallavel.duality.element.skill.target.TargetMode;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * Execution engine for elemental skills.
 * Checks the caster, posts events, selects targets, applies cooldowns and records debug traces.
 */
public final class ElementSkillExecutor {

    private ElementSkillExecutor() {
    }

    @Nonnull
    public static ElementSkillResult executeSkill(@Nonnull ResourceLocation skillId, @Nonnull ElementSkillContext context) {
        // Both null checks run before any other work, so a null ID or context fails fast instead
        // of surfacing deep in the pipeline.
        Objects.requireNonNull(skillId, "Skill ID cannot be null");
        Objects.requireNonNull(context, "ElementSkillContext cannot be null");
        LivingEntity caster = context.caster();
        // Casts run only on the server side and only for a living caster; anything else is refused
        // before any check that could log or touch cooldown state.
        if (caster == null || !caster.m_6084_() || context.level().m_5776_()) {
            return ElementSkillResult.failure("Invalid caster or client-side execution.");
        }
        // Players and permitted monster spellcasters pass; every other entity is logged and
        // refused.
        if (!ElementSkillUser.isSkillUser(caster) && !ElementSkillUser.isMonsterSkillUser(caster)) {
            ElementSkillUser.logBlockedAttempt(caster, "Attempted to execute skill: " + skillId);
            return ElementSkillResult.failure("Entity is not permitted to cast elemental skills: " + caster.m_7755_().getString());
        }
        ElementSkill skill = ElementSkillRegistry.lookup(skillId);
        if (skill == null) {
            return ElementSkillResult.failure("Skill not registered: " + skillId);
        }
        // The cooldown check comes before the channel check and the pre-cast event, so a skill on
        // cooldown never reaches listeners.
        if (ElementSkillCooldownManager.isOnCooldown(caster, skillId)) {
            long remainingTicks = ElementSkillCooldownManager.getRemainingCooldownTicks(caster, skillId);
            return ElementSkillResult.failure("Skill on cooldown for " + remainingTicks + " ticks.");
        }
        if (ElementSkillCastManager.isChannelActive(caster)) {
            return ElementSkillResult.failure("Already channeling another skill.");
        }
        // Pre-cast event: listeners may cancel the cast before any cooldown
        // or cast time is consumed.
        ElementSkillEvents.SkillPreCastEvent preCast = new ElementSkillEvents.SkillPreCastEvent(skill, context);
        // A true return from post means a listener cancelled the event; nothing has been consumed
        // yet, so returning here leaves no cooldown or cast window behind.
        if (MinecraftForge.EVENT_BUS.post(preCast)) {
            return ElementSkillResult.failure("Skill cast canceled by event listener.");
        }

        // Anchor the spell circle before the cast window is sized.
        ElementSkillContext castContext = SpellCircleController.anchor(skill, context);
        // A skill with a cast time starts a charge-up window; the spell resolves
        // when the window completes. Instant skills execute immediately.
        if (castContext.scaledCastTimeTicks(skill.getCastTimeTicks(), skill.isInstant()) > 0) {
            // startCast can still refuse even though the channel check above passed, so a false
            // result reports the same channeling failure.
            if (ElementSkillCastManager.startCast(skill, castContext)) {
                // The anchored context is used for the whole cast window.
                SpellCircleController.onChargeStarted(skill, castContext);
                emitChargeOpening(skill, castContext);
                // A charging cast reports success with zero damage and zero duration; the real
                // result comes from executeCastCompletion when the window finishes.
                return ElementSkillResult.success(0.0, false, List.of(), 0);
            }
            return ElementSkillResult.failure("Already channeling another skill.");
        }
        return executeInstantSkill(skill, castContext);
    }

    @Nonnull
    public static ElementSkillResult executeInstantSkill(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        // Timing starts before the cast event, so listener time counts toward the reported
        // duration.
        long startTime = System.nanoTime();
        LivingEntity caster = context.caster();
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.SKILL_PIPELINE)) {
            // Cast event
            ElementSkillEvents.SkillCastEvent castEvent = new ElementSkillEvents.SkillCastEvent(skill, context);
            // The cast event is posted without checking its result, so it cannot cancel the cast
            // at this stage.
            MinecraftForge.EVENT_BUS.post(castEvent);
            emitCastFlourish(skill, context);
            // PROJECTILE-mode skills with no target launch their spawn_projectile
            // effects instead of resolving instant hits; one that found a target
            // still resolves instantly.
            if (skill.getTargetMode() == TargetMode.PROJECTILE && context.target() == null) {
                // A failed launch sets no cooldown, and at least one spawn_projectile effect must
                // report success for the cast to count as successful.
                int launched = 0;
                for (SkillEffect effect : skill.getPipeline().getEffects()) {
                    if (effect instanceof SpawnProjectileEffect spawnEffect
                            && spawnEffect.execute(context, skill, caster)) {
                        launched++;
                    }
                }
                long durationNanos = System.nanoTime() - startTime;
                ElementSkillResult launchResult = launched > 0
                        ? ElementSkillResult.success(0.0, true, List.of(), durationNanos)
                        : ElementSkillResult.failure("No projectile spawned for " + skill.getId());
                // The cooldown is scaled by the context, so the stored value can differ from the
                // skill's base cooldown.
                if (launchResult.success() && skill.getCooldownTicks() > 0) {
                    ElementSkillCooldownManager.setCooldown(caster, skill, context.scaledCooldownTicks(skill.getCooldownTicks()));
                }
                ElementSkillEvents.SkillFinishedEvent launchFinished =
                        new ElementSkillEvents.SkillFinishedEvent(skill, context, launchResult);
                MinecraftForge.EVENT_BUS.post(launchFinished);
                ElementDebugManager.recordTraceStage(caster.m_20148_(), "Skill Pipeline",
                        "Launched " + launched + " projectile(s) for skill " + skill.getId(), durationNanos);
                return launchResult;
            }
            // Target selection
            // AREA-mode skills anchor targeting and the radial falloff at the
            // resolved area origin.
            ElementSkillContext targetingContext = context;
            // Only AREA mode swaps in a context carrying the resolved origin and radius; other
            // modes target from the original context.
            if (skill.getTargetMode() == TargetMode.AREA) {
                Vec3 origin = SkillTargetSelector.resolveAreaOrigin(skill, context);
                targetingContext = context.withRadialFalloff(
                        origin, SkillTargetSelector.resolveAreaRadius(skill, context));
            }
            List<LivingEntity> targets = SkillTargetSelector.selectTargets(skill.getTargetMode(), skill, targetingContext);
            // Hit event
            ElementSkillEvents.SkillHitEvent hitEvent = new ElementSkillEvents.SkillHitEvent(skill, context, targets, skill.getBaseDamage());
            MinecraftForge.EVENT_BUS.post(hitEvent);
            // Run the effect pipeline on the resolved targeting context.
            SkillExecutionReport report = skill.getPipeline().execute(targetingContext, skill, targets);
            long durationNanos = System.nanoTime() - startTime;
            // Only a fatal pipeline failure makes the cast fail; a run with no successful effects
            // still succeeds, with reactionTriggered set to false.
            ElementSkillResult result = report.fatalFailure()
                    ? ElementSkillResult.failure("Pipeline failed fatally: " + report.warnings())
                    : ElementSkillResult.success(skill.getBaseDamage(), report.successfulEffects() > 0, report.affectedTargets(), durationNanos);
            if (result.success() && skill.getCooldownTicks() > 0) {
                ElementSkillCooldownManager.setCooldown(caster, skill, context.scaledCooldownTicks(skill.getCooldownTicks()));
            }
            // A successful cast of a field skill registers its field.
            if (result.success() && skill.hasField()) {
                // The field is registered with the original context, not the AREA targeting
                // context.
                SkillFieldManager.register(skill, context);
            }
            // Finished event
            ElementSkillEvents.SkillFinishedEvent finishedEvent = new ElementSkillEvents.SkillFinishedEvent(skill, context, result);
            MinecraftForge.EVENT_BUS.post(finishedEvent);
            // Record the debug trace
            ElementDebugManager.recordTraceStage(caster.m_20148_(), "Skill Pipeline", "Executed skill " + skill.getId() + " on " + report.affectedTargets().size() + " targets", durationNanos);
            return result;
        }
    }

    /**
     * Resolves a completed cast window through the same pipeline an instant
     * skill uses.
     */
    public static ElementSkillResult executeCastCompletion(
            @Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        return executeInstantSkill(skill, context);
    }

    /** True when the skill resolves on press (no cast window). */
    private static boolean isInstantCast(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        // Uses the same scaled cast time test as executeSkill, so this check and the charge branch
        // agree on which skills are instant.
        return context.scaledCastTimeTicks(skill.getCastTimeTicks(), skill.isInstant()) <= 0;
    }

    /**
     * Opens a charging cast: sends the cast VFX packet unless the circle is
     * ground-aimed, and plays the charge sound.
     */
    private static void emitChargeOpening(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        if (!(context.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        LivingEntity caster = context.caster();
        if (caster == null) {
            return;
        }
        SpellCircleAnchor anchor = context.getCircleAnchor();
        // A ground-aimed circle gets no cast VFX on the caster.
        boolean distantGround = anchor != null
                && anchor.plane() == SpellCirclePlane.GROUND_AIM;
        if (!distantGround) {
            ElementNetwork.sendTrackingAndSelf(caster,
                    new S2CSpellCastVFXPacket(
                            caster.m_19879_(), skill.getElementId(), skill.getId()));
        }
        // The charge sound plays at a ground circle's position, else at the caster's eyes.
        Vec3 chargeOrigin = anchor != null && anchor.plane().isGround()
                ? anchor.position() : caster.m_146892_();
        SpellAudio.playCharge(serverLevel, chargeOrigin, skill);
    }

    // Cast flourish geometry and sound.
    private static final int CAST_FLOURISH_PARTICLES = 7;
    private static final double CAST_FLOURISH_RADIUS = 0.55;
    private static final float CAST_SOUND_VOLUME = 0.5F;
    private static final int GROUND_FLOURISH_PARTICLES = 12;
    private static final double GROUND_FLOURISH_LIFT = 0.1;

    // Charm rung scaling: the flourish and the fallback sound grow with each
    // rung above the first.
    private static final int FLOURISH_PARTICLES_PER_RUNG = 2;
    private static final int GROUND_PARTICLES_PER_RUNG = 3;
    private static final double FLOURISH_RADIUS_PER_RUNG = 0.05;
    private static final float CAST_VOLUME_PER_RUNG = 0.06F;
    private static final float CAST_PITCH_PER_RUNG = 0.04F;
    private static final float MIN_CAST_PITCH = 0.7F;

    /** Charm rungs above the first, never negative. */
    private static int rungsAboveBasic(@Nonnull ElementSkillContext context) {
        // A rung of 0 or 1 yields 0, so scaling starts only from rung 2.
        return Math.max(0, context.getCharmRung() - 1);
    }

    /**
     * Cast flourish: a ground circle bursts around its centre, otherwise a ring
     * is drawn ahead of the caster. Then the release sound plays, falling back
     * to the skill's own sound scaled by charm rung.
     */
    private static void emitCastFlourish(@Nonnull ElementSkill skill, @Nonnull ElementSkillContext context) {
        if (!(context.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        LivingEntity caster = context.caster();
        if (caster == null) {
            return;
        }
        SpellCircleAnchor anchor = context.getCircleAnchor();
        // A ground circle releases at its anchor and never sends the caster cast VFX; other casts
        // release at the caster.
        boolean groundAimed = anchor != null && anchor.plane().isGround();
        Vec3 soundOrigin;
        if (groundAimed) {
            // The circle sits at the anchor's position.
            Vec3 centre = anchor.position();
            soundOrigin = centre;
            ElementNetwork.sendTrackingAndSelf(caster,
                    new S2CSpellImpactVFXPacket(
                            centre.f_82479_, centre.f_82480_, centre.f_82481_, skill.getElementId(), skill.getId()));
            emitGroundFlourish(serverLevel, skill, centre, anchor.radius(), rungsAboveBasic(context));
        } else {
            // Charging casts already sent the cast VFX when the charge opened.
            soundOrigin = caster.m_20182_();
            // Charging casts sent this packet in emitChargeOpening, so only instant casts send it
            // here to avoid a second packet.
            if (isInstantCast(skill, context)) {
                ElementNetwork.sendTrackingAndSelf(caster,
                        new S2CSpellCastVFXPacket(caster.m_19879_(), skill.getElementId(), skill.getId()));
            }
            emitGestureFlourish(serverLevel, skill, caster, rungsAboveBasic(context));
        }
        // Fall back to the skill's own sound when no release sound played.
        if (!SpellAudio.playRelease(serverLevel, soundOrigin, skill) && skill.getSoundId() != null) {
            SoundEvent castSound = BuiltInRegistries.f_256894_
                    .m_7745_(skill.getSoundId());
            if (castSound != null) {
                // Louder and deeper with each rung.
                int rungs = rungsAboveBasic(context);
                // Volume is capped at 1.0: 0.5 + 0.06 × rungs, so 3 rungs give 0.68 and the cap is
                // reached after 9 rungs.
                float castVolume = Math.min(1.0F, CAST_SOUND_VOLUME + CAST_VOLUME_PER_RUNG * rungs);
                // Pitch has a floor of 0.7: 1.0 − 0.04 × rungs, so 3 rungs give 0.88 and the floor
                // is reached at about 8 rungs.
                float castPitch = Math.max(MIN_CAST_PITCH, 1.0F - CAST_PITCH_PER_RUNG * rungs);
                serverLevel.m_6263_(null, soundOrigin.f_82479_, soundOrigin.f_82480_, soundOrigin.f_82481_, castSound,
                        SoundSource.PLAYERS, castVolume, castPitch);
            }
        }
    }

    /** Ground ring around the circle's centre. Grows with the rung. */
    private static void emitGroundFlourish(@Nonnull ServerLevel serverLevel,
            @Nonnull ElementSkill skill, @Nonnull Vec3 centre, double radius, int rungsAboveBasic) {
        // A radius of zero or below falls back to the gesture ring radius, so the ring never
        // collapses to a point.
        double ringRadius = radius > 0 ? radius : CAST_FLOURISH_RADIUS;
        // 12 particles plus 3 for each rung, e.g. 2 rungs give 18 evenly spaced points.
        int particles = GROUND_FLOURISH_PARTICLES + GROUND_PARTICLES_PER_RUNG * Math.max(0, rungsAboveBasic);
        for (int i = 0; i < particles; i++) {
            double angle = 2.0 * Math.PI * i / particles;
            ParticleEffect.emitBurst(serverLevel, skill.getParticleId(),
                    centre.f_82479_ + Math.cos(angle) * ringRadius, centre.f_82480_ + GROUND_FLOURISH_LIFT,
                    centre.f_82481_ + Math.sin(angle) * ringRadius, 1, 0, 0);
        }
    }

    /** Small ring just ahead of the caster, facing their look direction. Grows
     *  with the rung: more particles, a wider ring. */
    private static void emitGestureFlourish(@Nonnull ServerLevel serverLevel,
            @Nonnull ElementSkill skill, @Nonnull LivingEntity caster, int rungsAboveBasic) {
        // The ring centre sits at 0.6 of the caster's height and 0.6 blocks along the look vector.
        Vec3 look = caster.m_20154_();
        Vec3 origin = caster.m_20182_()
                .m_82520_(0, caster.m_20206_() * 0.6, 0)
                .m_82549_(look.m_82490_(0.6));
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        // When looking straight up or down, the cross product with world up is nearly zero, so
        // world X serves as the ring axis to avoid normalizing a zero vector.
        if (right.m_82556_() < 1.0e-4) {
            right = new Vec3(1, 0, 0);
        }
        right = right.m_82541_();
        // right and up are both perpendicular to look, so the ring faces along the look direction.
        Vec3 up = right.m_82537_(look).m_82541_();
        int rungs = Math.max(0, rungsAboveBasic);
        // 7 particles plus 2 per rung, radius 0.55 plus 0.05 per rung; 2 rungs give 11 particles
        // on a 0.65 ring.
        int particles = CAST_FLOURISH_PARTICLES + FLOURISH_PARTICLES_PER_RUNG * rungs;
        double ringRadius = CAST_FLOURISH_RADIUS + FLOURISH_RADIUS_PER_RUNG * rungs;
        for (int i = 0; i < particles; i++) {
            double angle = 2.0 * Math.PI * i / particles;
            Vec3 offset = right.m_82490_(Math.cos(angle) * ringRadius)
                    .m_82549_(up.m_82490_(Math.sin(angle) * ringRadius));
            ParticleEffect.emitBurst(serverLevel, skill.getParticleId(),
                    origin.f_82479_ + offset.f_82479_, origin.f_82480_ + offset.f_82480_, origin.f_82481_ + offset.f_82481_, 1, 0, 0);
        }
    }

}
