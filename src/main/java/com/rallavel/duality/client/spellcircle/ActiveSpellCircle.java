/*
 * Holds the client-side state of one spell circle: fixed cast data, a current phase, and that
 * phase's start and end game ticks. enterPhase sets the tick window: a charging phase uses the end
 * tick it is given, and any other phase gets a fixed fade length. phaseProgress, chargeProgress
 * and expired all measure game time against that window. The render position, yaw and pitch follow
 * the live caster for VERTICAL_AIM circles and otherwise use the anchor captured at construction.
 */
package com.rallavel.duality.client.spellcircle;

import com.rallavel.duality.element.skill.circle.SpellCircleDefinition;
import com.rallavel.duality.element.skill.circle.SpellCirclePhase;
import com.rallavel.duality.element.skill.circle.SpellCirclePlane;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side tracking of one active spell circle. */
@OnlyIn(Dist.CLIENT)
final class ActiveSpellCircle {
    /**
     * Fade length for every non-charging phase except CANCELLED, which uses CANCEL_FADE_TICKS.
     */
    static final int RELEASE_FADE_TICKS = 9;
    static final int CANCEL_FADE_TICKS = 6;
    /**
     * A charging circle whose end tick is 100 only counts as expired after tick 120.
     */
    static final int CHARGE_GRACE_TICKS = 20;

    final int casterEntityId;
    final SpellCircleDefinition definition;
    final SpellCirclePlane plane;
    final float radius;
    final int charmRung;

    private final Vec3 anchorPosition;
    private final float anchorYaw;
    private final float anchorPitch;
    private SpellCirclePhase phase;
    private long phaseStartTick;
    private long phaseEndTick;

    ActiveSpellCircle(int casterEntityId, SpellCircleDefinition definition, SpellCirclePlane plane,
                      Vec3 anchorPosition, float anchorYaw, float anchorPitch, float radius, int charmRung) {
        this.casterEntityId = casterEntityId;
        this.definition = definition;
        this.plane = plane;
        this.anchorPosition = anchorPosition;
        this.anchorYaw = anchorYaw;
        this.anchorPitch = anchorPitch;
        this.radius = radius;
        // A rung of 0 or below is stored as 1.
        this.charmRung = Math.max(1, charmRung);
        // The start and end ticks stay 0 until enterPhase runs, so phaseProgress reports 1 before
        // then because the span is zero.
        this.phase = SpellCirclePhase.CHARGING;
    }

    void enterPhase(SpellCirclePhase newPhase, long startTick, long endTick) {
        this.phase = newPhase;
        this.phaseStartTick = startTick;
        // Charging keeps at least a one-tick span, so start 100 with end 100 gives end 101. Other
        // phases ignore endTick: CANCELLED at 100 ends at 106, and any other phase at 100 ends at
        // 109.
        this.phaseEndTick = newPhase == SpellCirclePhase.CHARGING
                ? Math.max(startTick + 1L, endTick)
                : startTick + fadeTicks(newPhase);
    }

    SpellCirclePhase phase() { return phase; }

    private static int fadeTicks(SpellCirclePhase phase) {
        return phase == SpellCirclePhase.CANCELLED ? CANCEL_FADE_TICKS : RELEASE_FADE_TICKS;
    }

    float phaseElapsedTicks(long gameTime, float partialTick) {
        return Math.max(0f, (gameTime - phaseStartTick) + partialTick);
    }

    /**
     * With start 100, end 120, gameTime 110 and partialTick 0.5, this gives 10.5 / 20 = 0.525,
     * clamped to the range 0..1.
     */
    float phaseProgress(long gameTime, float partialTick) {
        float span = phaseEndTick - phaseStartTick;
        if (span <= 0f) return 1f;
        float elapsed = (gameTime - phaseStartTick) + partialTick;
        return Math.max(0f, Math.min(1f, elapsed / span));
    }

    float chargeProgress(long gameTime, float partialTick) {
        return phase == SpellCirclePhase.CHARGING ? phaseProgress(gameTime, partialTick) : 1f;
    }

    boolean expired(long gameTime) {
        // Charging circles linger for a short grace window past their end tick.
        return phase == SpellCirclePhase.CHARGING
                ? gameTime > phaseEndTick + CHARGE_GRACE_TICKS
                : gameTime > phaseEndTick;
    }

    Vec3 renderPosition(ClientLevel level, float partialTick) {
        if (plane == SpellCirclePlane.VERTICAL_AIM) {
            Entity caster = liveCaster(level);
            if (caster != null) {
                return caster.m_20299_(partialTick).m_82549_(caster.m_20252_(partialTick).m_82490_(1.75D));
            }
            // This covers a null level, or a caster that is missing or fails the entity check in
            // liveCaster.
            return anchorPosition;
        }
        // Non-aim planes sit 0.06 blocks above the fixed anchor.
        return anchorPosition.m_82520_(0.0D, 0.06D, 0.0D);
    }

    float renderYaw(ClientLevel level, float partialTick) {
        Entity caster = plane == SpellCirclePlane.VERTICAL_AIM ? liveCaster(level) : null;
        return caster != null ? caster.m_5675_(partialTick) : anchorYaw;
    }

    float renderPitch(ClientLevel level, float partialTick) {
        Entity caster = plane == SpellCirclePlane.VERTICAL_AIM ? liveCaster(level) : null;
        return caster != null ? caster.m_5686_(partialTick) : anchorPitch;
    }

    /**
     * Returns null for a null level, an unknown entity id, or an entity that fails the check, so
     * callers fall back to the anchor values.
     */
    private Entity liveCaster(ClientLevel level) {
        if (level == null) return null;
        Entity caster = level.m_6815_(casterEntityId);
        return caster != null && caster.m_6084_() ? caster : null;
    }
}
