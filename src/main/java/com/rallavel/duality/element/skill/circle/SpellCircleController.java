package com.rallavel.duality.element.skill.circle;

import com.rallavel.duality.element.network.ElementNetwork;
import com.rallavel.duality.element.network.S2CSpellCirclePacket;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.ElementSkillEvents;
import com.rallavel.duality.element.skill.ElementSkillResult;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side owner of the spell-circle lifecycle: anchors the
 * circle when a cast begins and broadcasts its phase to the caster
 * and every client tracking it.
 *
 * <p>Both the charge start ({@link #onChargeStarted}) and the end
 * of the cast ({@link #onSkillFinished}) go through the same
 * private broadcast helper.</p>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class SpellCircleController {

    private SpellCircleController() {
    }

    /**
     * Resolves and attaches the cast's circle anchor.
     *
     * <p>An anchor already present on the context is kept.</p>
     *
     * @param skill the skill being cast
     * @param context live cast context
     * @return the context carrying the resolved anchor — the input
     * unchanged when the circle is not anchored here
     */
    @Nonnull
    public static ElementSkillContext anchor(@Nonnull ElementSkill skill,
                                             @Nonnull ElementSkillContext context) {
        LivingEntity caster = context.caster();
        // The circle is resolved on the server only. A client-side
        // call is a no-op so a shared entry point can be invoked
        // from either side.
        if (caster == null || context.level().m_5776_()) {
            // Returning the same context leaves it without an anchor; dispatch then resolves one
            // itself.
            return context;
        }

        // Keeping an existing anchor keeps the circle where the cast started even if the caster
        // turns or the target moves.
        if (context.getCircleAnchor() != null) {
            return context;
        }
        // The context is not changed in place; callers must use the returned context or the anchor
        // is lost.
        return context.withCircleAnchor(
            SpellCircleAnchor.resolve(caster, skill, context.target()));
    }

    /**
     * Broadcasts the {@link SpellCirclePhase#CHARGING} packet when
     * a cast's charge begins.
     *
     * @param skill   the skill whose charge began
     * @param context live cast context
     */
    public static void onChargeStarted(@Nonnull ElementSkill skill,
                                       @Nonnull ElementSkillContext context) {
        // A null skill or context passes through here and is dropped silently by dispatch.
        dispatch(skill, context, SpellCirclePhase.CHARGING);
    }

    /**
     * Ends the circle when the cast finishes: a successful result
     * broadcasts {@link SpellCirclePhase#RELEASE}, anything else
     * {@link SpellCirclePhase#CANCELLED}.
     *
     * @param event the finished event carrying the skill context
     *              and result
     */
    @SubscribeEvent
    public static void onSkillFinished(ElementSkillEvents.SkillFinishedEvent event) {
        ElementSkillContext context = event.getContext();
        if (context == null) {
            return;
        }

        // A missing result is treated as a cancelled cast.
        ElementSkillResult result = event.getSkillResult();
        // Only an explicit success counts as RELEASE; a null result or a failure both end the
        // circle as CANCELLED.
        boolean resolved = result != null && result.success();

        dispatch(event.getSkill(), context,
            resolved ? SpellCirclePhase.RELEASE : SpellCirclePhase.CANCELLED);
    }

    /**
     * The single broadcast implementation behind both
     * {@link #onChargeStarted} and {@link #onSkillFinished}: sends
     * a one-shot {@link S2CSpellCirclePacket} carrying the
     * requested {@link SpellCirclePhase} to every client tracking
     * the caster and to the caster themself.
     *
     * @param skill   the skill the circle depicts, or {@code null}
     * @param context live cast context, or {@code null}
     * @param phase   whether the cast is charging or finished
     */
    private static void dispatch(ElementSkill skill,
                                 ElementSkillContext context,
                                 SpellCirclePhase phase) {
        if (skill == null || context == null) {
            return;
        }

        LivingEntity caster = context.caster();
        // Circles are broadcast from the server only.
        if (caster == null || caster.m_9236_().m_5776_()) {
            return;
        }

        SpellCircleDefinition definition =
            SpellCircleRegistry.resolve(skill.getElementId(), skill.getId());
        // A skill with no skill-specific circle and no element default sends nothing, so the
        // client never draws a circle for it.
        if (definition == null) {
            return;
        }

        // Use the anchor already on the context when available;
        // otherwise resolve one here.
        SpellCircleAnchor anchor = context.getCircleAnchor();
        if (anchor == null) {
            // The fallback anchor is not stored back on the context, so each dispatch without one
            // resolves afresh and the RELEASE circle can sit elsewhere than the CHARGING one.
            anchor = SpellCircleAnchor.resolve(caster, skill, context.target());
        }

        // CHARGING ends after the scaled cast time (at least one
        // tick); the other phases end at the current tick.
        long now = caster.m_9236_().m_46467_();
        long endTick = phase == SpellCirclePhase.CHARGING
            ? now + Math.max(1, context.scaledCastTimeTicks(
                skill.getCastTimeTicks(), skill.isInstant()))
            : now;

        ElementNetwork.sendTrackingAndSelf(caster, S2CSpellCirclePacket.of(
            caster.m_19879_(), definition.id(), phase, anchor, now, endTick,
            context.getCharmRung()));
    }
}
